package com.novell.prov.typemanager;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.StreamValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.core.datatools.access.nds.DSAccess;
import com.novell.core.datatools.access.nds.DSUtil;
import com.novell.core.defs.StatusResult;
import com.novell.core.util.DNConverter;
import com.novell.core.util.Log;
import com.novell.idm.model.Application;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.common.util.StringMisc;
import com.novell.prov.dirservices.directoryaccess.IDirectoryAccessProvider;
import com.novell.prov.dirservices.util.ProvIntegrationUtil;
import com.novell.prov.edit.PRDefSaveable;
import com.novell.prov.edit.digest.DirModelHelper;
import com.novell.prov.importdeploy.IProvDirObject;
import com.novell.prov.importdeploy.ProvDSUtil;
import com.novell.prov.importdeploy.ProvDirObject;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.digest.IProvObject;
import com.novell.prov.pal.save.ISaveableProvObject;
import com.novell.prov.pal.util.ProvLocaleUtil;
import com.novell.prov.pal.util.ProvUtil;
import com.novell.prov.ptedit.PTDocCreator;
import com.novell.prov.ptedit.PTEditWizardModel;
import com.novell.soa.script.IScriptEngine;
import com.novell.soa.script.ScriptException;
import com.novell.soa.script.ScriptFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PRDefImportDeployHandler extends BaseImportDeployHandler
{

	/**
	 * Suffix that turns a definition name into its generated resource name, e.g. "MyReq" becomes
	 * "MyReq_PROVRES_". The identifier, display name and description of the generated model all
	 * carry it.
	 */
	public final static String PROV_RES_IDENT = "_PROVRES_";

	public final static String COPYRIGHT = "========================================================================\n\nCopyright (c) 2006 Example Corp. All Rights Reserved.\n\nTHIS WORK IS SUBJECT TO U.S. AND INTERNATIONAL COPYRIGHT LAWS AND TREATIES\nNO PART OF THIS WORK MAY BE USED, PRACTICED, PERFORMED COPIED, DISTRIBUTED,\nREVISED, MODIFIED, TRANSLATED, ABRIDGED, CONDENSED, EXPANDED, COLLECTED,\nCOMPILED, LINKED, RECAST, TRANSFORMED OR ADAPTED WITHOUT THE PRIOR WRITTEN\nCONSENT OF EXAMPLE CORP. ANY USE OR EXPLOITATION OF THIS WORK WITHOUT\nAUTHORIZATION COULD SUBJECT THE PERPETRATOR TO CRIMINAL AND CIVIL \nLIABILITY.\n\n========================================================================\n";

	
	/**
	 * This method returns an ISaveableProvObject with all the fields in it
	 */
	public ISaveableProvObject getSaveableProvObject(
			IProvDirObject dirObject, String provType, List<StatusResult> results) 
	{
		// Returns null when initialization fails, so callers must handle a missing saveable
		// object.
		if(!initForImport(dirObject, provType))
			return null;
		
		PRDefSaveable saveObj = new PRDefSaveable(provType, m_defaultCommonName, m_displayNames, m_descriptions, m_root.getOwnerDocument());
		saveObj.setKeys(getKeys());
		Document tempDoc = null;
		
		try 
		{
			tempDoc = ProvDSUtil.getXMLAttributeAsDocument(dirObject, "srvprvRequestXML");
		} 
		catch (Exception e) 
		{
			Log.error(e);
			return null;
		}

		if (tempDoc == null)
			return null;
		Element provisionRequestNode = tempDoc.getDocumentElement();
		// The request element now belongs to m_root's document, so later edits never touch
		// tempDoc.
		provisionRequestNode = (Element)m_root.getOwnerDocument().importNode(provisionRequestNode, true);  // Note: the node is deep-copied
		DOMHelper.addChild(m_root, provisionRequestNode);
		Element requestDataItems = DOMHelper.addChild(provisionRequestNode, "request-data-items");
		
		List<Element> dataItems = DOMHelper.getElementList(provisionRequestNode, "data-item");
		List<Element> newDataItems = DOMHelper.getElementList(requestDataItems, "data-item");
		
		int count = dataItems.size();
		// Backwards removal with insertion at index 0 keeps document order in the new
		// request-data-items list. Example: A, B, C are added as C, then B, then A, giving A, B,
		// C.
		for (int i = count-1; i >= 0; i--)
		{
			Element dataItem = dataItems.get(i);
			DOMHelper.remove(dataItem);
			newDataItems.add(0, dataItem);
		}
		
		DOMHelper.applyIndentation(provisionRequestNode, "", "    ");

		// Always remove the existing process node
		Element processDefNode = (Element)DOMHelper.xpathSearch(m_root, "/prov-req-defn/process");
		if (processDefNode != null)
			DOMHelper.remove(processDefNode);
		
		tempDoc = null;
		// See if there's any srvprvProcessXML
		try 
		{
			tempDoc = ProvDSUtil.getXMLAttributeAsDocument(dirObject, "srvprvProcessXML");
		} 
		catch (Exception e) 
		{
			Log.error(e);
			return null;
		}
			
		if(tempDoc != null)
		{
			processDefNode = tempDoc.getDocumentElement();
			processDefNode = (Element)m_root.getOwnerDocument().importNode(processDefNode, true);  // Note: the node is deep-copied
			DOMHelper.addChild(m_root, processDefNode);
			
			Node lProcessType = DOMHelper.xpathSearch(m_root, "/prov-req-defn/process/@process-type");
			if (lProcessType != null)
			{
				String lsProcessType = DOMHelper.getElementValue(lProcessType);
				// Attestation processes are locked against editing in the designer.
				if (lsProcessType.equals("Attestation"))
				{
					// protect and make readonly
					saveObj.setProtected(true);
					saveObj.setReadOnly(true);
				}
			}
		}
		else
			DOMHelper.addChild(m_root, "process");		// Force in a process node			
		
		String status = (String)dirObject.getAttributeValue("srvprvStatus");
		DOMHelper.setAttributeValue(m_root, "status", status);
		
		String flowStrategy = (String)dirObject.getAttributeValue("srvprvFlowStrategy");
		DOMHelper.setAttributeValue(m_root, "flow-strategy", flowStrategy);
		
		Boolean grant = (Boolean)dirObject.getAttributeValue("srvprvGrant");
		DOMHelper.setAttributeValue(m_root, "grant", grant.toString());
		
		Boolean revoke = grant.booleanValue() ? Boolean.FALSE : Boolean.TRUE;
		DOMHelper.setAttributeValue(m_root, "revoke", revoke.toString());
		
		String entitlementRef = (String)dirObject.getAttributeValue("srvprvEntitlementRef");

		Element designParamsNode = (Element)DOMHelper.xpathSearch(m_root, "/prov-req-defn/xml-data/design-params");
		Element entRefNode;

		// Set trustees
		// But first, delete all existing trustees if the object has a GUID or trustees of its own
		Element trusteesNode = DOMHelper.findChild(m_root, "trustees");
		// Trustees held locally are replaced only when the directory object has a GUID or its own
		// non-empty trustee list. Otherwise local trustees survive and directory trustees, if any,
		// are appended.
		if (trusteesNode != null && (dirObject.getDirGUID() != null || (dirObject.getTrustees() != null && dirObject.getTrustees().length > 0)))
			DOMHelper.removeAllChildren(trusteesNode);
		
		String[] trustees = dirObject.getTrustees();
		if (trustees != null)
		{
			if (trusteesNode == null)
				trusteesNode = DOMHelper.addChild(m_root, "trustees");

			for (int i=0; i < trustees.length; i++)
				DOMHelper.addChild(trusteesNode, "trustee", trustees[i]);
		}
			
		if (designParamsNode != null)
		{
			entRefNode = DOMHelper.findChild(designParamsNode, "entitlement-ref");
			if (entitlementRef == null)
			{
				// Delete the existing node
				DOMHelper.remove(entRefNode);
			}
			else
			{
				if (entRefNode == null)
				{
					// add a new node
					entRefNode = DOMHelper.addChild(designParamsNode, "entitlement-ref");
				}
				DOMHelper.setAttributeValue(entRefNode, "name", entitlementRef);
			}
		}
		
		// Get the prov resource
		Node node = DOMHelper.xpathSearch(m_root, "prov-resource-ref");
		if (node != null)
		{
			String ref = DOMHelper.getText(node);
			saveObj.setResourceRef(ref);
		}
		
		return(saveObj);
	}

	/**
	 * This method returns an IProvDirObject provided the ProvObject - it doesn't always have to save everything to this object
	 * @param provObject
	 * @param results
	 * @return
	 */
	public IProvDirObject getDeployableProvDirObject(IProvObject provObject, List<StatusResult> results) 
	{
		IProvDirObject dirObject = super.getDeployableProvDirObject(provObject);

		// See if "status" is stored
		String status = DOMHelper.xpathSearchValue(m_root, "/prov-req-defn/@status");
		if (StringMisc.isEmpty(status))
		{
			// Default to inactive if there is none
			status = "Inactive";
		}
		dirObject.setAttributeValue("srvprvStatus", status);
		
		// See if "flow-strategy" is stored
		String flowStrategy = DOMHelper.xpathSearchValue(m_root, "/prov-req-defn/@flow-strategy");
		dirObject.setAttributeValue("srvprvFlowStrategy", flowStrategy);

		// Get grant/revoke directly
		String revokeStr = DOMHelper.xpathSearchValue(m_root, "/prov-req-defn/@revoke");
		Boolean revoke = new Boolean(revokeStr.trim());
		
		// If the dataitem specifies revoke, then override the stored value - AND MAKE SURE THAT doesn't change the saved revoke value
		Element entitlementGrantRevoke = (Element)DOMHelper.xpathSearch(m_root, "*//data-item[@name=\"DirXML-Entitlement-Action\"]");
		if (entitlementGrantRevoke != null)
		{
			// The stored @revoke attribute is never changed here. Only the local flag becomes
			// true, when the Entitlement-Action data item's source is the literal string '0'
			// (quotes included) or the stored value was already true.
			revoke = (revoke || "'0'".equals(DOMHelper.getAttributeValue(entitlementGrantRevoke, "source")));
		}

		// Grant is always the inverse of revoke. Both are written so the directory never holds
		// them both true or both false.
		Boolean grant = Boolean.TRUE;
		if (revoke.booleanValue())
			grant = Boolean.FALSE;
		
		dirObject.setAttributeValue("srvprvGrant", grant);
		dirObject.setAttributeValue("srvprvRevoke", revoke);
		
		// Remove any references to null value entitlements
		String entitlementRef = DOMHelper.xpathSearchValue(m_root, "/prov-req-defn/xml-data/design-params/entitlement-ref/@name");
		boolean lbEvaluated = true;
		// status is never null here because it was defaulted above. Template definitions skip
		// evaluation and lose their entitlement nodes. The evaluated result is discarded; only a
		// ScriptException matters, and it clears lbEvaluated.
		if (entitlementRef != null && entitlementRef.length() != 0 && !status.toLowerCase().equals("template"))
		{
			try
			{
				IScriptEngine lScriptEngine = ScriptFactory.createScriptEngine(Locale.getDefault());
				String lsVal = getDataItemsEntDN();
				lScriptEngine.evalToString(lsVal);
				dirObject.setAttributeValue("srvprvEntitlementRef", entitlementRef);
			}
			catch (ScriptException e1)
			{
				// Remove the node.  Could not evaluate the node.
				lbEvaluated = false;
				Element entitlementRefElement = (Element)DOMHelper.xpathSearch(m_root, "/prov-req-defn/xml-data/design-params/entitlement-ref");
				if (entitlementRefElement != null)
					DOMHelper.remove(entitlementRefElement);
				
				Element entitlementParam = (Element)DOMHelper.xpathSearch(m_root, "/prov-req-defn/xml-data/design-params/entitlement-param");
				if (entitlementParam != null)
					DOMHelper.remove(entitlementParam);
			}
		}
		else
		{
			Element entitlementRefElement = (Element)DOMHelper.xpathSearch(m_root, "/prov-req-defn/xml-data/design-params/entitlement-ref");
			if (entitlementRefElement != null)
				DOMHelper.remove(entitlementRefElement);
			
			Element entitlementParam = (Element)DOMHelper.xpathSearch(m_root, "/prov-req-defn/xml-data/design-params/entitlement-param");
			if (entitlementParam != null)
				DOMHelper.remove(entitlementParam);
		}
		
		// Use the generated prov resource name if the entitlement could be evaluated,
		// otherwise set the prov resource name to "None".
		Element lProvNode = (Element) DOMHelper.xpathSearch(
				m_root,
				"/prov-req-defn/process/provision-activity[@category=\"entitlement\"]");
		// lbEvaluated stays true when no entitlement ref was present, so the generated name is
		// still applied whenever an entitlement provision-activity exists.
		if (lbEvaluated && lProvNode != null )
			updateProvRequest(provObject, dirObject);
		else
			createNoneProvResourceName(provObject);
		

		/*** prepare request ***/
		Element requestXMLElem = DOMHelper.getElement(m_root, "provision-request");
		String lsAttrName = "xmlns:xsi";
		requestXMLElem.setAttribute(lsAttrName, "http://www.w3.org/2001/XMLSchema-instance");
		lsAttrName  = "xsi:noNamespaceSchemaLocation";
		String lsXSD = getRequestXSD();
		requestXMLElem.setAttribute(lsAttrName ,lsXSD);
		
		Element requestDataItems = DOMHelper.findChild(requestXMLElem, "request-data-items");
		// At this point we only have 1 level of data items
		List<Element> dataItems = DOMHelper.getElementList(requestDataItems, "data-item");
		List<Element> legalDisclaimers = DOMHelper.getElementList(requestXMLElem,  "legal-disclaimer");
		int lLegalDisclaimersSize = 0;
		if(legalDisclaimers != null)
		{
			lLegalDisclaimersSize = legalDisclaimers.size();
		}
		
		List<Element> topDataItems = DOMHelper.getElementList(requestXMLElem);
		
		int count = dataItems.size();
		// Move dataitems up 1 level!  Retain order, in case it's significant
		for (int i = count-1; i >= 0; i--)
		{
			Element dataItem = dataItems.get(i);
			// Can't just remove it - we need a temporary holding place
			// leave in the same order and specific order - after legal-disclaimers
			topDataItems.add(lLegalDisclaimersSize + 1, dataItem);
		}
		DOMHelper.remove(requestDataItems);
		DOMHelper.applyIndentation(requestXMLElem, "", "    ");
		
		try
		{
			// Clean up the doc while we are at it
			Document lDoc = DOMHelper.createDocument(DOMHelper.nodeToString(requestXMLElem));
			// Add the copyright comment
			Comment lComment = lDoc.createComment(COPYRIGHT);
			lDoc.insertBefore(lComment, lDoc.getDocumentElement());
			
			String lsDoc = DOMHelper.nodeToString(lDoc);

			// It came form DOMHelper so we do know that it is in UTF-8
			Object requestXML = ProvDSUtil.getXMLDataFromBytes(lsDoc.getBytes("UTF-8"));
			dirObject.setAttributeValue("srvprvRequestXML", requestXML);
		}
		catch (Exception e)
		{
			Object requestXML = ProvDSUtil.getXMLDataFromElement(requestXMLElem);
			dirObject.setAttributeValue("srvprvRequestXML", requestXML);
		}
		// The request is removed from m_root before XmlData is written below, so XmlData never
		// carries it. The process element stays in m_root.
		DOMHelper.remove(requestXMLElem);


		/*** prepare process ***/
		Element processXMLElem = (Element)DOMHelper.xpathSearch(m_root, "/prov-req-defn/process");
		lsXSD = getProcessXSD();
		lsAttrName = "xmlns:xsi";
		processXMLElem.setAttribute(lsAttrName, "http://www.w3.org/2001/XMLSchema-instance");
		lsAttrName  = "xsi:noNamespaceSchemaLocation";
		processXMLElem.setAttribute(lsAttrName, lsXSD);
		
		// Use the converted LDAP DN of the object as the process id
		try
		{
			// The process id is the object's dot DN converted to LDAP form and passed through
			// convertAttributes. If this fails, the warning is logged and no id is set.
			IDigestObject digestObj = (IDigestObject)provObject;
			String dn = ProvUtil.getDn(digestObj);
			String lsConvertedDN = DSUtil.convertDN(dn, "dot",
					"ldap", DNConverter.DCLIENT_DOT_DELIM);
			
			lsConvertedDN = convertAttributes(lsConvertedDN);
			processXMLElem.setAttribute("id", lsConvertedDN);
		}
		catch (Exception ex)
		{
			Log.warning(ex.getLocalizedMessage(), ex);
		}
		
		try
		{
			// Clean up the doc while we are at it
			Document lDoc = DOMHelper.createDocument(DOMHelper.nodeToString(processXMLElem));
			// Add the copyright comment
			Comment lComment = lDoc.createComment(COPYRIGHT);
			lDoc.insertBefore(lComment, lDoc.getDocumentElement());
			
			String lsDoc = DOMHelper.nodeToString(lDoc);
			
			// It came form DOMHelper so we do know that it is in UTF-8
			Object processXML = ProvDSUtil.getXMLDataFromBytes(lsDoc.getBytes("UTF-8"));
			dirObject.setAttributeValue("srvprvProcessXML", processXML);
		}
		catch (Exception e)
		{
			Object processXML = ProvDSUtil.getXMLDataFromElement(processXMLElem);
			dirObject.setAttributeValue("srvprvProcessXML", processXML);
		}

		
		// Save everything to the XML data
		Object xmlData = ProvDSUtil.getXMLDataFromElement(m_root);
		dirObject.setAttributeValue("XmlData", xmlData);
		
		// Set the trustees
		Element trustees = DOMHelper.getElement(m_root, "trustees");
		// Trustees are written only when at least one trustee element exists. An empty list leaves
		// the directory object's trustees untouched.
		if (trustees != null)
		{
			List<Element> trusteeItems = DOMHelper.getElementList(trustees, "trustee");
			count = trusteeItems.size();
			if (count > 0)
			{
				String[] trusteesStrs = new String[count];
				for (int i=0; i < count; i++)
				{
					Element trustee = trusteeItems.get(i);
					trusteesStrs[i] = DOMHelper.getElementValue(trustee);
				}
				dirObject.setTrustees(trusteesStrs);
			}
		}
		
		/** Set the process-type ********************************************/
		if(ProvUtil.isHajenOrGreater(m_provMgr))
		{
			Node lProcessType = DOMHelper.xpathSearch(m_root, "/prov-req-defn/process/@process-type");
			if (lProcessType != null)
			{
				String lsProcessType = DOMHelper.getElementValue(lProcessType);
				if (!StringMisc.isEmpty(lsProcessType))
				{
					dirObject.setAttributeValue("srvprvProcessType", lsProcessType);
				}
			}
		}
		return dirObject;
		
	}

	/**
	 * Returns the source expression of the DirXML-Entitlement-DN data item in the data-items block
	 * whose activity-id matches the entitlement activity. It returns null if any step finds
	 * nothing or throws.
	 */
	private String getDataItemsEntDN()
	{
		String lsVal = null;
		try
		{
			Element lProvElem = (Element)DOMHelper.xpathSearch(m_root,
					"/prov-req-defn/process/provision-activity[@category=\"entitlement\"]");
			if(lProvElem != null)
			{		
				String lsId = DOMHelper.xpathSearchValue(lProvElem, "@activity-id");
				Element lDataItems = (Element)DOMHelper.xpathSearch(m_root,
						"/prov-req-defn/process/data-items[@activity-id=\"" + lsId + "\"]" );
							
				if(lDataItems != null)
				{
					lsId = "DirXML-Entitlement-DN";
					Element lEntitleDN = (Element)DOMHelper.xpathSearch(lDataItems, "data-item[@name=\"" + lsId + "\"]");
					if(lEntitleDN != null)
					{
						lsVal = DOMHelper.xpathSearchValue(lEntitleDN, "@source");
					}
				}
			}
		}
		catch (Exception e)
		{
			// do nothing, lsVal is already null
		}
		return lsVal;
	}		
	
	/**
	 * Converts ou= to cn= and handles entitlements
	 * that start with o=security as well as cn=<whatever>
	 * 
	 * @param dn
	 * @return
	 */
	public static String convertAttributes(String dn)
	{
		String lsDn = dn;
		
		// Handle ou= and o= that each need to be cn=
		lsDn  = lsDn.replaceAll("ou=", "cn=");
		lsDn  = lsDn .replaceAll("OU=", "CN=");
		
		String lsPostPart = lsDn;
		String lsPrePart = "";
		// Matching is on plain substrings, not RDN boundaries, and lowercase "o=" is always
		// consumed before any uppercase "O=". Each pass drops the matched "o=" from lsPostPart, so
		// the loop ends. Example: "cn=Admin,ou=Roles,o=Security" becomes
		// "cn=Admin,cn=Roles,o=Security" after the replaceAll, then
		// "cn=Admin,cn=Roles,cn=Security" here. Any other o= value is written back unchanged with
		// its original case.
		while(lsPostPart.indexOf("o=") >= 0 || lsPostPart.indexOf("O=") >= 0 )
		{
			String lsTestPart = null;
			boolean lbCaps = false;
			int liPos = lsPostPart.indexOf("o=");
			if(liPos < 0)
			{
				liPos = lsPostPart.indexOf("O=");
				lbCaps = true;
			}
	
			if(liPos > 0)
			{
				lsPrePart += lsPostPart.substring(0, liPos);
			}
			
			// take the part out that we have particuled already.
			lsPostPart = lsPostPart.substring(liPos+2);
	
			// look for a comma
			int liPos1 = lsPostPart.indexOf(",");
			if(liPos1 >= 0)
			{
				lsTestPart = lsPostPart. substring(0, liPos1);
			}
			else
				lsTestPart = lsPostPart;
		
			// Only the value up to the next comma is tested, and the test ignores case, so
			// "o=SECURITY" also becomes "cn=".
			if(lsTestPart.equalsIgnoreCase("security"))
			{
				lsPrePart += "cn=";
			}
			else if(!lbCaps)
			{
				lsPrePart += "o=";
			}
			else
			{
				lsPrePart += "O=";
			}
		}
		
		lsPrePart += lsPostPart;
		
		return lsPrePart;
		
		
		
	}
	
	
	
	
	/**
	 * A ScriptException leaves a partly filled model, which is logged and still returned. An unset
	 * entitlement DN then means no resource is generated.
	 */
	private PTEditWizardModel createPRProvModel(IProvObject provPRDObject)
	{
		PTEditWizardModel lModel = null;
		try
		{
			IScriptEngine lScriptEngine = ScriptFactory.createScriptEngine(Locale.getDefault());
			lModel = new PTEditWizardModel();
			lModel.setCacheParamList(false);
			
			// now start to fill in the model
			String lsVal = provPRDObject.getCommonName() + PROV_RES_IDENT;
			lModel.setIdentifier(lsVal);
			
			lsVal = provPRDObject.getDisplayName() + PROV_RES_IDENT;
			lModel.setDisplayName(lsVal);
			
			lsVal = provPRDObject.getDescription() == null ? null : provPRDObject.getDescription() + PROV_RES_IDENT;
			lModel.setDescription(lsVal);
			
			/*** grab the process node **/
			Element lProvElem = (Element)DOMHelper.xpathSearch(m_root,
				"/prov-req-defn/process/provision-activity[@category=\"entitlement\"]");
			
			if(lProvElem != null)
			{
				lsVal = DOMHelper.xpathSearchValue(lProvElem, "@category");
				lModel.setProvType(lsVal);
				
				lsVal = DOMHelper.xpathSearchValue(lProvElem, "@entity-type");
				lModel.setRecipientType(lsVal);
				
				String lsId = DOMHelper.xpathSearchValue(lProvElem, "@activity-id");
				Element lDataItems = (Element)DOMHelper.xpathSearch(m_root,
						"/prov-req-defn/process/data-items[@activity-id=\"" + lsId + "\"]" );
							
				if(lDataItems != null)
				{
					lsId = "DirXML-Entitlement-DN";
					Element lEntitleDN = (Element)DOMHelper.xpathSearch(lDataItems, "data-item[@name=\"" + lsId + "\"]");
					if(lEntitleDN != null)
					{
						lsVal = DOMHelper.xpathSearchValue(lEntitleDN, "@source");
						lsVal = lScriptEngine.evalToString(lsVal);
						lModel.setEntitlementDN(lsVal);
					}
					
					lsId = "DirXML-Entitlement-Parameter";
					lEntitleDN = (Element)DOMHelper.xpathSearch(lDataItems, "data-item[@name=\"" + lsId + "\"]");
					if(lEntitleDN != null)
					{
						lsVal = DOMHelper.xpathSearchValue(lEntitleDN, "@source");
						// Only a source wrapped in matching single or double quotes is evaluated.
						// An evaluation failure yields an empty parameter, while any other source
						// is used verbatim.
						if((lsVal.startsWith("'") && lsVal.endsWith("'")) || (lsVal.startsWith("\"") && lsVal.endsWith("\"")))
						{
							try {
								lsVal = lScriptEngine.evalToString(lsVal);
							} catch (ScriptException e) {
								// swallow it...
								lsVal = "";
							}
						}
						lModel.setEntitlementSingleParam(lsVal);
					}

					lsId = "DirXML-Entitlement-MultiValueAllowed";
					lEntitleDN = (Element)DOMHelper.xpathSearch(lDataItems, "data-item[@name=\"" + lsId + "\"]");
					if(lEntitleDN != null)
					{
						lsVal = DOMHelper.xpathSearchValue(lEntitleDN, "@source");
						lsVal = lScriptEngine.evalToString(lsVal);

						boolean lbVal = Boolean.parseBoolean(lsVal);
						lModel.setEntitlementMultiValued(lbVal);
					}
				}
			}
			
			String lsCat = DOMHelper.xpathSearchValue(m_root, "/prov-req-defn/@prov-category");
			if (lsCat != null)
				lModel.addCategory(new KeyLabelPair(lsCat, lsCat));
		} 
		catch (ScriptException scr) {
			scr.printStackTrace();
			Log.error(scr);
		}
		return lModel;
	}
	
	private Document createPRProvDoc(PTEditWizardModel aModel)
	{
		PTDocCreator lCreator = new PTDocCreator(aModel);
		return lCreator.createPTDoc();
	}
	
	/**
	 * The prodresource string can be copied over if it is different.
	 * This was needed in the event that the model didn't have a resource listed
	 * and the generated had one.
	 */

	private boolean updateProvRequest(IProvObject provPRDObject, 
			IProvDirObject prdDirObject)
	{
		boolean lbResult = false;
		
		// This is the same commonName + PROV_RES_IDENT used as the CN of the dependent resource
		// built in getDeployableDependentObjects, so the reference written here names that object.
		String lsGenPRName = provPRDObject.getCommonName() + PROV_RES_IDENT;

		String lsCurrentPRName = DOMHelper.xpathSearchValue(m_root,
				"/prov-req-defn/prov-resource-ref");
		
		// Changing to only relpace it if they don't match.
		// This allows for manual altering and generation of the PR to prov resources.
		// The generated names should match if the prov resource was generated from the defn.
		// If not then we can know that the user made a mistake.
		if (lsCurrentPRName != null && lsCurrentPRName.length() > 0)
		{
			// An existing reference is kept as-is when the matching check returns true. That check
			// also returns true when it cannot reach the directory, so an offline deploy never
			// overwrites a hand-entered reference.
			if(doesProvResEntitlementMatch(provPRDObject, prdDirObject, lsCurrentPRName))
			{
				// The prov resource matches use it
				return lbResult;
			}
		}
		
		// Set the vlues of prod and process
		Element lProvResElem = (Element)DOMHelper.xpathSearch(m_root, "/prov-req-defn/prov-resource-ref");
		if(lProvResElem != null)
		{
			DOMHelper.setElementValue(lProvResElem, lsGenPRName);
			lbResult = true;
		}
		Element lProvRes = (Element)DOMHelper.xpathSearch(m_root, "/prov-req-defn/xml-data/design-params/prov-resource");
		if(lProvRes != null)
		{
			DOMHelper.setAttributeValue(lProvRes, "name", lsGenPRName);
		}
		
		return lbResult;
	}
	
	private void createNoneProvResourceName(IProvObject provPRDObject)
	{
		// Set the vlues of prod and process
		Element lProvResElem = (Element)DOMHelper.xpathSearch(m_root, "/prov-req-defn/prov-resource-ref");
		if(lProvResElem != null)
		{
			DOMHelper.setElementValue(lProvResElem, "None");
		}
		
		Element lProvRes = (Element)DOMHelper.xpathSearch(m_root, "/prov-req-defn/xml-data/design-params/prov-resource");
		if(lProvRes != null)
		{
			DOMHelper.setAttributeValue(lProvRes, "name", "None");
		}
	}
	
	
	
	@Override
	protected String getCategoryXPath() 
	{
		return "/prov-req-defn/@prov-category";
	}

	@Override
	protected boolean mustWriteDocToXMLData() 
	{
		return false;  // PRs write everything to the XML attr
	}

	@Override
	protected String[] getTopLevelOrdering() 
	{
		return PRD_ORDERING;
	}
	
    /**
     * Retrieve dependent objects
     * Return a map with one dependent provisioning resource object.
     * Return null if no dependent object required.
     * @param provPRDObject
     * @param prdDirObject
     * @return
     */
	public Map<String, List<IProvDirObject>> getDeployableDependentObjects(
			IProvObject provPRDObject, 
			IProvDirObject prdDirObject, 
			List<StatusResult> checkresults) 
	{
		Map<String, List<IProvDirObject>> objects;
		
		// Returns null, meaning no dependent object, for templates, for a reference confirmed as
		// matching, and when the model has no entitlement DN.
		String status = prdDirObject.getAttributeValue("srvprvStatus").toString();
		if (status.toLowerCase().equals("template"))
			return null;		
		
		//No dependent PR object required if the PRD reference an existing PR 
		String lsCurrentPRName = DOMHelper.xpathSearchValue(m_root,
			"/prov-req-defn/prov-resource-ref");
	
		String lsGenPRName = provPRDObject.getCommonName() + PROV_RES_IDENT;
		if (lsCurrentPRName != null && lsCurrentPRName.length() > 0)
		{
			if(doesProvResEntitlementMatch(provPRDObject, prdDirObject, lsCurrentPRName))
			{
				//The existing PR matches
				return null;
			}
		}

		//Construct PR model from the PRD object
		PTEditWizardModel lModel = createPRProvModel(provPRDObject);
		//No PR required if entitlement DN is null
		String lsDN = lModel.getEntitlementDN();
		if(lsDN == null)	return null;
		
		//Construct PR xml document using PT model
		Document lPRDoc = createPRProvDoc(lModel);
		Element root = lPRDoc.getDocumentElement();
		
		//Construct dependent object 
		String cn = lModel.getIdentifier();
		String description = lModel.getDescription();
		IProvDirObject prDirObject = new ProvDirObject("srvprvResource");
		//Common name and description
		prDirObject.setAttributeValue("CN", cn);
		prDirObject.setAttributeValue("Description", description);
		//Localized names
		String localNames = combineNodesIntoString( root, "display-name");
		String localDescrs = combineNodesIntoString( root, "description");
		// Empty localized names or descriptions fall back to "locale~cn", e.g.
		// "en~MyReq_PROVRES_".
		if(localNames == null || localNames.length() == 0)
			localNames = ProvLocaleUtil.getDesignerLocale() + "~" + cn;
		if(localDescrs == null || localDescrs.length() == 0)
			localDescrs = ProvLocaleUtil.getDesignerLocale() + "~" + cn;
		prDirObject.setAttributeValue("srvprvLocalizedNames", localNames );
		prDirObject.setAttributeValue("srvprvLocalizedDescrs", localDescrs);
		//Categories
		String categoryXPath = getCategoryXPath();
		if (categoryXPath != null)
		{
			String categoryKeyStr = DOMHelper.xpathSearchValue(root, XPATH_PR_CATEGORY);
			List<String> categoryKeys = DirModelHelper.getCategoryKeyList(categoryKeyStr);
			prDirObject.setAttributeValue("srvprvCategoryKey", categoryKeys);
		}
		//XML
		Object xmlData = ProvDSUtil.getXMLDataFromElement(root);
		prDirObject.setAttributeValue("XmlData", xmlData);

		//Set new Entitlement Reference (from root)
		String entitlementRef = DOMHelper.xpathSearchValue(root, "/prov-resource/entitlement-ref");
		if(entitlementRef != null && entitlementRef.length() > 0)
		{
			// The resource stores the entitlement reference in dot form, the same form the
			// matching check compares against.
			entitlementRef = DSUtil.convertDN(entitlementRef, "ldap",
					"dot", DNConverter.DCLIENT_LDAP_DELIM);
			prDirObject.setAttributeValue("srvprvEntitlementRef", entitlementRef);
		}
		//return collection
		objects = new HashMap<String, List<IProvDirObject>>();
		List<IProvDirObject> list = new ArrayList<IProvDirObject>();
		list.add(prDirObject);
		// The map always holds exactly one resource, under the "srvprvResourceDefs" key.
		objects.put("srvprvResourceDefs", list);
		return objects;
	}
	
	/**
	 * 
	 * @param provPRDObject - digest object for PRD
	 * @param dirPRDObject
	 * @param lsPRName - prov resource pofe name
	 * @return True - if the exiting PR correctly points back to the PR Definition. 
	 * Also, if the PRD is detached from DS or entitlement has not been defined
	 * False if it should create the target PR.
	 * 
	 */
	private boolean doesProvResEntitlementMatch(IProvObject provPRDObject, 
			IProvDirObject dirPRDObject, String lsPRName)
	{
		// True means "do not create a new resource". That is why every early exit that cannot
		// verify anything keeps this default.
		boolean lbResult = true;	//default, no error
		
		//Get the entitlement ref of the prd
		String lsPRDEntRef = (String)dirPRDObject.getAttributeValue("srvprvEntitlementRef");
		//Any error, return default true
		if(lsPRDEntRef == null)
			return lbResult;
		lsPRDEntRef = DSUtil.convertDN(lsPRDEntRef, "ldap",
						"dot", DNConverter.DCLIENT_LDAP_DELIM);
		if(provPRDObject instanceof IDigestObject)
		{
			IDigestObject digestObj = (IDigestObject)provPRDObject;
			try {
				IPath path = digestObj.getResourcePath();
				String guid = digestObj.getAppGuid(); 

				String projName = ProvIntegrationUtil.getProjectName(path);
				Application app = (Application)ProvIntegrationUtil.getModelItemFromGuid(projName, guid);
				
				IDirectoryAccessProvider provider = (IDirectoryAccessProvider)ProvAccessLayer.getProvAccessLayer().
					getServiceProvider("com.novell.prov.dirservices.directoryaccess.DirectoryAccessProvider", guid, projName);
				//If it is detached from DS, return default
				if(!provider.canConnectToDirectory(500))
					return lbResult;
				
				//DS Access
				DSAccess dsAccess = ProvDSUtil.getItemDSAccess(app, true );
				//If DS Access is null, return default
				if(dsAccess == null)
					return lbResult;
				
				String prdDN = ProvUtil.getDn(digestObj.getParent());
				// The resource DN is built beside the definition's parent container. Example:
				// parent "RequestDefs.AppConfig.UA" with name "X_PROVRES_" gives
				// "X_PROVRES_.ResourceDefs.AppConfig.UA". A parent DN without a dot makes
				// substring(-1) throw; the outer catch then keeps the default true.
				int liIndex = prdDN.indexOf('.');
				//Get the PR dn
				String prDN = lsPRName+".ResourceDefs" + prdDN.substring(liIndex);
				ObjectEntry prOE = null;
				//Get the PR from the prDN. If not found, set the result to false to create the PR
				try{
					prOE = DSUtil.getOEFromDN(dsAccess, prDN);
				}
				catch(Exception e)
				{
					// Only a failed lookup forces creation. A lookup that returns null without
					// throwing leaves the result true.
					lbResult = false;
				}
				if(prOE != null)
				{
					//Compare Entitlement 
					NDSObjectAttribute lAttrib = DSUtil.getNDSObjectAttribute(prOE, "srvprvEntitlementRef");
					Enumeration lEnum = lAttrib.getValueComponents();
					ValueComponent lVal = null;
					// With several values, the last value component is the one compared.
					while(lEnum != null && lEnum.hasMoreElements())
					{
						lVal = (ValueComponent)lEnum.nextElement();
					}
						
					String lsPREntRef = lVal.toString();
					
					if(!lsPRDEntRef.equals(lsPREntRef))
					{
						lbResult = false;
					}
					//Compare attributes
					if(lbResult)
					{
						lbResult = comparePRtoPRDValues(prOE);
					}
				}
			} 
			catch (SPIException e1) {
				e1.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return lbResult;
	}
	
	/**
	 * Compare values of the XML Data attr of PR and root of PRD
	 * 
	 * @param aPrOE Provision Resource from Directory
	 * @return - true - if values match. 
	 * false if they don't
	 * 
	 */
	private boolean comparePRtoPRDValues(ObjectEntry aPrOE)
	{
		// Checks run in order and stop at the first mismatch. Any exception, such as a missing
		// attribute value, leaves the result at its last value: true unless an earlier comparison
		// had already failed.
		boolean lbResult = true;	//default, no error
		
		try{
		NDSObjectAttribute lAttrib = DSUtil.getNDSObjectAttribute(aPrOE, "XmlData");
		Enumeration lEnum = lAttrib.getValueComponents();
		ValueComponent lVal = null;
		while(lEnum != null && lEnum.hasMoreElements())
		{
			lVal = (ValueComponent)lEnum.nextElement();
		}
		
		// Get the Provisioning Resource Doc
		StreamValue lStreamVal = (StreamValue)lVal;
		InputStream lInStream = lStreamVal.getValue();
		Document lPRDoc = DOMHelper.createDocument(lInStream);
		Element lPRRoot = lPRDoc.getDocumentElement();
		
		/**
		 * Check provision-activity category
		 * /prov-resource/@category and /prov-req-defn/process/provision-activity[@category="entitlement"]/@category
		 * /prov-resource/@prov-category and /prov-req-defn/@prov-category
		 * /prov-resource/@prov-recipient-class and /prov-req-defn/process/provision-activity[@category="entitlement"]/@entity-type
		 * /prov-req-defn/process/data-items[@activity-id="baadd407-8a3e-4a61-8bfa-03bfc3138625"]/*[@name="DirXML-Entitlement-Parameter"] and /prov-resource/entitlement-param/value
		 * 
		 */
		Element lProvElem = (Element)DOMHelper.xpathSearch(m_root,
				"/prov-req-defn/process/provision-activity[@category=\"entitlement\"]");
			
		if(lProvElem != null)
		{
			// /prov-resource/@category  /prov-req-defn/process/provision-activity[@category="entitlement"]/@category
			String lsPRDVal    = DOMHelper.xpathSearchValue(lProvElem, "@category");
			// The definition's @category is compared with the resource's @prov-type attribute.
			String lsPRVal = DOMHelper.xpathSearchValue(lPRRoot, "/prov-resource/@prov-type");
			lbResult = lsPRDVal.equals(lsPRVal);
		
			// /prov-resource/@prov-recipient-class  /prov-req-defn/process/provision-activity[@category="entitlement"]/@entity-type
			if(lbResult)
			{
				lsPRDVal    = DOMHelper.xpathSearchValue(lProvElem, "@entity-type");
				lsPRVal = DOMHelper.xpathSearchValue(lPRRoot, "/prov-resource/@prov-recipient-class");
				lbResult = lsPRDVal.equals(lsPRVal);
			}
			
			// /prov-resource/@prov-category  /prov-req-defn/@prov-category
			if(lbResult)
			{
				lsPRDVal    = DOMHelper.xpathSearchValue(m_root, "/prov-req-defn/@prov-category");
				lsPRVal = DOMHelper.xpathSearchValue(lPRRoot, "/prov-resource/@prov-category");
				lbResult = lsPRDVal.equals(lsPRVal);
			}
			
			if(lbResult)
			{
				// stolen from above
				String lsId = DOMHelper.xpathSearchValue(lProvElem, "@activity-id");
				Element lDataItems = (Element)DOMHelper.xpathSearch(m_root,
						"/prov-req-defn/process/data-items[@activity-id=\"" + lsId + "\"]" );
							
				// /prov-req-defn/process/data-items[@activity-id="baadd407-8a3e-4a61-8bfa-03bfc3138625"]/*[@name="DirXML-Entitlement-Parameter"] 
				// and /prov-resource/entitlement-param/value
				if(lDataItems != null)
				{
					lsId = "DirXML-Entitlement-Parameter";
					Element lEnt = (Element)DOMHelper.xpathSearch(lDataItems, "data-item[@name=\"" + lsId + "\"]");
					if(lEnt != null)
					{
						lsPRDVal = DOMHelper.xpathSearchValue(lEnt, "@source");
						// Quotes are stripped from both sides so that 'abc' in the definition
						// matches abc in the resource.
						lsPRDVal = stripQuotes(lsPRDVal);
						lsPRVal = DOMHelper.xpathSearchValue(lPRRoot, "/prov-resource/entitlement-param/single-value");
						lsPRVal = stripQuotes(lsPRVal);
						lbResult = lsPRDVal.equals(lsPRVal);
					}
					if(lbResult)
					{
						lsId = "DirXML-Entitlement-MultiValueAllowed";
						lEnt = (Element)DOMHelper.xpathSearch(lDataItems, "data-item[@name=\"" + lsId + "\"]");
						if(lEnt != null)
						{
							IScriptEngine lScriptEngine = ScriptFactory.createScriptEngine(Locale.getDefault());
							lsPRDVal = DOMHelper.xpathSearchValue(lEnt, "@source");
							lsPRDVal = stripQuotes(lsPRDVal);

							lsPRVal = DOMHelper.xpathSearchValue(lPRRoot, "/prov-resource/entitlement-ref/@multi-valued");
							lsPRVal = stripQuotes(lsPRVal);
							lbResult = lsPRDVal.equals(lsPRVal);
						}
					}
				}
			}
		}
		} catch(Exception e){ /* swallow it and assume def */} 
		
		
		return lbResult;
	}
	
	/**
	 * get rid of duplicate quotes
	 * 
	 * @param asVal - string to strip
	 * @return stripped text
	 */
	private String stripQuotes(String asVal)
	{
		String lsVal = asVal;
		// At most one leading and one trailing quote are removed, and each end is checked on its
		// own. Example: "'abc\"" becomes "abc", and "'" becomes "".
		if(lsVal.startsWith("'") || lsVal.startsWith("\""))
			lsVal = lsVal.substring(1);
		
		if(lsVal.endsWith("'") || lsVal.endsWith("\""))
			lsVal = lsVal.substring(0, lsVal.length() - 1);
		
		return lsVal;
	}
	
	public boolean isSeafangOrGreater()
	{
		boolean lbResult = false;
		IProvMgr lProvMgr = m_provMgr;
		// A null manager gives false. Any version other than exactly "1.3" or "1.4" gives true,
		// including a null version string.
		if(lProvMgr != null)
		{
			String lsVer = lProvMgr.getUserApplicationVersion();
			if( "1.3".equals(lsVer) || "1.4".equals(lsVer) )
				lbResult = false;
			else
				lbResult = true;
		}
		
		return lbResult;
	}
	
	/***
	 * return runtime version of the given IProvMgr
	 */
	public static String getRuntimeVersion(IProvMgr aProvMgr)
	{
		// get the version
		String lsVer = "";
		if (aProvMgr != null)
			lsVer = aProvMgr.getUserApplicationVersion();
		
		// get the runtime version
		String lsRuntimeVer = null;
		// Any unlisted version, and a null manager, falls back to "3.6.1".
		if( "1.3".equals(lsVer) )
			lsRuntimeVer = "3.0.1";
		else if( "1.4".equals(lsVer) )
			lsRuntimeVer = "3.0.1";
		else if("1.5".equals(lsVer))
			lsRuntimeVer = "3.5.0";
		else if("1.6".equals(lsVer))
			lsRuntimeVer = "3.5.1";
		else if("1.7".equals(lsVer))
			lsRuntimeVer = "3.6.0";
		else if("1.8".equals(lsVer))
			lsRuntimeVer = "3.6.1";
		else if("1.9".equals(lsVer))
			lsRuntimeVer = "3.7.0";
		else if("2.0".equals(lsVer))
			lsRuntimeVer = "4.0.0";
		else if("4.5".equals(lsVer))
			lsRuntimeVer = "4.5.0";
		else
			lsRuntimeVer = "3.6.1";
		
		return lsRuntimeVer;
	}

	/**
	 * return ApprovalProcessX_Y_Z.xsd or ApprovalProcess.xsd
	 */
	private String getProcessXSD()
	{
		String lsXsd = "ApprovalProcess";
		if(isSeafangOrGreater())
		{
			// the schema version tracks the runtime version
			// get lsSchemaVersion
			String lsSchemaVersion = getRuntimeVersion(m_provMgr);
			// Only 3.6.0 is remapped for the process schema. Example: "1.7" gives
			// "ApprovalProcess3_5_1.xsd", "1.8" gives "ApprovalProcess3_6_1.xsd", and "2.0" gives
			// "ApprovalProcess4_0_0.xsd".
			if ("3.6.0".equals(lsSchemaVersion))
				lsSchemaVersion = "3.5.1";
			lsXsd += lsSchemaVersion;
		}
		
		// convert 1.3 to 1_3
		lsXsd= lsXsd.replaceAll("\\.", "_") + ".xsd";
		return lsXsd;

	}
	
	/**
	 * return ApprovalRequestX_Y_Z.xsd or ApprovalProcessInitialRequestInfo.xsd
	 */
	private String getRequestXSD()
	{
		String lsXsd = "ApprovalProcessInitialRequestInfo";
		if(isSeafangOrGreater())
		{
			String lsSchemaVersion = getRuntimeVersion(m_provMgr);
			// runtime versions 3.6.1 and 3.6.0 use the 3.5.1 schema
			if ("3.6.1".equals(lsSchemaVersion) ||
					"3.6.0".equals(lsSchemaVersion))
				lsSchemaVersion = "3.5.1";
			// Example: "1.8" maps to runtime "3.6.1", which gives "ApprovalRequest3_5_1.xsd".
			// Versions "1.3" and "1.4" keep "ApprovalProcessInitialRequestInfo.xsd".
			lsXsd = "ApprovalRequest" + lsSchemaVersion;
		}
		
		// convert 1.3 to 1_3
		lsXsd= lsXsd.replaceAll("\\.", "_") + ".xsd";
		return lsXsd;		

	}
}
