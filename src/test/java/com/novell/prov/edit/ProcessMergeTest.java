/*
 * Tests the merge round trip on one request definition and one workflow, both held as inline XML.
 * merged() runs ProcessMerge once to build the request's process element. The tests then check
 * what the design parameters changed in the process and in the request itself. They also run
 * MergeIManager to extract the design parameters from the process and to merge them back.
 */
package com.novell.prov.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.novell.prov.common.util.DOMHelper;

/**
 * The merge job: ProcessMerge builds a request's process from the request and its workflow, and
 * MergeIManager copies the design parameters into it and back out.
 */
class ProcessMergeTest {

	/**
	 * The request keeps its own prov-id Req, resource Res and process id naming Req, while its
	 * design parameters say Req2 and Res2, so the assertions can tell which of the two won. The
	 * entitlement data-item sources start as 'old'.
	 */
	static final String PRD = "<prov-req-defn prov-id='Req'>"
			+ "<display-name xml:lang='en'>Req</display-name><display-name xml:lang='de'>Antrag</display-name>"
			+ "<prov-resource-ref>Res</prov-resource-ref><workflow-ref>Flow</workflow-ref>"
			+ "<xml-data><design-params prov-id='Req2' notify-addressee='false'>"
			+ "<form-title><display-label xml:lang='en'>Title</display-label></form-title>"
			+ "<prov-resource name='Res2'/><workflow name='Flow'/>"
			+ "<entitlement-ref name='cn=E,o=x'/><entitlement-param activity-id='P1' value='v1'/>"
			+ "<user-activity activity-id='A1' timeout='2' timeout-units='days'>"
			+ "<display-label xml:lang='en'>Approve it</display-label><addressee value='boss'/>"
			+ "<retry attempts='3'><addressee value='admin'/></retry></user-activity>"
			+ "</design-params><resource-data-binding>"
			+ "<data-items activity-id='P1'><data-item name='DirXML-Entitlement-DN' source=\"'old'\"/>"
			+ "<data-item name='DirXML-Entitlement-Parameter' source=\"'old'\"/></data-items>"
			+ "<provision-activity activity-id='P1'/></resource-data-binding></xml-data>"
			+ "<provision-request><form><content><field name='title'/></content></form></provision-request>"
			+ "<process id='cn=Req,cn=RequestDefs,o=x'/></prov-req-defn>";

	/**
	 * A2 sits inside A1's branches, so the expected child list shows that the merge lifts nested
	 * activities up to the process level. A1's timeout of 1000 is overridden by the design
	 * parameters.
	 */
	static final String WF = "<workflow><flow>"
			+ "<user-activity activity-id='A1' timeout='1000'><form form-id='F1'/><data-items activity-id='A1'/>"
			+ "<addressee>x</addressee><retry attempts='1'><addressee>y</addressee></retry>"
			+ "<branches><branch><user-activity activity-id='A2'><form form-id='F2'/><data-items activity-id='A2'/>"
			+ "</user-activity></branch></branches></user-activity>"
			+ "<link from='A1' to='A2'/><link from='A2' to='P1'/></flow></workflow>";

	static Element parse(String xml) throws Exception {
		return DOMHelper.createDocument(xml).getDocumentElement();
	}

	/**
	 * Collects the local names of the element's child elements in document order, so that both
	 * order and duplicates can be compared.
	 */
	static List<String> childNames(Element e) {
		List<String> names = new ArrayList<String>();
		for (Element child : DOMHelper.getElementList(e)) {
			names.add(DOMHelper.getName(child));
		}
		return names;
	}

	/**
	 * Parses both documents fresh on each call, so no test sees another test's merge.
	 */
	static Element merged() throws Exception {
		Element prd = parse(PRD);
		new ProcessMerge(prd, parse(WF)).doMerge();
		return prd;
	}

	@Test
	void mergeBuildsTheProcessInOrderAndAppliesTheDesignParameters() throws Exception {
		Element prd = merged();
		Element process = DOMHelper.findChild(prd, "process");
		List<String> names = childNames(process);
		// display-name is dropped before the comparison, so its position among the children is not
		// asserted; its value is checked at the end of the test.
		names.remove("display-name");
		assertEquals(List.of("name", "name", "form", "form", "form-binding", "form-binding", "data-items", "data-items",
				"data-items", "user-activity", "user-activity", "provision-activity", "link", "link"), names);
		// Each of the request's two display-name elements becomes a process name, in the same
		// order, so the second one holds the German label.
		assertEquals("Antrag", DOMHelper.xpathSearchValue(process, "name[2]"));
		assertEquals("F2", DOMHelper.xpathSearchValue(process, "form-binding[@activity-id='A2']/@form-id"));
		assertEquals("P1", DOMHelper.xpathSearchValue(process, "link[2]/@to"));

		Element a1 = (Element) DOMHelper.xpathSearch(process, "user-activity[@activity-id='A1']");
		// The design parameters give 2 days: 2 × 24 × 3600 × 1000 = 172800000 milliseconds, which
		// replaces the workflow's 1000.
		assertEquals("172800000", DOMHelper.getAttributeValue(a1, "timeout"));
		// notify-addressee='false' in the design parameters comes out as setnotify on the
		// activity.
		assertEquals("false", DOMHelper.getAttributeValue(a1, "setnotify"));
		// An addressee's value attribute in the design parameters becomes the text of the process
		// addressee, both at the top level and inside retry.
		assertEquals("boss", DOMHelper.xpathSearchValue(a1, "addressee"));
		assertEquals("3", DOMHelper.xpathSearchValue(a1, "retry/@attempts"));
		assertEquals("admin", DOMHelper.xpathSearchValue(a1, "retry/addressee"));
		assertEquals("Approve it", DOMHelper.xpathSearchValue(a1, "display-name"));
		// Both entitlement sources lose their 'old' value; the design-parameter values are written
		// in single quotes as expressions.
		assertEquals("'v1'", DOMHelper.xpathSearchValue(process,
				"data-items[@activity-id='P1']/data-item[@name='DirXML-Entitlement-Parameter']/@source"));
		assertEquals("'cn=E,o=x'", DOMHelper.xpathSearchValue(process,
				"data-items[@activity-id='P1']/data-item[@name='DirXML-Entitlement-DN']/@source"));
		assertEquals("Req2", DOMHelper.getAttributeValue(prd, "prov-id"));
		// The design-parameter prov-id Req2 replaces the request's own Req, both in its attribute
		// and in the name part of the process id.
		assertEquals("cn=Req2,cn=RequestDefs,o=x", DOMHelper.getAttributeValue(process, "id"));
		assertEquals("Res2", DOMHelper.xpathSearchValue(prd, "prov-resource-ref"));
		assertEquals("Title", DOMHelper.xpathSearchValue(prd, "provision-request/form/content/field/display-label"));
		assertEquals("Title", DOMHelper.xpathSearchValue(process, "display-name"));
	}

	@Test
	void extractionThenMergeRoundTripsTheDesignParameters() throws Exception {
		Element prd = merged();
		Element process = DOMHelper.findChild(prd, "process");
		MergeIManager manager = new MergeIManager(prd, DOMHelper.findChild(prd, "provision-request"), process);
		// Extraction rebuilds the design parameters from the process; entitlement values come back
		// without the quotes that the merge added.
		Element xmlData = manager.doExtraction();

		Element design = DOMHelper.findChild(xmlData, "design-params");
		assertEquals("Req2", DOMHelper.getAttributeValue(design, "prov-id"));
		assertEquals("cn=E,o=x", DOMHelper.xpathSearchValue(design, "entitlement-ref/@name"));
		assertEquals("v1", DOMHelper.xpathSearchValue(design, "entitlement-param/@value"));
		assertEquals("P1", DOMHelper.xpathSearchValue(design, "entitlement-param/@activity-id"));
		Element a1 = (Element) DOMHelper.xpathSearch(design, "user-activity[@activity-id='A1']");
		// A1 was already in the design parameters as 2 days, so it keeps those units instead of
		// being shown in hours.
		assertEquals("2", DOMHelper.getAttributeValue(a1, "timeout"));
		assertEquals("days", DOMHelper.getAttributeValue(a1, "timeout-units"));
		assertEquals("boss", DOMHelper.xpathSearchValue(a1, "addressee/@value"));
		assertEquals("admin", DOMHelper.xpathSearchValue(a1, "retry/addressee/@value"));
		assertEquals("Approve it", DOMHelper.xpathSearchValue(a1, "display-label"));
		// an activity new to the design parameters is shown in hours, rounded half up
		Element a2 = (Element) DOMHelper.xpathSearch(design, "user-activity[@activity-id='A2']");
		assertEquals("hours", DOMHelper.getAttributeValue(a2, "timeout-units"));
		// 48 hours equals 2 days.
		assertEquals("48", DOMHelper.getAttributeValue(a2, "timeout"));

		DOMHelper.setAttributeValue(a1, "timeout", "3");
		DOMHelper.setAttributeValue((Element) DOMHelper.xpathSearch(design, "entitlement-param"), "value", "v2");
		manager.doMerge();
		Element procA1 = (Element) DOMHelper.xpathSearch(process, "user-activity[@activity-id='A1']");
		// After the edit to 3 days, the merge writes 3 × 86400000 = 259200000 milliseconds.
		assertEquals("259200000", DOMHelper.getAttributeValue(procA1, "timeout"));
		assertEquals("boss", DOMHelper.xpathSearchValue(procA1, "addressee"));
		assertEquals("Approve it", DOMHelper.xpathSearchValue(procA1, "display-name"));
		// The changed entitlement value v2 is quoted again on the way in.
		assertEquals("'v2'", DOMHelper.xpathSearchValue(process,
				"data-items/data-item[@name='DirXML-Entitlement-Parameter']/@source"));
	}

	@Test
	void withoutDesignParametersMergeKeepsTheProcessAndExtractionCreatesThem() throws Exception {
		Element prd = merged();
		Element process = DOMHelper.findChild(prd, "process");
		Element xmlData = DOMHelper.findChild(prd, "xml-data");
		DOMHelper.remove(DOMHelper.findChild(xmlData, "design-params"));
		MergeIManager manager = new MergeIManager(prd, DOMHelper.findChild(prd, "provision-request"), process);

		// With no design-params element, the merge leaves the process as the first merge left it:
		// A1 keeps 172800000.
		manager.doMerge();
		assertEquals("172800000", DOMHelper.xpathSearchValue(process, "user-activity[@activity-id='A1']/@timeout"));

		// Extraction creates the missing design-params element in the same xml-data element.
		manager.doExtraction();
		Element design = DOMHelper.findChild(xmlData, "design-params");
		assertNotNull(design);
		// The new element goes in before resource-data-binding, not after it.
		assertEquals(List.of("design-params", "resource-data-binding"), childNames(xmlData));
		// Every activity is new here, so A1 is given in hours: 172800000 / 3600000 = 48.
		assertEquals("48", DOMHelper.xpathSearchValue(design, "user-activity[@activity-id='A1']/@timeout"));
	}
}
