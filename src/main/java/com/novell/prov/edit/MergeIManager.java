/*
 * Copies settings in both directions between a process tree and a design-params section kept in
 * the xml-data child of the main root. doExtraction rebuilds design-params from the main and
 * process roots: prov-id, resource and workflow names, entitlement data items, and one node per
 * user or log activity, with timeouts converted from milliseconds into user units. doMerge writes
 * those design-params values back into the main root, the process root and the request form's
 * title field. The instance shares four roots, a notify flag read by doMerge, a map of timeout
 * units per activity, and a units-to-milliseconds factor that setUserTimeoutUnits must set before
 * either conversion runs.
 */
package com.novell.prov.edit;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.StringMisc;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class MergeIManager {
    
	// Constructor
	public MergeIManager(Element mainRoot, Element requestRoot, Element processRoot)
	{
		// doExtraction returns an element from inside this main root and doMerge returns the
		// process root itself, so callers get back the same objects they passed in, now edited.
		m_mainRoot = mainRoot;
		// The xml-data child is looked up only here, so every later design-params search runs
		// against this element even if the main root changes afterwards.
		m_xmlDataRoot = DOMHelper.findChild(m_mainRoot, XML_DATA);
		m_processRoot = processRoot;
		m_requestRoot = requestRoot;
	}

	//-------------------------------------------------------------------------
	// Extract process data to xml data
	//-------------------------------------------------------------------------
	public Element doExtraction()
    {
		// do individual extractions
		saveUserTimeoutUnits();
		// saveUserTimeoutUnits must run first, because this call removes the user-activity
		// children whose timeout-units it has just recorded; passing false keeps notify-addressee
		// for a later doMerge.
		clearDesignParams(false);
		// These two calls fill the empty tags that clearDesignParams just added, so they must
		// follow it.
		extractProvResource();
		extractEntitlementItems();
		// Activity nodes are appended after the fixed tags, in the order the activities appear in
		// the process root.
		extractAddresseesAndLogs();

		// The returned element is the xml-data child of the main root, filled in place.
		return m_xmlDataRoot;
	}//doExtraction

	//-------------------------------------------------------------------------
	// Merge xml data to process data
	//-------------------------------------------------------------------------
	public Element doMerge()
	{
		// get notify addressee flag
		String notifyAddressee = DOMHelper.getAttributeValue((Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_DESIGN_PARAMS), NOTIFY_ADDRESSEE);
		// If the attribute is absent the flag keeps its current value, which starts as true; any
		// present value other than "true", ignoring case, turns it off, so "TRUE" gives true and
		// "yes" gives false.
		if (notifyAddressee != null)
			m_notifyAddressee = notifyAddressee.equalsIgnoreCase(TRUE);

		// do individual merges
		mergeFormTitle();
		// The user and log merges find their process activities by the activity-id values that
		// extraction stored in design-params.
		mergeProvResource();
		mergeEntitlementItems();
		mergeAddressees();
		mergeLogActivities();

		return m_processRoot;
	}//doMerge

	//=========================================================================
	// Members
	//=========================================================================

	private Element   m_mainRoot;
	private Element   m_xmlDataRoot;
	private Element   m_processRoot;
	private Element   m_requestRoot;

	/**
	 * Copied as "true" or "false" into the setnotify attribute of every matched user activity
	 * during mergeAddressees.
	 */
	private boolean   m_notifyAddressee = true;

	/**
	 * Zero until setUserTimeoutUnits runs; both conversion methods divide or multiply by it, so
	 * each activity's units must be set just before its conversion.
	 */
	private long      m_userUnitsToMillis; // milliseconds per unit of user time
	/**
	 * Maps activity-id to the timeout-units design-params held before clearing, so extraction can
	 * keep each activity's chosen units; a repeated id keeps the last value.
	 */
	private Map<String, String> m_activityToTimeoutMap = new HashMap<String, String>();

	//=========================================================================
	// Helper methods
	//=========================================================================

	public void clearDesignParams(boolean clearAttributes)
	{
		// Passed to addOrderedChild only when design-params has to be created, placing it relative
		// to a resource-data-binding sibling.
		String[] ordering = {
				DESIGN_PARAMS,
				RESOURCE_DATA_BINDING
		};
		Element designParams = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_DESIGN_PARAMS);
		// create the design params node if missing, otherwise empty it; then add the required empty tags
		if (designParams==null)
			designParams = DOMHelper.addOrderedChild(m_xmlDataRoot, DESIGN_PARAMS, ordering);
		else {
			// Removing all children drops activity nodes from an earlier extraction so they are
			// not duplicated; prov-id stays but is overwritten by extractProvResource.
			DOMHelper.removeAllChildren(designParams);
			// With true, notify-addressee is removed as well, and a following doMerge then keeps
			// m_notifyAddressee unchanged.
			if (clearAttributes)
				DOMHelper.removeAttribute(designParams, NOTIFY_ADDRESSEE);
		}
		// The extract methods locate these tags by path and set attributes on them, so they must
		// exist first; form-title is left empty by extraction.
		DOMHelper.addChild(designParams, FORM_TITLE);
		DOMHelper.addChild(designParams, PROV_RESOURCE);
		DOMHelper.addChild(designParams, WORKFLOW);
		DOMHelper.addChild(designParams, ENTITLEMENT_REF);
		DOMHelper.addChild(designParams, ENTITLEMENT_PARAM);
	}//clearDesignParams

	//-------------------------------------------------------------------------
	// Extract methods
	//-------------------------------------------------------------------------
	
	private void extractProvResource()
	{
		// Any exception is printed and ends this method only; doExtraction goes on to the
		// entitlement and activity steps.
		try {
			// get prov resource attribute from main XML
			String provId = DOMHelper.getAttributeValue(m_mainRoot, PROV_ID);
			Element designParams = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_DESIGN_PARAMS);
			DOMHelper.setAttributeValue(designParams, PROV_ID, provId);
			// get provisioned object name from main XML
			Element provResRefNode = (Element)DOMHelper.xpathSearch(m_mainRoot, XPATH_PROV_RESOURCE_REF);
			// A missing reference is only logged to standard output with a dump of the main root;
			// the name is left unset and the workflow step still runs.
			if (provResRefNode==null)
				System.out.println("Null provResRefNode, path is:\n" + XPATH_PROV_RESOURCE_REF + "\n data is \n" + DOMHelper.nodeToString(m_mainRoot));
			else {
				// The reference's element text becomes the name attribute, e.g. text "Badge" gives
				// prov-resource name="Badge"; mergeProvResource writes it back as text.
				String provResName = DOMHelper.getText(provResRefNode);
				// get provisioned object element in xml data
				Element provResourceNode = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_PROV_RESOURCE);
				// and set the name
				DOMHelper.setAttributeValue(provResourceNode, NAME, provResName);
			}
			// get workflow name from main XML
			Element workflowRefNode = (Element)DOMHelper.xpathSearch(m_mainRoot, XPATH_WORKFLOW_REF);
			if (workflowRefNode==null)
				System.out.println("Null workflowRefNode, path is:\n" + XPATH_WORKFLOW_REF + "\n data is \n" + DOMHelper.nodeToString(m_mainRoot));
			else {
				String workflowName = DOMHelper.getText(workflowRefNode);
				// get workflow element in xml data
				Element workflowNode = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_WORKFLOW);
				// and set the name
				DOMHelper.setAttributeValue(workflowNode, NAME, workflowName);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}//extractProvResource

	private void extractEntitlementItems()
	{
		// The provision activity's id selects which data-items block holds the two entitlement
		// data items.
		try {
			// extract entitlement values from process data and save in xmlData
			// note: must embed activity-id
			// get provision activity from process
			Element provisionActivity = (Element)DOMHelper.xpathSearch(m_processRoot, PROVISION_ACTIVITY);
			// The provision-activity element is found as a direct child of the process root.
			String provisionActivityID = DOMHelper.getAttributeValue(provisionActivity, ACTIVITY_ID);
			// get dataItems from process with matching activity-id
			String xpath = MessageFormat.format(XPATH_DATAITEMS, provisionActivityID);
			Element dataItemsNode = (Element)DOMHelper.xpathSearch(m_processRoot, xpath);
			if (dataItemsNode==null)
				System.out.println("Null dataItemsNode, path is:\n" + xpath + "\n data is \n" + DOMHelper.nodeToString(m_processRoot));
			else {
				// get entitlement ref from process data
				Element dataItem = (Element)DOMHelper.xpathSearch(dataItemsNode, XPATH_ENTITLEMENT_DN);
				// In the process the source attribute holds a quoted literal, e.g. 'cn=admins'.
				String entitlementDNValue = DOMHelper.getAttributeValue(dataItem, SOURCE);
				// save to xml data
				Element entitlementRefNode = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_ENTITLEMENT_REF);
				// stripQuote turns 'cn=admins' into cn=admins; mergeEntitlementItems adds the
				// quotes back with quote.
				DOMHelper.setAttributeValue(entitlementRefNode, NAME, stripQuote(entitlementDNValue));
				// get entitlement param from process data
				dataItem = (Element)DOMHelper.xpathSearch(dataItemsNode, XPATH_ENTITLEMENT_PARAM);
				String entitlementParamValue = DOMHelper.getAttributeValue(dataItem, SOURCE);
				// save to xml data
				Element entitlementParamNode = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_ENTITLEMENT);
				// Saving the activity-id here lets mergeEntitlementItems find the same data-items
				// block without looking up the provision activity again.
				DOMHelper.setAttributeValue(entitlementParamNode, ACTIVITY_ID, provisionActivityID);
				DOMHelper.setAttributeValue(entitlementParamNode, VALUE, stripQuote(entitlementParamValue));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}//extractEntitlementItems

	private void extractAddresseesAndLogs()
	{
		// get design params node
		Element designParams = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_DESIGN_PARAMS);

		// loop over children to find user and log activities
		List<Element> allActivityNodes = DOMHelper.getElementList(m_processRoot);
		int count = allActivityNodes.size();
		// One pass over the process root's child elements; names other than user-activity and
		// log-activity are skipped.
		for (int i=0; i<count; i++) {
			Element item = allActivityNodes.get(i);
			
			if (USER_ACTIVITY.equals(DOMHelper.getName(item)))
				extractAddressee(item, designParams);
			else if (LOG_ACTIVITY.equals(DOMHelper.getName(item)))
				extractLogActivity(item, designParams);
		}
	}//extractAddresseesAndLogs()

	/**
	 * Builds one design user-activity node from a process user activity, turning its millisecond
	 * timeout into the units saved for that activity and copying the addressee and any retry
	 * block.
	 */
	private void extractAddressee(Element procUserActivity, Element designParams)
	{
		// copy display names from original
		List procActivityDisplayNames = DOMHelper.getElementList(procUserActivity, DISPLAY_NAME);
		String activityID = DOMHelper.getAttributeValue(procUserActivity, ACTIVITY_ID);

		// save timeout
		String timeout = DOMHelper.getAttributeValue(procUserActivity, TIMEOUT);
		// Units come from the map filled before design-params was cleared, so an extraction keeps
		// the units chosen earlier for this activity.
		String timeoutUnits = m_activityToTimeoutMap.get(activityID);
		// Empty saved units fall back to hours.
		timeoutUnits = StringMisc.isEmpty(timeoutUnits) ? HOURS : timeoutUnits;
		// Sets the shared factor that the next line divides by; setUserTimeoutUnits also maps null
		// or unrecognised units to hours.
		setUserTimeoutUnits(timeoutUnits);
		// Rounds to the nearest unit: 5400000 ms in minutes gives 90, and in hours 5400000 %
		// 3600000 = 1800000 reaches half an hour, so it rounds up to 2.
		timeout = millisToUserUnits(timeout);

		// get addressee settings
		Element procAddressee = DOMHelper.findChild(procUserActivity, ADDRESSEE);
		// The addressee's element text in the process becomes a value attribute in design-params;
		// mergeAddressees converts it back.
		String value = DOMHelper.getText(procAddressee);

		// restore values to design params
		Element desUserActivityNode = DOMHelper.addChild(designParams, USER_ACTIVITY);
		DOMHelper.setAttributeValue(desUserActivityNode, ACTIVITY_ID, activityID);
		DOMHelper.setAttributeValue(desUserActivityNode, TIMEOUT, timeout);
		// Stored next to the timeout so mergeAddressees converts it back to milliseconds with the
		// same units.
		DOMHelper.setAttributeValue(desUserActivityNode, TIMEOUT_UNITS, timeoutUnits);
		// copy the display names
		copyDisplayNames(procActivityDisplayNames, desUserActivityNode, DISPLAY_LABEL, USER_ACTIVITY_ORDERING);
		// add addressee info
		Element desAddressee = DOMHelper.addChild(desUserActivityNode, ADDRESSEE);
		DOMHelper.setAttributeValue(desAddressee, VALUE, value);

		// get retry nodes
		Element procRetry = DOMHelper.findChild(procUserActivity, RETRY);
		// A design retry node is written only when the process activity has one, so design-params
		// records whether retry exists.
		String retryValue = null;
		if (procRetry != null) {
			// save retry attempts
			String retryAttempts = DOMHelper.getAttributeValue(procRetry, ATTEMPTS);
			// get retry addressee
			procAddressee = DOMHelper.findChild(procRetry, ADDRESSEE);
			retryValue = DOMHelper.getText(procAddressee);
			
			// restore values to design params
			Element desRetry = DOMHelper.addChild(desUserActivityNode, RETRY);
			// Attempts are copied only when present, and mergeAddressees likewise writes them back
			// only when present.
			if (retryAttempts!=null)
				DOMHelper.setAttributeValue(desRetry, ATTEMPTS, retryAttempts);
			Element desRetryAddressee = DOMHelper.addChild(desRetry, ADDRESSEE);
			DOMHelper.setAttributeValue(desRetryAddressee, VALUE, retryValue);
		}
	}//extractAddressee

	/**
	 * Builds one design log-activity node: audit becomes log-enabled, and author and message stay
	 * as element text.
	 */
	private void extractLogActivity(Element procLogActivity, Element designParams)
	{
		// copy attributes from original
		List procActivityDisplayNames = DOMHelper.getElementList(procLogActivity, DISPLAY_NAME);
		String activityID = DOMHelper.getAttributeValue(procLogActivity, ACTIVITY_ID);
		// The process attribute audit is stored as log-enabled; mergeLogActivities maps it back to
		// audit.
		String logEnabled = DOMHelper.getAttributeValue(procLogActivity, AUDIT);

		// get log data
		Element procAuthor = DOMHelper.findChild(procLogActivity, AUTHOR);
		String author = DOMHelper.getText(procAuthor);
		Element procMessage= DOMHelper.findChild(procLogActivity, MESSAGE);
		String message = DOMHelper.getText(procMessage);
		
		// restore values to design params
		Element desLogActivityNode = DOMHelper.addChild(designParams, LOG_ACTIVITY);
		DOMHelper.setAttributeValue(desLogActivityNode, ACTIVITY_ID, activityID);
		DOMHelper.setAttributeValue(desLogActivityNode, LOG_ENABLED, logEnabled);
		// copy the display names
		copyDisplayNames(procActivityDisplayNames, desLogActivityNode, DISPLAY_LABEL, LOG_ACTIVITY_ORDERING);
		// now add log data
		Element desAuthor = DOMHelper.addChild(desLogActivityNode, AUTHOR);
		DOMHelper.setText(desAuthor, author);
		Element desMessage = DOMHelper.addChild(desLogActivityNode, MESSAGE);
		DOMHelper.setText(desMessage, message);

	}//extractLogActivity

	//-------------------------------------------------------------------------
	// Merge methods
	//-------------------------------------------------------------------------

	private void mergeFormTitle()
	{
		// get titles from XML data
		Element formTitleNode = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_FORM_TITLE);
		// Form-title labels go to two places: the request's title field gets display-label
		// children appended without ordering, and the process root gets display-name children
		// placed by PROCESS_ORDERING; a missing form-title is only logged.
		if (formTitleNode==null)
			System.out.println("Null formTitleNode, path is:\n" + XPATH_FORM_TITLE + "\n data is \n" + DOMHelper.nodeToString(m_xmlDataRoot));
		else {
			List displayLabelNodes = DOMHelper.getElementList(formTitleNode, DISPLAY_LABEL);

			// copy to form title request node
			Element requestFormTitleNode = (Element)DOMHelper.xpathSearch(m_requestRoot, XPATH_REQUEST_FORM_TITLE);
			copyDisplayNames(displayLabelNodes, requestFormTitleNode, DISPLAY_LABEL, null);

			// copy to process node
			copyDisplayNames(displayLabelNodes, m_processRoot, DISPLAY_NAME, PROCESS_ORDERING);
		}
	}//mergeFormTitle

	/**
	 * Writes prov-id to the main root and into the process id, then writes the resource name back
	 * as the text of the prov-resource-ref element.
	 */
	private void mergeProvResource()
	{
		try {
			// get prov resource attribute from xmlData
			String provId;
			Element designParams = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_DESIGN_PARAMS);
			// The same prov-id value goes into two places: the main root attribute and the cn=
			// part of the process id.
			provId = DOMHelper.getAttributeValue(designParams, PROV_ID);
			// set attribute on main node
			DOMHelper.setAttributeValue(m_mainRoot, PROV_ID, provId);
			setProcessId(provId);
			// get provisioned object name from xmlData
			Element provResourceNode = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_PROV_RESOURCE);
			if (provResourceNode==null)
				System.out.println("Null provResourceNode, path is:\n" + XPATH_PROV_RESOURCE + "\n data is \n" + DOMHelper.nodeToString(m_xmlDataRoot));
			else {
				String provResName = DOMHelper.getAttributeValue(provResourceNode, NAME);
				// A missing name becomes an empty string, so the reference text is cleared rather
				// than set to null.
				if (provResName == null)
					provResName = "";
				// get resource ref element
				Element provResRefNode = (Element) DOMHelper.xpathSearch(m_mainRoot, XPATH_PROV_RESOURCE_REF);
				if (provResRefNode == null)
					System.out.println("Null provResRefNode, path is:\n" + XPATH_PROV_RESOURCE_REF + "\n data is \n" + DOMHelper.nodeToString(m_mainRoot));
				else
					// and set the name
					DOMHelper.setText(provResRefNode, provResName);
			}
		} catch (Exception ex) {
			// Any exception is printed and the remaining merges in doMerge still run.
			ex.printStackTrace();
		}
	}//mergeProvResource
	
	/**
	 * Replaces the text between the first "cn=" and the next comma: id "cn=Old,ou=defs" gives
	 * startPos 3 and endPos 6, and prov-id "New" yields "cn=New,ou=defs"; the id must contain
	 * "cn=", matched case-sensitively, and a comma after it.
	 */
	private void setProcessId(String provId)
	{
		String processDN = DOMHelper.getAttributeValue(m_processRoot, ID);
		// find the prov-id portion
		int startPos = processDN.indexOf(CN_EQUALS) + CN_EQUALS.length();
		int endPos = processDN.indexOf(",", startPos);
		// replace the prov-id portion
		StringBuffer buf = new StringBuffer(processDN.substring(0,startPos));
		buf.append(provId);
		buf.append(processDN.substring(endPos));
		// set result
		DOMHelper.setAttributeValue(m_processRoot, ID, buf.toString());
	}//setProcessId

	/**
	 * Uses the activity-id stored by extractEntitlementItems to find the data-items block, then
	 * writes both values back as quoted source literals.
	 */
	private void mergeEntitlementItems()
	{
		try {
			// get entitlement settings from xml data
			Element entitlementParamNode = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_ENTITLEMENT);
			String activityId = DOMHelper.getAttributeValue(entitlementParamNode, ACTIVITY_ID);
			String value = DOMHelper.getAttributeValue(entitlementParamNode, VALUE);

			// get dataItems from process with matching activity-id
			String xpath = MessageFormat.format(XPATH_DATAITEMS, activityId);
			Element dataItemsNode = (Element)DOMHelper.xpathSearch(m_processRoot, xpath);
			if (dataItemsNode==null)
				System.out.println("Null dataItemsNode, path is:\n" + xpath + "\n data is \n" + DOMHelper.nodeToString(m_processRoot));
			else {
				// get entitlement param node
				Element dataItem = (Element)DOMHelper.xpathSearch(dataItemsNode, XPATH_ENTITLEMENT_PARAM);
				// save to process
				DOMHelper.setAttributeValue(dataItem, SOURCE, quote(value));

				// get entitlement ref from xml data
				Element entitlementRefNode = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_ENTITLEMENT_REF);
				String name = DOMHelper.getAttributeValue(entitlementRefNode, NAME);
				// save to process
				dataItem = (Element)DOMHelper.xpathSearch(dataItemsNode, XPATH_ENTITLEMENT_DN);
				// quote turns cn=admins into 'cn=admins' and leaves an already-quoted value as it
				// is.
				DOMHelper.setAttributeValue(dataItem, SOURCE, quote(name));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}//mergeEntitlementItems

	/**
	 * For each design user activity, finds the process activity with the same activity-id and
	 * writes back timeout in milliseconds, setnotify, addressee text, retry settings and display
	 * names.
	 */
	private void mergeAddressees()
	{
		// get design params node
		Element designParams = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_DESIGN_PARAMS);

		// loop over children to find user activities
		List<Element> desUserActivityNodes = DOMHelper.getElementList(designParams, USER_ACTIVITY);
		int count = desUserActivityNodes.size();
		for (int i=0; i<count; i++) {
			//------------------------
			Element desUserActivityNode = desUserActivityNodes.get(i);
			// get activity-id
			String id = DOMHelper.getAttributeValue(desUserActivityNode, ACTIVITY_ID);

			// get values from project
			String timeout = DOMHelper.getAttributeValue(desUserActivityNode, TIMEOUT);
			String timeoutUnits = DOMHelper.getAttributeValue(desUserActivityNode, TIMEOUT_UNITS);
			// Each design node carries its own units, so the shared factor is reset for every
			// activity before converting.
			setUserTimeoutUnits(timeoutUnits);
			// Example: timeout 90 in minutes gives 5400000; an unparseable timeout falls back to
			// two days expressed in those units.
			timeout = userUnitsToMillis(timeout);
			
			Element desAddressee = DOMHelper.findChild(desUserActivityNode, ADDRESSEE);
			String value = DOMHelper.getAttributeValue(desAddressee, VALUE);

			List desDisplayLabelNodes = DOMHelper.getElementList(desUserActivityNode, DISPLAY_LABEL);

			// lookup corresponding activity in process with matching ID
			Element procUserActivity = null;
			Element procAddressee = null;
			String xpath = MessageFormat.format(XPATH_USER_ACTIVITY, id);
			procUserActivity = (Element)DOMHelper.xpathSearch(m_processRoot, xpath);
			// When no process activity has this id, timeout, notify and addressee are not written.
			if (procUserActivity != null) {
				DOMHelper.setAttributeValue(procUserActivity, TIMEOUT, timeout);
				// One flag from doMerge applies to every matched user activity; there is no
				// per-activity notify setting.
				DOMHelper.setAttributeValue(procUserActivity, SET_NOTIFY, m_notifyAddressee ? TRUE : FALSE);
				procAddressee = DOMHelper.findChild(procUserActivity, ADDRESSEE);
				DOMHelper.setText(procAddressee, value);
			}

			// retry node
			String attempts = null;
			Element desRetryAddressee = null;
			Element desRetry = DOMHelper.findChild(desUserActivityNode, RETRY);
			if (desRetry != null) {
				attempts = DOMHelper.getAttributeValue(desRetry, ATTEMPTS);
				desRetryAddressee = DOMHelper.findChild(desRetry, ADDRESSEE);
				// The addressee value is reused here for the retry addressee.
				value = DOMHelper.getAttributeValue(desRetryAddressee, VALUE);
				
				if (procUserActivity != null) {
					Element procRetry = DOMHelper.findChild(procUserActivity, RETRY);
					// Retry data is written only when both sides have a retry node; a design retry
					// with no process retry is not created in the process.
					if (procRetry != null) {
						if (attempts!=null)
							DOMHelper.setAttributeValue(procRetry, ATTEMPTS, attempts);

						procAddressee = DOMHelper.findChild(procRetry, ADDRESSEE);
						DOMHelper.setText(procAddressee, value);
					}//if retry exists in process
				}//if user activity exists in process
			}//if retry exists in design data

			// copy the display names
			copyDisplayNames(desDisplayLabelNodes, procUserActivity, DISPLAY_NAME, USER_ACTIVITY_ORDERING);
			
			// end of for-loop
		}

	}//mergeAddressees

	/**
	 * For each design log activity, finds the process log activity with the same activity-id and
	 * writes log-enabled back to audit, the author and message text, and the display names.
	 */
	private void mergeLogActivities()
	{
			// get design params node
			Element designParams = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_DESIGN_PARAMS);

			// loop over children to find log activities
			List<Element> desLogActivityNodes = DOMHelper.getElementList(designParams, LOG_ACTIVITY);
			int count = desLogActivityNodes.size();
			for (int i=0; i<count; i++) {
				//------------------------
				Element desLogActivityNode = desLogActivityNodes.get(i);

				String id = DOMHelper.getAttributeValue(desLogActivityNode, ACTIVITY_ID);
				String logEnabled = DOMHelper.getAttributeValue(desLogActivityNode, LOG_ENABLED);
				// get author and message
				Element authorNode = DOMHelper.findChild(desLogActivityNode, AUTHOR);
				String author = DOMHelper.getText(authorNode);
				Element messageNode = DOMHelper.findChild(desLogActivityNode, MESSAGE);
				String message = DOMHelper.getText(messageNode);
				// get display labels
				List desDisplayLabelNodes = DOMHelper.getElementList(desLogActivityNode, DISPLAY_LABEL);

				// lookup corresponding activity in process with matching ID
				Element procLogActivity = null;
				String xpath = MessageFormat.format(XPATH_LOG_ACTIVITY, id);
				procLogActivity = (Element)DOMHelper.xpathSearch(m_processRoot, xpath);
				// Process values are changed only when a matching activity exists.
				if (procLogActivity != null) {
					// set enabled flag
					DOMHelper.setAttributeValue(procLogActivity, AUDIT, logEnabled);
					// set author and message
					Element procAuthor = DOMHelper.findChild(procLogActivity, AUTHOR);
					DOMHelper.setText(procAuthor, author);
					Element procMessage= DOMHelper.findChild(procLogActivity, MESSAGE);
					DOMHelper.setText(procMessage, message);
				}

				// copy the display names
				copyDisplayNames(desDisplayLabelNodes, procLogActivity, DISPLAY_NAME, LOG_ACTIVITY_ORDERING);
			}//loop over children
		}//mergeLogActivities

	//-----------------------
	// display-name methods
	//----------------------

	// copy display-name children from one node to another
	// technique: remove all old children and create new children, placed by the given ordering

	private void copyDisplayNames(List nameNodes, Element userActivityNode, String tag, String[] ordering)
	{
		// remove old display names
		List previousDisplayChildren = DOMHelper.getElementList(userActivityNode, tag);
		// remove in reverse order to avoid shifting 
		if(previousDisplayChildren != null) {
			// Every existing child with the target tag is removed first, so the target ends up
			// with exactly one entry per source node.
			int count = previousDisplayChildren.size();
			for (int i=count-1; i>=0; i--)
				DOMHelper.remove((Element)previousDisplayChildren.get(i));
		}

		// copy names
		int labelCount = nameNodes.size();
		// Source nodes are read whatever their tag and written under the given tag, which is how
		// display-name and display-label convert into each other in both directions.
		for (int j=0; j<labelCount; j++) {
			Element displayLabelNode = (Element)nameNodes.get(j);
			// get text and locale
			String label = DOMHelper.getText(displayLabelNode);
			String lang = DOMHelper.getAttributeValue(displayLabelNode, XML_LANG);

			// add new nodes with values
			Element newDisplayLabel = null;
			// Without an ordering the new child is appended at the end; with one, addOrderedChild
			// places it among siblings by that array.
			if (ordering == null)
				newDisplayLabel = DOMHelper.addChild(userActivityNode, tag);
			else
				newDisplayLabel = DOMHelper.addOrderedChild(userActivityNode, tag, ordering);
			DOMHelper.setText(newDisplayLabel, label);
			// xml:lang is copied too, so each language variant stays separate.
			DOMHelper.setAttributeValue(newDisplayLabel, XML_LANG, lang);
		}
	}//copyDisplayNames

	//-----------------------
	// time conversion methods
	//----------------------

	private void saveUserTimeoutUnits()
	{
		// Clearing first stops units from an earlier extraction carrying over to activities no
		// longer in design-params.
		m_activityToTimeoutMap.clear();
		// get design params node
		Element designParams = (Element)DOMHelper.xpathSearch(m_xmlDataRoot, XPATH_DESIGN_PARAMS);
		// loop over children
		List<Element> userActivityNodes = DOMHelper.getElementList(designParams, USER_ACTIVITY);
		for (Element userNode : userActivityNodes)
		{
			String activityId = DOMHelper.getAttributeValue(userNode, ACTIVITY_ID);
			String timeoutUnits = DOMHelper.getAttributeValue(userNode, TIMEOUT_UNITS);
			m_activityToTimeoutMap.put(activityId, timeoutUnits);
		}
	}

	private void setUserTimeoutUnits(String userUnitType)
	{
		// Case-sensitive comparisons: "Minutes", null or any unknown text all fall through to
		// hours.
		if (SECONDS.equals(userUnitType))
			m_userUnitsToMillis = SECONDS_TO_MILLIS;
		else if (MINUTES.equals(userUnitType))
			m_userUnitsToMillis = MINUTES_TO_MILLIS;
		else if (DAYS.equals(userUnitType))
			m_userUnitsToMillis = DAYS_TO_MILLIS;
		else // default is hours
			m_userUnitsToMillis = HOURS_TO_MILLIS;
	}//setUserTimeoutUnits()

	// convert from units specified by user in workflow project file to milliseconds
	private String userUnitsToMillis(String timeInUserUnits)
	{
		// Fallback when the text is not a long, including null: two days, i.e. 172800000 ms, which
		// is 48 in hours or 2880 in minutes.
		long userUnits = DEFAULT_MILLIS / m_userUnitsToMillis;
		try {
			userUnits = Long.parseLong(timeInUserUnits); }
		catch (NumberFormatException ex) {}

		// The product is computed in long: 3 days gives 3 * 86400000 = 259200000.
		long millis = userUnits * m_userUnitsToMillis;
		return Long.toString(millis);
	}//userUnitsToMillis

	// parse milliseconds and return equivalent in units specified by user in workflow project file
	private String millisToUserUnits(String timeInMillis)
	{
		// Null or unparseable input is treated as two days of milliseconds.
		long millis = DEFAULT_MILLIS;
		try {
			millis = Long.parseLong(timeInMillis); }
		catch (NumberFormatException ex) {}

		// need to round, not truncate
		if (millis % m_userUnitsToMillis >= (m_userUnitsToMillis / 2))
			millis += m_userUnitsToMillis;
		// Adding one unit before dividing rounds half up: in minutes, 90000 ms has remainder
		// 30000, which reaches half a unit, giving 2, while 89999 gives 1.
		long userUnits = (millis / m_userUnitsToMillis);
		// A small nonzero time still shows as one unit: 1000 ms in days divides to 0 and becomes
		// 1; zero stays 0.
		if (userUnits == 0 && millis != 0) // if truncated to 0 but nonzero, set to 1
			userUnits = 1;
		return Long.toString(userUnits);
	}//millisToUserUnits

	//-----------------------
	// utility methods
	//----------------------
	private String format(String pattern, String arg)
	{
		// MessageFormat.format takes varargs, so the single argument is wrapped in a one-element
		// array.
		String[] args = new String[1];
		args[0] = arg;
		return MessageFormat.format(pattern, args);
	}

	/**
	 * Adds a single quote at each end that lacks one: abc' becomes 'abc', and an empty string
	 * becomes ''.
	 */
	private String quote(String text)
	{
		boolean startOK = text.startsWith("'");
		boolean endOK = text.endsWith("'");
		if (startOK && endOK)
			return text;
		else
			return (startOK?"":"'") + text + (endOK?"":"'");
	}//quote

	private String stripQuote(String text)
	{
		// These flags are true when the quote is absent, the reverse of quote; one quote is
		// removed from each end that has it, so 'abc becomes abc.
		boolean startOK = !text.startsWith("'");
		boolean endOK = !text.endsWith("'");
		if (startOK && endOK)
			return text;
		else {
			int len = text.length();
			return text.substring(startOK?0:1, endOK?len:len-1);
		}
	}//stripQuote

	//-------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------
	private static final String	PROV_ID       = "prov-id";
	private static final String	XML_DATA      = "xml-data";
	private static final String	DESIGN_PARAMS = "design-params";
	/**
	 * design-params is searched as a direct child of xml-data.
	 */
	private static final String XPATH_DESIGN_PARAMS = DESIGN_PARAMS;
	private static final String	RESOURCE_DATA_BINDING = "resource-data-binding";
	private static final String	XPATH_ENTITLEMENT    = DESIGN_PARAMS + "/entitlement-param";
	private static final String	XPATH_ENTITLEMENT_REF = DESIGN_PARAMS + "/entitlement-ref";
	private static final String ADDRESSEE = "addressee";
	private static final String VALUE = "value";
	private static final String ACTIVITY_ID = "activity-id";
	private static final String XPATH_DATAITEMS = "data-items[@activity-id=\"{0}\"]";
	/**
	 * The data item names sit inside single-quoted XPath literals; this pattern is not passed
	 * through MessageFormat, so those quotes stay as written.
	 */
	private static final String XPATH_ENTITLEMENT_PARAM = "data-item[@name='DirXML-Entitlement-Parameter']";
	private static final String XPATH_ENTITLEMENT_DN    = "data-item[@name='DirXML-Entitlement-DN']";
	private static final String SOURCE = "source";
	private static final String XPATH_USER_ACTIVITY = "user-activity[@activity-id=\"{0}\"]"; 
	private static final String XPATH_LOG_ACTIVITY = "log-activity[@activity-id=\"{0}\"]"; 
	private static final String XPATH_PROVISION_ACTIVITY = "provision-activity"; 
	private static final String	NOTIFY_ADDRESSEE = "notify-addressee";

	private static final String PROV_RESOURCE  = "prov-resource";
	private static final String WORKFLOW  = "workflow";
	private static final String ENTITLEMENT_REF  = "entitlement-ref";
	private static final String ENTITLEMENT_PARAM  = "entitlement-param";
	private static final String ID     = "id";
	private static final String CN_EQUALS = "cn=";
	private static final String FORM_TITLE   = "form-title";
	private static final String NAME = "name";
	private static final String DISPLAY_NAME = "display-name";
	private static final String DISPLAY_LABEL = "display-label";
	private static final String DESCRIPTION = "description";
	private static final String TRUE = "true";
	private static final String FALSE = "false";

	private static final String XML_LANG = "xml:lang";
	private static final String USER_ACTIVITY = "user-activity";
	private static final String LOG_ACTIVITY = "log-activity";
	private static final String TIMEOUT = "timeout";
	private static final String TIMEOUT_UNITS = "timeout-units";
	private static final String SET_NOTIFY = "setnotify";
	private static final String NOTIFY = "notify";
	private static final String CONFIRM = "confirm";
	private static final String RETRY = "retry";
	private static final String ATTEMPTS = "attempts";
	private static final String AUDIT = "audit";
	private static final String AUTHOR = "author";
	private static final String MESSAGE = "message";
	private static final String LOG_ENABLED = "log-enabled";

	// xpath of values
	private static final String XPATH_FORM_TITLE    = DESIGN_PARAMS + "/" + FORM_TITLE;
	/**
	 * Path from the request root to the form field whose display labels mirror the form title.
	 */
	private static final String XPATH_REQUEST_FORM_TITLE = "form/content/field[@name='title']";
	private static final String XPATH_PROV_RESOURCE = DESIGN_PARAMS + "/" + PROV_RESOURCE;
	private static final String XPATH_WORKFLOW = DESIGN_PARAMS + "/" + WORKFLOW;
	/**
	 * Evaluates to prov-resource-ref, looked up as a child of the main root.
	 */
	private static final String XPATH_PROV_RESOURCE_REF = PROV_RESOURCE + "-ref";
	private static final String XPATH_WORKFLOW_REF = WORKFLOW + "-ref";

	// time unit constants
	private static final String SECONDS = "seconds";
	private static final String MINUTES = "minutes";
	private static final String HOURS   = "hours";
	private static final String DAYS    = "days";
	/**
	 * All factors fit in int: days is 86400000 and two days 172800000, below Integer.MAX_VALUE;
	 * products with user counts are done in long.
	 */
	private static final int SECONDS_TO_MILLIS = 1000; // 1000 millseconds in a second
	private static final int MINUTES_TO_MILLIS = 60000;
	private static final int HOURS_TO_MILLIS   = 60 * MINUTES_TO_MILLIS;
	private static final int DAYS_TO_MILLIS    = 24 * HOURS_TO_MILLIS;
	private static final int DEFAULT_MILLIS    = 2 * DAYS_TO_MILLIS;

	/**
	 * Sibling order given to addOrderedChild when display names are added under a user activity.
	 */
	private static final String[] USER_ACTIVITY_ORDERING = new String[]
	{
		DISPLAY_NAME,
		DESCRIPTION,
		ADDRESSEE,
		NOTIFY,
		CONFIRM,
		RETRY
	};

	private static final String[] LOG_ACTIVITY_ORDERING = new String[]
	{
		DISPLAY_NAME,
		DESCRIPTION,
		AUTHOR,
		MESSAGE
	};

	private static final String FORM = "form";
	private static final String FORM_BINDING = "form-binding";
	private static final String START_ACTIVITY = "start-activity";
	private static final String FINISH_ACTIVITY = "finish-activity";
	private static final String DATA_ITEMS = "data-items";
	private static final String PROVISION_ACTIVITY = "provision-activity";
	private static final String LINK = "link";

	/**
	 * Sibling order for display names added directly under the process root in mergeFormTitle.
	 */
	private static final String[] PROCESS_ORDERING = new String[]
	{
		DISPLAY_NAME,
		DESCRIPTION,
		FORM,
		FORM_BINDING,
		DATA_ITEMS,
		START_ACTIVITY,
		PROVISION_ACTIVITY,
		FINISH_ACTIVITY,
		LINK
	};
}//class MergeIManager
