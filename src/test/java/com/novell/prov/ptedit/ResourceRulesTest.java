package com.novell.prov.ptedit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.novell.core.datatools.access.nds.DSAccess;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.dirservices.entitlement.IEntitlementProvider.ENTITLEMENT_PARAMETER;
import com.novell.prov.edit.PTAttribute;
import com.novell.prov.edit.tests.ExampleProject;

/**
 * The rules under the editor and the wizard: the document a wizard model gives, the entitlement
 * parameter kinds, the strings.
 */
class ResourceRulesTest {

	@Test
	void theDocumentFollowsTheModelInSchemaOrder() throws Exception {
		PTEditWizardModel model = new PTEditWizardModel();
		model.setIdentifier("R");
		model.setDisplayName("Resource");
		model.setProvType("custom");
		model.setRecipientType("user");
		model.addCategory(new KeyLabelPair("a", "A"));
		model.addCategory(new KeyLabelPair("b", "B"));
		model.addAttribute(new PTAttribute(new KeyLabelPair("Phone", "Phone"), "string", "single", true, false));
		PTRelatedEntity group = new PTRelatedEntity();
		group.m_className = new KeyLabelPair("group", "Group");
		group.m_selectedAttributes.add(new PTAttribute(new KeyLabelPair("Description", "Description"), "string", "single", false, true));
		model.getRelatedEntities().add(group);

		Element root = new PTDocCreator(model).createPTDoc().getDocumentElement();
		assertEquals("a b", root.getAttribute("prov-category"));
		List<String> children = DOMHelper.getChildren(root).stream().map(Element::getTagName).toList();
		assertEquals(List.of("display-name", "prov-attributes", "entitlement-param", "related-items"), children);
		assertEquals("true", DOMHelper.xpathSearchValue(root, "prov-attributes/prov-attr[@name='Phone']/@multi-valued"));
		assertEquals("false", DOMHelper.xpathSearchValue(root, "related-items/related-item/@delete-object"));
		assertEquals("Description", DOMHelper.xpathSearchValue(root, "related-items/related-item/attr/display-label"));

		model.setProvType("entitlement");
		model.setEntitlementDN("cn=E");
		model.setCacheParamList(true);
		model.setEntitlementParams(List.of("x", "y"));
		root = new PTDocCreator(model).createPTDoc().getDocumentElement();
		assertEquals("cn=E", DOMHelper.xpathSearchValue(root, "entitlement-ref"));
		assertEquals("false", DOMHelper.xpathSearchValue(root, "entitlement-ref/@multi-valued"));
		assertEquals("y", DOMHelper.xpathSearchValue(root, "entitlement-param/items/item[2]/item-value"));
		assertNull(DOMHelper.xpathSearch(root, "entitlement-param/single-value"));
	}

	@Test
	void eachParameterKindOfTheStoreGivesItsTypeAndValues() throws Exception {
		IFolder app = ExampleProject.create();
		System.setProperty(DSAccess.SETTING, app.getProject().getLocation().append(".directory").toOSString());
		try {
			EntitlementHelper helper = EntitlementHelper.getHelper(app.getFolder("ResourceDefs"));
			assertTrue(EntitlementHelper.isDriverSetConfigured(app.getFolder("ResourceDefs")));
			assertEquals(List.of("ADDriver", "NotesDriver"), EntitlementHelper.getEntitlementDrivers(app.getFolder("ResourceDefs")).stream().sorted().toList());
			assertEquals("cn=Role,cn=NotesDriver,cn=DriverSet,o=example", EntitlementHelper.getEntitlements(app.getFolder("ResourceDefs"), "NotesDriver").get("Role"));

			helper.setupEntitlement("cn=Account,cn=ADDriver,cn=DriverSet,o=example");
			assertFalse(helper.isValueRequired());
			helper.setupEntitlement("cn=Mailbox,cn=NotesDriver,cn=DriverSet,o=example");
			assertTrue(helper.isSingleValueRequired());
			helper.setupEntitlement("cn=Group,cn=ADDriver,cn=DriverSet,o=example");
			assertEquals(ENTITLEMENT_PARAMETER.LIST_PARAMETER, helper.getEntitlementParamType());
			assertEquals(List.of("staff", "guests"), helper.getEntitlementParamList());
			// a query is served from the bundled list
			helper.setupEntitlement("cn=Role,cn=NotesDriver,cn=DriverSet,o=example");
			assertEquals(ENTITLEMENT_PARAMETER.LIST_PARAMETER, helper.getEntitlementParamType());
			assertEquals(List.of("member", "manager", "administrator"), helper.getEntitlementParamList());
			assertThrows(IllegalArgumentException.class, () -> helper.setupEntitlement("cn=Nothing,cn=ADDriver,cn=DriverSet,o=example"));
			assertNull(EntitlementHelper.loadResourceDocument("/com/novell/prov/ptedit/Missing.xml"));
		} finally {
			System.clearProperty(DSAccess.SETTING);
		}
	}

	@Test
	void everyStringIsThereAndTheMarkupOnesCarryTheirLinks() throws Exception {
		for (Field f : PTEditRsrc.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
				String text = (String) f.get(null);
				assertFalse(text == null || text.startsWith("NLS missing message"), f.getName());
			}
		}
		assertTrue(PTEditRsrc.details_localize.contains("<a href=\"localize\">"));
		assertTrue(PTEditRsrc.details_multi.contains("<a href=\"multi\">"));
		assertTrue(PTEditRsrc.rel_page_delete.contains("{0}"));
	}
}
