/*
 * Provides a multi-page editor for a provision request definition XML document, whose root element
 * m_root is set in createPages before any page is built and is then read and written by most
 * methods. The form page is always first, the controls page is added as a tab only when
 * provision-request/form/content exists, and the bindings page comes last. Tabs other than the
 * form page stay unreachable until that page reports itself bound. Changing the target resource or
 * workflow goes through TargetAndFlowChangeEdit, which prepares detached XML elements and page
 * rows and swaps them in on do, undo and redo. On save the target and flow are written into the
 * directory digest; on open, digest values that differ from the document are applied as an
 * undoable edit.
 */
package com.novell.prov.prdedit;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.InvalidDocumentException;
import com.novell.prov.edit.PTAttribute;
import com.novell.prov.edit.ProvEditor;
import com.novell.prov.edit.ProveditPlugin;
import com.novell.prov.edit.digest.IDirectoryDigest;
import com.novell.prov.pal.util.ProvLocaleUtil;
import com.novell.prov.pal.util.ProvUtil;
import com.novell.prov.ptedit.PTHelper;
import com.novell.prov.wf.WFHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IFileEditorInput;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Editor for provision request forms. The FormEditorPage is the first
 * page. The FormControlsPage only appears for requests with form
 * content, while the FormBindingsPage is always shown.
 */
public class PRDFormEditor extends ProvEditor
{
	/**
	 * The first page; its bound state gates navigation in pageChange, and it is refreshed after
	 * every target or flow change.
	 */
	private FormEditorPage m_formPage;
	/**
	 * Always constructed, even when it gets no tab, because TargetAndFlowChangeEdit reads and
	 * replaces its rows unconditionally and would otherwise hit a null page.
	 */
	private FormControlsPage m_controlsPage;
	private FormBindingsPage m_bindingsPage;
	/**
	 * Document element of the loaded model; it is null until createPages has loaded the document,
	 * so the XPath lookups below depend on that call.
	 */
	private Element m_root;
	/**
	 * Index returned by addPage for the form page; pageChange and createPages force the editor
	 * back to it.
	 */
	private int m_formPageIndex;
	/**
	 * Set by activate and cleared by deactivate.
	 */
	private boolean m_active = false;
	
	/**
	 * This method initializes the Form Editor Page.
	 * 
	 * @throws InvalidDocumentException 
	 */
	private void createFormPage() throws InvalidDocumentException
	{
		m_formPage = new FormEditorPage(getContainer(), SWT.NONE, this, 0);
		// The index is kept because the controls page may be absent, so later page positions
		// cannot be assumed.
		m_formPageIndex = this.addPage(m_formPage);
		setPageText(m_formPageIndex, PRDEditRsrc.prdform_tabtitle);
	}

	
	/**
	 * This method initializes the FormControlsPage and adds it only
	 * when the request has form content.
	 * 
	 * @throws InvalidDocumentException 
	 */
	private void createFormControlsPage() throws InvalidDocumentException
	{
		// The page object is created before the content check so that m_controlsPage is never null
		// for the undoable edit.
		m_controlsPage = new FormControlsPage(getContainer(), SWT.NONE, this, 1);
		Node content = DOMHelper.xpathSearch(
				m_root, "provision-request/form/content");
		// A request definition without form content gets no controls tab.
		if (content != null)
		{
			int pageNbr = addPage(m_controlsPage);
			setPageText(pageNbr, PRDEditRsrc.prdcontrols_tabtitle);
		}
	}

	
	/**
	 * This method initializes the Form Bindings Page.
	 * 
	 * @throws InvalidDocumentException 
	 */
	private void createFormBindingsPage() throws InvalidDocumentException
	{
		// The index passed is the current page count: 1 when the controls page was skipped, 2 when
		// it was added.
		m_bindingsPage = new FormBindingsPage(getContainer(), SWT.NONE, this, getPageCount());
		int pageNbr = addPage(m_bindingsPage);
		setPageText(pageNbr, PRDEditRsrc.prdbindings_tabtitle);
	}

	
	/**
	 * Delegates to the form page, so this must not be called before createFormPage has run.
	 */
	boolean isBound() 
	{
		return m_formPage.isBound();
	}
	
	
	@Override
	protected void pageChange(int newPageIndex)
	{
		super.pageChange(newPageIndex);
		// The base switch happens first and is then reversed. For example, while unbound, clicking
		// the bindings tab immediately reactivates the form page.
		if (!isBound() && newPageIndex != m_formPageIndex)
		{	// Do not allow changing to pages other than Form Editor one
			this.setActivePage(m_formPageIndex);
		}
	}
	
	/**
	 * This method initializes the pages of the PRD Editor.
	 */
	protected void createPages() 
	{
		// Assumes the editor input is file-backed; the cast fails for any other kind of input.
		IFile file = ((IFileEditorInput)getEditorInput().getPersistable()).getFile();
		// A file that does not exist yields an editor with no pages.
		if (file.exists())
		{
			try
			{
				// The order matters: the model must be loaded before m_root is read, the pages use
				// m_root, and synchronization comes last.
				loadDocument();
				m_root = getModel().getDocumentElement();
				setProvPartName(file);
				createFormPage();
				createFormControlsPage();
				createFormBindingsPage();
				// Must follow page creation, because the edit it may create reads and replaces the
				// rows of both the bindings and controls pages.
				synchronizeWithDigest();
				// When unbound, the form page is activated explicitly so the navigation rule in
				// pageChange holds from the start.
				if (isBound()) 
				{
					this.setActivePage(0);
				}
				else 
				{
					this.setActivePage(m_formPageIndex);
				}
				this.setFocus();
			}
			catch(Exception e)
			{
				// Any setup failure is only printed, which can leave the editor with some pages
				// missing.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String getProvSystemType()
	{
		// Request type key; the edit below passes the sibling keys srvprvResource and
		// srvprvWorkflow to the digest's getFile.
		return "srvprvRequest";
	}
	
	@Override
	protected String getIdentifier()
	{
		// Reads the prov-id attribute of the root element.
		Node idNode = DOMHelper.xpathSearch(m_root, "@prov-id");
		// Requires the root to carry a prov-id attribute; null while the document is not loaded.
		return idNode == null ? null : idNode.getNodeValue();
	}
	
	@Override
	public Map<String, String> getDisplayNames()
	{
		// Produces a single-entry map keyed by the designer locale; no other language is
		// represented.
		String name = DOMHelper.xpathSearchValue(m_root, "display-name");
		Map<String, String> displayNames = new HashMap<String, String>();
		displayNames.put(ProvLocaleUtil.getDesignerLocale(), name);
		return displayNames;
	}

	@Override
	protected Map<String, String> getDescriptions()
	{
		// Produces a single-entry map keyed by the designer locale, like getDisplayNames.
		String desc = DOMHelper.xpathSearchValue(m_root, "description");
		Map<String, String> descriptions = new HashMap<String, String>();
		descriptions.put(
				ProvLocaleUtil.getDesignerLocale(), desc);
		return descriptions;
	}
	
	@Override
	protected String getCategoryKeys() 
	{
		// Returns the raw attribute string, or null when the root has no prov-category attribute.
		Node catsNode = DOMHelper.xpathSearch(m_root, "@prov-category");
		if (catsNode == null) return null;
		return catsNode.getNodeValue();
	}
	
	/**
	 * We override the doSave() method in order to
	 * set the flow and target in the digest.
	 */
	@Override
	public void doSave(IProgressMonitor monitor)
	{
		// The digest is updated only after the base save has run.
		super.doSave(monitor);
		sendValuesToDigest();
	}


	private void sendValuesToDigest() 
	{
		// Each value stays null when its element is missing, and it is passed to the digest as
		// null.
		String target = null;
		String flow = null;
		Node node = DOMHelper.xpathSearch(m_root, "prov-resource-ref");
		if (node != null)
			target = DOMHelper.getText(node);
		node = DOMHelper.xpathSearch(m_root, "workflow-ref");
		if (node != null)
			flow = DOMHelper.getText(node);
		// The prov-id value is the key under which the digest stores this request's flow and
		// target.
		node = DOMHelper.xpathSearch(m_root, "@prov-id");
		String request = DOMHelper.getText(node);
		this.getDigest().setFlowForRequest(request, flow);
		this.getDigest().setTargetForRequest(request, target);
	}


	/**
	 * This is used to synchronize the stored digest with this editor.  
	 * It is called when the editor is first opened.
	 * 
	 * The result is that if the file's flow or target have
	 * changed outside of this editor, we make it local so that it can
	 * be undone.
	 */
	private void synchronizeWithDigest() 
	{
		String target = null;
		String flow = null;
		Node node = DOMHelper.xpathSearch(m_root, "prov-resource-ref");
		if (node != null)
			target = DOMHelper.getText(node);
		node = DOMHelper.xpathSearch(m_root, "workflow-ref");
		if (node != null)
			flow = DOMHelper.getText(node);
		node = DOMHelper.xpathSearch(m_root, "@prov-id");
		String request = DOMHelper.getText(node);
		
		// Digest values are looked up under the same prov-id key that sendValuesToDigest writes.
		String digestTarget = this.getDigest().getTargetForRequest(request); 
		String digestFlow = this.getDigest().getFlowForRequest(request);
		
		// stringEquals treats null and "" as equal. For example, a null digest flow and an empty
		// workflow-ref do not trigger an edit.
		if (!stringEquals(digestFlow, flow) || !stringEquals(digestTarget, target))
		{	// The file has been changed since it was saved last
			// The edit writes the digest's target and flow into the document and pages as it is
			// constructed, and is kept for undo unless it could not be built.
			TargetAndFlowChangeEdit edit = new TargetAndFlowChangeEdit(digestTarget, digestFlow);
			// canUndo is false when the constructor caught an exception and killed the edit, so
			// only edits that were applied are recorded.
			if (edit.canUndo())
				addEdit(edit);
		}
		
		// If this file is marked as a new form, clear the marker
		// and save it again.
		node = DOMHelper.xpathSearch(m_root, "/prov-req-defn");
		// The absolute path checks the document's top element, whatever m_root is.
		if (node != null)
		{
			Element el = (Element)node;
			if (el.hasAttribute("new-form"))
			{
				el.removeAttribute("new-form");
				// Calls the overridden doSave with a null monitor, so the digest is also rewritten
				// with the values just synchronized.
				doSave(null);
			}
		}
	}

	
	/**
	 * Null-tolerant equality: null is treated as the empty string before comparing.
	 */
	private boolean stringEquals(String s1, String s2) 
	{
		if (s1 == null) s1 = "";
		if (s2 == null) s2 = "";
		return s2.equals(s1);
	}


	/**
	 * This method is called when the file name may have changed,
	 * and we need to set the request ID (@prov-id) to match the
	 * name of this file.
	 */
	@Override
	protected void updateIdentifier()
	{
		// Sets prov-id to the file's name, including its extension, then refreshes the form page.
		Node n = DOMHelper.xpathSearch(m_root, "@prov-id");
		IFile file = ((IFileEditorInput)getEditorInput().getPersistable()).getFile();
		DOMHelper.setText(n, file.getName());
		m_formPage.updateForNewTargetOrFlow();
	}

	
	/**
	 * Sets the target and flow of this activity.
	 * Either or both may be null.
	 */
	public void setTargetAndFlow(String newTarget, String newFlow)
	{
		// The edit applies itself while being constructed; it is registered for undo only if
		// construction succeeded.
		TargetAndFlowChangeEdit edit = new TargetAndFlowChangeEdit(newTarget, newFlow);
		if (edit.canUndo())
			addEdit(edit);
	}
	
	/**
	 * UndoableEdit for changing the flow or target elements
	 * of a provision request definition.
	 */
	private class TargetAndFlowChangeEdit extends
			AbstractUndoableEdit implements IPRDConstants {
		
		private static final long serialVersionUID = 3257285833659857208L;
		/**
		 * The m_new fields hold elements built and then detached in collectUndoableData; doEdit
		 * attaches them on do and redo.
		 */
		private String m_newTarget;
		private String m_newFlow;
		private String m_newCategories;
		private ArrayList<Element> m_newDataItems=new ArrayList<Element>();
		private ArrayList<Element> m_newProvActivities=new ArrayList<Element>();
		private ArrayList<Element> m_newFieldElements=new ArrayList<Element>();
		private ArrayList<Element> m_newFieldBindingElements=new ArrayList<Element>();
		/**
		 * Starts empty. The constructor's first doEdit installs this empty list, and the rows the
		 * pages rebuild afterwards replace it.
		 */
		private ArrayList<TextOrLabelRow> m_newBindingsRows = new ArrayList<TextOrLabelRow>();
		private ArrayList<TextOrBreakRow> m_newControlsRows = new ArrayList<TextOrBreakRow>();
		
		/**
		 * The m_old fields snapshot the document and pages before the change; doEdit reattaches
		 * them on undo.
		 */
		private String m_oldTarget;
		private String m_oldFlow;
		private String m_oldCategories;
		private ArrayList<Element> m_oldDataItems=new ArrayList<Element>();
		private ArrayList<Element> m_oldProvActivities=new ArrayList<Element>();
		private ArrayList<Element> m_oldFieldElements=new ArrayList<Element>();
		private ArrayList<Element> m_oldFieldBindingElements=new ArrayList<Element>();
		/**
		 * Captured by reference from the pages in collectUndoableData, so these lists are not
		 * copies.
		 */
		private ArrayList<TextOrLabelRow> m_oldBindingsRows;
		private ArrayList<TextOrBreakRow> m_oldControlsRows;
		/**
		 * Counter for designer ids pt1, pt2 and so on. Related-entity items use it first, so two
		 * related attributes take pt1 and pt2 and the first custom attribute takes pt3.
		 */
		private int m_ptID=1;
		
		public TargetAndFlowChangeEdit(String newTarget, String newFlow)
		{
			m_newTarget = newTarget;
			m_newFlow = newFlow;
			try 
			{
				// First the old state is snapshotted and the new elements are prepared, then they
				// are applied, and finally the pages rebuild their rows from the updated DOM.
				collectUndoableData();
				doEdit(false);
				m_bindingsPage.reloadControls();
				m_bindingsPage.layoutRows();
				m_newBindingsRows = m_bindingsPage.getRows();
				m_controlsPage.reloadControls();
				m_controlsPage.layoutRows();
				m_newControlsRows = m_controlsPage.getRows();
			} catch (Exception e) 
			{
				// e.g. a missing resource or workflow file: shown, and the edit cannot be undone
				// or redone, so it is not kept.
				ProveditPlugin.showAndLogException(e, getSite().getShell());
				// Calls super.die rather than the overridden die, so canUndo turns false without
				// disposing rows.
				super.die();
			}
		}
		
		@Override
		public void die()
		{
			// When the edit is discarded it disposes the bindings rows it created; old rows and
			// controls rows are not touched.
			super.die();
			if (m_newBindingsRows != null)
			{
				for (int i = 0; i < m_newBindingsRows.size(); i++)
				{
					m_newBindingsRows.get(i).dispose();
				}
			}
		}
		
		private void collectUndoableData() throws Exception
		{
			// Collect the rows of the two pages
			m_oldBindingsRows = m_bindingsPage.getRows();
			m_oldControlsRows = m_controlsPage.getRows();
			
			// A missing element leaves the matching old value null, and on undo doEdit writes it
			// back as empty text.
			Node node = DOMHelper.xpathSearch(m_root, "prov-resource-ref");
			if (node != null)
				m_oldTarget = DOMHelper.getText(node);
			node = DOMHelper.xpathSearch(m_root, "workflow-ref");
			if (node != null)
				m_oldFlow = DOMHelper.getText(node);
			node =  DOMHelper.xpathSearch(m_root, "@prov-category");
			if (node != null)
				m_oldCategories =  DOMHelper.getText(node);	
			
			// Collect all existing data binding elements.
			Element xmlData = (Element)DOMHelper.xpathSearch(m_root, "xml-data/resource-data-binding");
			// Walked from last to first, so the list holds the data-items in reverse document
			// order.
			List<Element> bindingChildren = DOMHelper.getChildren(xmlData);
			for (int i = bindingChildren.size()-1; i >= 0; i--) 
			{
				Element el = bindingChildren.get(i);
				if (el.getTagName().equals("data-items"))
					m_oldDataItems.add(el);
			}
			// The same resource-data-binding parent is searched again, this time for
			// provision-activity children.
			Element targetDataBinding = (Element) DOMHelper.xpathSearch(m_root,"xml-data/resource-data-binding");
			List<Element> children = DOMHelper.getChildren(targetDataBinding);
			for (int i = children.size()-1; i >= 0; i--) 
			{
				Element el = children.get(i);
				if (el.getTagName().equals("provision-activity"))
					m_oldProvActivities.add(el);
			}
			Element requestForm = (Element) DOMHelper.xpathSearch(
					m_root, "provision-request/form/content");
			if (requestForm != null)
			{
				// Collect the old field and the binding items.
				List<Element> fields = DOMHelper.getChildren(requestForm);	
				for (int i = 0; i < fields.size(); i++) 
				{
					Element el = fields.get(i);
					// Only generated fields, whose designer-id starts with pt, are snapshotted;
					// static fields such as title are left in place.
					if (el.getTagName().equals("field") && el.getAttribute("designer-id").startsWith("pt"))
					{
						m_oldFieldElements.add(el);
						// Collect the matching data item element
						Element dataItem = (Element)DOMHelper.xpathSearch(
								m_root,
								MessageFormat.format("provision-request/request-data-items/data-item[@designer-id=\"{0}\"]", 
										el.getAttribute("designer-id")));
						// Each request data item is paired with its field by designer-id, at the
						// same list index.
						m_oldFieldBindingElements.add(dataItem);
					}
				}
			}

			IDirectoryDigest digest = getDigest();			
			// With no new target, the new categories stay null and no new activities or fields are
			// built, so the edit only removes the generated ones.
			if (m_newTarget != null)
			{
				// The resource file is looked up in the digest; the helper supplies categories,
				// attributes and entity classes.
				PTHelper ptHelper = PTHelper.getHelper(
						digest.getFile("srvprvResource", m_newTarget));
				m_newCategories = ptHelper.getCategoryString();
				
				// Build the new bindings and controls for the resource
				if (ptHelper.isEntitlement())
					createEntitlementDataItems(ptHelper, xmlData);
				else
				{	
					// Related entities are built before custom attributes, and this order decides
					// which pt numbers each one gets.
					createRelatedEntityDataItems(ptHelper, xmlData);
					createCustomDataItems(ptHelper, xmlData);
				}
			}
			if (m_newFlow != null)
			{
				// The workflow name is converted to the key under which the digest stores the
				// workflow file.
				String mapKey = ProvUtil.RequestMapKey(m_newFlow); 
				// The helper is not kept; an exception from this lookup reaches the constructor's
				// catch and kills the edit.
				WFHelper.getHelper(
						digest.getFile("srvprvWorkflow", mapKey));
			}
		}

		/**
		 * Builds one activity, ent1, with fixed entitlement data items. The elements are added to
		 * the live DOM only so they can be created, then detached into the m_new lists.
		 */
		private void createEntitlementDataItems(PTHelper ptHelper, Element xmlData)
		{
			Element targetDataBinding = (Element) DOMHelper.xpathSearch(
					m_root,
					"xml-data/resource-data-binding");
			Element activity = DOMHelper.addChild(targetDataBinding,
					"provision-activity");
			activity.setAttribute("category", ptHelper.getProvisioningType());
			activity.setAttribute("activity-id", "ent1");
			// Any grant value other than "true" produces a revoke operation.
			if (DOMHelper.getText(DOMHelper.xpathSearch(
					m_root, "@grant")).equals("true"))
				activity.setAttribute("operation", "grant");
			else
				// Revoke
				activity.setAttribute("operation", "revoke");
			activity.setAttribute("entity-type", ptHelper.getRecipientClass());
			Element activityDisplayName = DOMHelper.addChild(activity,
					"display-name");
			activityDisplayName.setAttribute("xml:lang", "en");
			String displayName = MessageFormat.format(PRDEditRsrc.prov_activity_for, "ent1");
			DOMHelper.setText(activityDisplayName, displayName);
			Element dataItems = DOMHelper.addChild(xmlData, "data-items");
			dataItems.setAttribute("activity-id", "ent1");
			Element dataItem = DOMHelper.addChild(dataItems, "data-item");
			dataItem.setAttribute("name", "DN");
			dataItem.setAttribute("data-type", "string");
			dataItem.setAttribute("source", "$recipient");
			dataItem = DOMHelper.addChild(dataItems, "data-item");
			dataItem.setAttribute("name", "DirXML-Entitlement-DN");
			dataItem.setAttribute("data-type", "string");
			dataItem.setAttribute("source", ptHelper.getEntitlementRef());
			dataItem = DOMHelper.addChild(dataItems, "data-item");
			dataItem.setAttribute("name", "DirXML-Entitlement-Action");
			dataItem.setAttribute("data-type", "string");
			dataItem.setAttribute("source", "'1'");
			// Check to see if this entitlement has a parameter
			// attribute.
			String entitlementParam = ptHelper.getEntitlementParameter();
			if (entitlementParam != null) {
				dataItem = DOMHelper.addChild(dataItems, "data-item");
				dataItem.setAttribute("name", "DirXML-Entitlement-Parameter");
				dataItem.setAttribute("data-type", "string");
				// The parameter is wrapped as a quoted literal; for example, abc becomes the
				// source 'abc'.
				dataItem.setAttribute("source", "'" + entitlementParam + "'");
			}
			dataItem = DOMHelper.addChild(dataItems, "data-item");
			dataItem.setAttribute("name", "DirXML-Entitlement-MultiValueAllowed");
			dataItem.setAttribute("data-type", "boolean");
			// The boolean is also quoted; for example, a multi-valued entitlement gives 'true'.
			dataItem.setAttribute("source",
					"'" + ptHelper.isEntitlementMultiValued() + "'");
			m_newProvActivities.add(activity);
			m_newDataItems.add(dataItems);

			
			// If the request has a form, add a field and its data item.
			Element field = null;
			Element formDataItem = null;
			Element requestForm = (Element) DOMHelper.xpathSearch(
					m_root, "provision-request/form/content");
			if (requestForm != null)
			{
				// Add a new field and data item.
				field = DOMHelper.addChild(requestForm, "field");
				// This field always gets pt1 and does not use or advance m_ptID.
				field.setAttribute("designer-id", "pt1");
				field.setAttribute("name", "DirXML-Entitlement-Parameter");
				field.setAttribute("data-type", "string");
				Element control = DOMHelper.addChild(field, "control");
				control.setAttribute("control-type", "Text");
				control.setAttribute("visible", "true");
				control.setAttribute("editable", "true");
				control.setAttribute("required", "true");
				Element displayLabel = DOMHelper.addChild(field, "display-label");
				// The label language comes from the JVM default locale, while activity display
				// names use en.
				DOMHelper.setAttributeValue(displayLabel, "xml:lang", Locale.getDefault().getLanguage());
				DOMHelper.setText(displayLabel, "DirXML-Entitlement-Parameter");
				m_newFieldElements.add(field);
				
				Element requestDataItems = (Element)DOMHelper.xpathSearch(
					m_root, "provision-request/request-data-items");
				formDataItem = DOMHelper.addChild(requestDataItems, "data-item");
				formDataItem.setAttribute("designer-id", "pt1");
				formDataItem.setAttribute("name", "DirXML-Entitlement-Parameter");
				formDataItem.setAttribute("target", "xpath:flow-data/DirXML-Entitlement-Parameter");
				formDataItem.setAttribute("data-type", "string");
				m_newFieldBindingElements.add(formDataItem);
			}
			// Detaching leaves the document unchanged until doEdit attaches the stored elements.
			DOMHelper.remove(activity);
			DOMHelper.remove(dataItems);
			if (requestForm != null)
			{
				DOMHelper.remove(formDataItem);
				DOMHelper.remove(field);
			}
		}
		
		/**
		 * Creates one activity per resource attribute, with ids ptAtt0, ptAtt1 and so on, each
		 * with one data item, plus a form field when the request has form content.
		 */
		private void createCustomDataItems(PTHelper ptHelper, Element xmlData) 
		{
			String[] atts = ptHelper.getAttributeNames();
			for (int i = 0; i < atts.length; ++i) 
			{
				Element targetDataBinding = (Element) DOMHelper.xpathSearch(
						m_root, "xml-data/resource-data-binding");
				Element activity = DOMHelper.addChild(targetDataBinding,
						"provision-activity");
				activity.setAttribute("activity-id", "ptAtt" + i);
				String entityType = ptHelper.getRecipientClass();
				activity.setAttribute("entity-type", entityType);
				activity.setAttribute("category", ptHelper.getProvisioningType());
				
				if (DOMHelper.getText(DOMHelper.xpathSearch(
						m_root, "@grant")).equals("true"))
					activity.setAttribute("operation", "grant");
				else
					activity.setAttribute("operation", "revoke");
				Element activityDisplayName = DOMHelper.addChild(activity,
						"display-name");
				activityDisplayName.setAttribute("xml:lang", "en");
				String displayName = MessageFormat.format(PRDEditRsrc.prov_activity_for, "ptAtt" + i);
				DOMHelper.setText(activityDisplayName, displayName);
				Element dataItems = DOMHelper.addChild(xmlData, "data-items");
				dataItems.setAttribute("activity-id", "ptAtt" + i);
				PTAttribute attStruct = ptHelper.getAttributeStruct(atts[i], entityType);
				Element dataItem = DOMHelper.addChild(dataItems, "data-item");
				String name = atts[i];
				// For example, "Cost Center" becomes cost_center. This form is used for the
				// flow-data paths and field names, while the data item keeps the original name.
				name = name.toLowerCase().replace(' ', '_');
				dataItem.setAttribute("name", atts[i]);
				String dataType = attStruct.getType();
				dataItem.setAttribute("data-type", dataType);
				dataItem.setAttribute("source", "xpath:flow-data/" + name);
				// Multi-valued attributes become multi-value-list when all values must be
				// replaced, and multi-value-listitem otherwise.
				String targetType = "singlevalue";
				if (attStruct.isMultiValued()) {
					boolean replaceAllValues = ptHelper.mustReplaceAllValuesFromPTAttribute(atts[i]);
					targetType = replaceAllValues ? "multi-value-list" : "multi-value-listitem";
				}
				dataItem.setAttribute("target-type", targetType);
				m_newProvActivities.add(activity);
				m_newDataItems.add(dataItems);
				
				Element field = null;
				Element requestForm = (Element) DOMHelper.xpathSearch(m_root, "provision-request/form/content");
				if (requestForm != null)
				{
					field = DOMHelper.addChild(requestForm, "field");
					field.setAttribute("designer-id", "pt" + m_ptID);
					field.setAttribute("name", name);
					field.setAttribute("data-type", dataType);
					Element control = DOMHelper.addChild(field, "control");
					control.setAttribute("visible", "true");
					control.setAttribute("editable", "true");
					control.setAttribute("required", "true");
					control.setAttribute("control-type", setupControlTypeFromDataType(dataType, control));
					Element displayLabel = DOMHelper.addChild(field, "display-label");
					DOMHelper.setAttributeValue(displayLabel, "xml:lang", Locale.getDefault().getLanguage());
					DOMHelper.setText(displayLabel, attStruct.toString());
					m_newFieldElements.add(field);
				}
				
				// Unlike the entitlement case, the request data item is created even when there is
				// no form.
				Element requestDataItems = (Element)DOMHelper.xpathSearch(
					m_root, "provision-request/request-data-items");
				Element formDataItem = DOMHelper.addChild(requestDataItems, "data-item");
				formDataItem.setAttribute("designer-id", "pt" + m_ptID);
				formDataItem.setAttribute("name", name);
				formDataItem.setAttribute("data-type", dataType);
				formDataItem.setAttribute("target", "xpath:flow-data/" + name);
				m_newFieldBindingElements.add(formDataItem);
				
				// Advanced once per attribute, so field and data item share the same designer id.
				m_ptID++;
				// All elements built in this iteration are detached again before the next one.
				DOMHelper.remove(activity);
				DOMHelper.remove(dataItems);
				DOMHelper.remove(formDataItem);
				if (requestForm != null)
					DOMHelper.remove(field);
			}
		}

		/**
		 * Creates one activity per related entity class, relEnt0, relEnt1 and so on, with a data
		 * item, form field and request data item for each of that class's attributes.
		 */
		private void createRelatedEntityDataItems(PTHelper ptHelper,
				Element xmlData) 
		{
			String[] relClasses = ptHelper.getRelatedItemClassNames();
			// A null class list adds nothing.
			if (relClasses == null)
				return;
			
			for (int i = 0; i < relClasses.length; ++i) 
			{
				Element targetDataBinding = (Element) DOMHelper.xpathSearch(
						m_root,
						"xml-data/resource-data-binding");
				Element activity = DOMHelper.addChild(targetDataBinding,
						"provision-activity");
				activity.setAttribute("category", ptHelper.getProvisioningType());
				activity.setAttribute("activity-id", "relEnt" + i);
				if (DOMHelper.getText(DOMHelper.xpathSearch(
						m_root, "@grant")).equals("true"))
					activity.setAttribute("operation", "grant");
				else
					// Revoke
					activity.setAttribute("operation", "revoke");
				activity.setAttribute("entity-type", relClasses[i]);
				// The flag from the helper is written as text, for example "true".
				activity.setAttribute("delete-object", "" + ptHelper.getDeleteObjectFromAttribute(relClasses[i]));
				Element activityDisplayName = DOMHelper.addChild(activity,"display-name");
				activityDisplayName.setAttribute("xml:lang", "en");
				String displayName = MessageFormat.format(PRDEditRsrc.prov_activity_for, "relEnt" + i);
				DOMHelper.setText(activityDisplayName, displayName);
				Element dataItems = DOMHelper.addChild(xmlData, "data-items");
				dataItems.setAttribute("activity-id", "relEnt" + i);
				String[] attKeys = ptHelper.getRelatedItemAttributesKeys(relClasses[i]);
				// Labels are indexed in parallel with attKeys, so both arrays must have the same
				// length.
				String[] attLabels = ptHelper.getRelatedItemAttributesLabels(relClasses[i]);
				for (int j = 0; j < attKeys.length; ++j) 
				{
					PTAttribute attStruct = ptHelper.getAttributeStruct(attKeys[j], relClasses[i]); 
					Element dataItem = DOMHelper.addChild(dataItems, "data-item");
					String name = attKeys[j];
					name = name.toLowerCase().replace(' ', '_');						
					dataItem.setAttribute("name", attKeys[j]);
					String dataType = attStruct.getType();
					dataItem.setAttribute("data-type", dataType);
					dataItem.setAttribute("source", "xpath:flow-data/" + name);
					String targetType = "singlevalue";
					if (attStruct.isMultiValued()) {
						boolean replaceAllValues = ptHelper.mustReplaceAllValuesFromPTAttribute(attKeys[j]);
						targetType = replaceAllValues ? "multi-value-list" : "multi-value-listitem";
					}
					dataItem.setAttribute("target-type", targetType);
					
					// If the request has a form, add a field for
					// this attribute.
					Element field = null;
					Element requestForm = (Element) DOMHelper.xpathSearch(
							m_root, "provision-request/form/content");
					if (requestForm != null)
					{
						// Add a new field and data item.
						field = DOMHelper.addChild(requestForm, "field");
						field.setAttribute("designer-id", "pt" + m_ptID);
						field.setAttribute("name", name);
						field.setAttribute("data-type", dataType);
						Element control = DOMHelper.addChild(field, "control");
						control.setAttribute("visible", "true");
						control.setAttribute("editable", "true");
						control.setAttribute("required", "true");
						control.setAttribute("control-type", setupControlTypeFromDataType(dataType, control));
						Element displayLabel = DOMHelper.addChild(field, "display-label");
						DOMHelper.setAttributeValue(displayLabel, "xml:lang", Locale.getDefault().getLanguage());
						DOMHelper.setText(displayLabel, attLabels[j]);
						m_newFieldElements.add(field);
					}
					
					Element requestDataItems = (Element)DOMHelper.xpathSearch(
						m_root, "provision-request/request-data-items");
					Element formDataItem = DOMHelper.addChild(requestDataItems, "data-item");
					formDataItem.setAttribute("designer-id", "pt" + m_ptID);
					formDataItem.setAttribute("name", name);
					formDataItem.setAttribute("target", "xpath:flow-data/" + name);
					// The request data item is always typed string here, while the field carries
					// the attribute's own type.
					formDataItem.setAttribute("data-type", "string");
					m_newFieldBindingElements.add(formDataItem);
					m_ptID++;
					// Field and request data item are detached per attribute; the data-item
					// element stays inside dataItems, which is detached after the loop.
					DOMHelper.remove(formDataItem);
					if (requestForm != null)
						DOMHelper.remove(field);
				}				

				m_newProvActivities.add(activity);
				m_newDataItems.add(dataItems);

				DOMHelper.remove(activity);
				DOMHelper.remove(dataItems);
			}
		}
		
		@Override
		public String getPresentationName()
		{
			return "TargetAndFlowChangeEdit";
		}
		
		private String setupControlTypeFromDataType(String dataType, Element control)
		{
			// Callers set visible and editable to "true" first, so string gives Text, dn gives
			// DNDisplay, date gives DatePicker, boolean gives TrueFalseRadiobuttons, and any other
			// type gives Text.
			boolean isEditable = "true".equals(control.getAttribute("editable"));
			boolean isVisible = "true".equals(control.getAttribute("visible"));
			if (!isVisible)
				return "Text";
			
			if ("string".equals(dataType))
				return "Text";
			else if ("dn".equals(dataType))
				return isEditable ? "DNDisplay" : "DNLookup";
			else if ("date".equals(dataType))
			{
				return "DatePicker";
			}
			else if ("boolean".equals(dataType))
			{	
				return "TrueFalseRadiobuttons";
			}
			
			return "Text";
		}
		
		/**
		 * Designer ids of built-in fields, which are never removed; the last of them in the form
		 * is where new fields are inserted when no generated field exists.
		 */
		private boolean isStaticControlType(String designerID)
		{
			if (designerID.equals("title") ||
					designerID.equals("instructions") ||
					designerID.equals("initiator") ||
					designerID.equals("recipient"))
				return true;
			else
				return false;
		}
		
		/**
		 * Applies either the old or the new snapshot. It rewrites the references and category,
		 * removes all activities, data-items and generated fields, inserts the chosen elements,
		 * and swaps the page rows.
		 */
		private void doEdit(boolean isUndo) 
		{
			String target, flow, categories;
			ArrayList<Element> provActivities, dataItems, fields, fieldBindings;
			ArrayList<TextOrLabelRow> bindingsRows;
			ArrayList<TextOrBreakRow> controlsRows;
			if (isUndo) 
			{
				target = m_oldTarget;
				flow = m_oldFlow;
				categories = m_oldCategories;
				provActivities = m_oldProvActivities;
				dataItems = m_oldDataItems;
				fields = m_oldFieldElements;
				fieldBindings = m_oldFieldBindingElements;
				bindingsRows = m_oldBindingsRows;
				controlsRows = m_oldControlsRows;
			}
			else 
			{
				target = m_newTarget;
				flow = m_newFlow;
				categories = m_newCategories;
				provActivities = m_newProvActivities;
				dataItems = m_newDataItems;
				fields = m_newFieldElements;
				fieldBindings = m_newFieldBindingElements;
				bindingsRows = m_newBindingsRows;
				controlsRows = m_newControlsRows;
			}
			try 
			{
				// A null value is written as empty text rather than removing the element.
				Node ptNode = DOMHelper.xpathSearch(m_root, "prov-resource-ref");
				if (target != null)
					DOMHelper.setText(ptNode, target);
				else
					DOMHelper.setText(ptNode, "");
				Node wfNode = DOMHelper.xpathSearch(m_root, "workflow-ref");
				if (flow != null)
					DOMHelper.setText(wfNode, flow);
				else
					DOMHelper.setText(wfNode, "");
				// A null category is written as an empty attribute.
				if (categories != null)
					DOMHelper.setAttributeValue(m_root, "prov-category",
							categories);
				else
					DOMHelper.setAttributeValue(m_root, "prov-category", "");
				
				Element xmlData = (Element) DOMHelper.xpathSearch(m_root, "xml-data/resource-data-binding");
				List<Element> bindingChildren = DOMHelper.getChildren(xmlData);
				// Iterates a list taken before any removal, walking backwards, so removals do not
				// disturb the walk.
				for (int i = bindingChildren.size()-1; i >= 0; i--) 
				{
					Element el = bindingChildren.get(i);
					if (el.getTagName().equals("data-items")) 
						DOMHelper.remove(el);
					else if (el.getTagName().equals("provision-activity"))
						DOMHelper.remove(el);
				}

				// First check to see whether there is a form, and
				// remove all the field and corresponding data-item
				// nodes.
				int fieldIndex = -1;
				int staticFieldIndex = -1;
				Element requestForm = (Element) DOMHelper.xpathSearch(
						m_root, "provision-request/form/content");
				if (requestForm != null)
				{
					// This list can include non-element nodes, which the loop skips.
					List<Node> fieldsElements = DOMHelper.getAllChildren(requestForm);
					List<Node> fieldNodes = DOMHelper.getChildList(requestForm);
					for (int i = fieldsElements.size() - 1; i >= 0; i--) 
					{
						if (!(fieldsElements.get(i) instanceof Element))
							continue;
						Element field = (Element)fieldsElements.get(i);
						if (fieldNodes == null)
							fieldNodes = DOMHelper.getChildList(field.getParentNode());
						// Because the walk is backwards, fieldIndex ends at the position of the
						// earliest generated field, the last one visited, as reported by indexOf
						// at that moment.
						if (field.getTagName().equals("field") && field.getAttribute("designer-id").startsWith("pt")) 
						{
							fieldIndex = fieldNodes.indexOf(field);
							// Locate the matching data item, then
							// remove the field and the data item.
							Element dataItem = (Element)DOMHelper.xpathSearch(
									m_root,
									MessageFormat.format("provision-request/request-data-items/data-item[@designer-id=\"{0}\"]", 
											field.getAttribute("designer-id")));
							DOMHelper.remove(field);
							DOMHelper.remove(dataItem);
						}
						else if (field.getTagName().equals("field") &&
								isStaticControlType(field.getAttribute("designer-id")) && staticFieldIndex == -1)
							staticFieldIndex = fieldNodes.indexOf(field);
					}
					if (fieldIndex == -1)
					{	// Insert the new fields after the last static field
						// For example, with title, instructions and initiator and no generated
						// fields, staticFieldIndex is 2 and new fields go from position 3; with
						// neither kind present, they go from 0.
						fieldIndex = staticFieldIndex + 1;
					}
					
					// Finally, add any new fieldElements to the requestForm
					for (int i = 0; i < fields.size(); i++) 
					{
						fieldNodes.add(fieldIndex + i, fields.get(i));
					}
				}
				
				// Add the data items and provisioning activity nodes
				for (int i = 0; i < dataItems.size(); ++i)
					DOMHelper.addChild(xmlData, dataItems.get(i));
				// Activities are appended after the data-items, at the end of
				// resource-data-binding.
				for (int i = 0; i < provActivities.size(); ++i)
					DOMHelper.addChild(xmlData, provActivities.get(i));
				
				// Add data items to request elements.  Note
				// that we don't worry here about placing the
				// data items in a particular order since they
				// are not rendered in the designer in any way.
				Element requestDataItems = (Element)DOMHelper.xpathSearch(
					m_root, "provision-request/request-data-items");
				// Request data items are appended to request-data-items in list order.
				for (int i = 0; i < fieldBindings.size(); ++i)
					DOMHelper.addChild(requestDataItems, fieldBindings.get(i));
				
				// The current rows are hidden before the selected set is installed and shown, so
				// only one set of rows is visible at a time.
				for (int i = 0; i < m_bindingsPage.getRows().size(); i++)
					m_bindingsPage.getRows().get(i).setVisible(false);
				m_bindingsPage.setRows(bindingsRows);
				for (int i = 0; i < bindingsRows.size(); i++)
					bindingsRows.get(i).setVisible(true);
				
				for (int i = 0; i < m_controlsPage.getRows().size(); i++)
					m_controlsPage.getRows().get(i).setVisible(false);
				m_controlsPage.setRows(controlsRows);
				for (int i = 0; i < controlsRows.size(); i++)
					controlsRows.get(i).setVisible(true);
				// The rows are set again and laid out on both pages after the visibility changes.
				m_bindingsPage.setRows(bindingsRows);
				m_bindingsPage.layoutRows();
				m_controlsPage.setRows(controlsRows);
				m_controlsPage.layoutRows();
				// The form page is refreshed to reflect the new target or flow.
				m_formPage.updateForNewTargetOrFlow();
				
			} catch (Exception e) 
			{
				// Failures are only printed, while the undo state has already moved.
				e.printStackTrace();
			}				
		}
		
		@Override
		public void undo() throws CannotUndoException 
		{
			// super.undo throws CannotUndoException when the edit cannot be undone, so doEdit runs
			// only after that check passes.
			super.undo();
			doEdit(true);
		}
		
		@Override
		public void redo() throws CannotUndoException 
		{
			// super.redo performs the same check before the new state is reapplied.
			super.redo();
			doEdit(false);
		}
	}
	
	
	/**
	 * Called when the editor is activated; marks the editor as active.
	 */
	@Override
	public void activate() 
	{
		// Only sets the active flag.
		m_active = true;
	}

	
	/**
	 * Called when the editor is deactivated; marks the editor as inactive.
	 */
	@Override
	public void deactivate() 
	{
		// Only clears the active flag.
		m_active = false;
	}
	
	/**
	 * Empty overrides: closing the part and visibility changes do nothing in this editor.
	 */
	@Override
	public void closePart() {
	}
	@Override
	public void setVisible(boolean visible) {	
	}
}
