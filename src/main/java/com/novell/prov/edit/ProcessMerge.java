/*
 * Rebuilds the process element of a provisioning request definition from that definition and a
 * workflow document. doMerge first clears the process element, then adds a name per display-name,
 * then walks the workflow flow's user-activity elements, pulling each activity's form and
 * data-items out and building a form-binding for it. The collected lists are then imported in a
 * fixed order: forms, form bindings, workflow data items, definition data items, activities,
 * provision activities, then links. Finally MergeIManager is run over the definition root, its
 * provision-request child and the process element.
 */
package com.novell.prov.edit;

import com.novell.prov.common.util.DOMHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles merging a .wf that has a .prd into a .process doc
 * 
 */
public class ProcessMerge implements IProvEditConstants
{

	/**
	 * Root of the provisioning request definition; every XPath lookup here starts from its
	 * document.
	 */
	private Element 		 m_prdRoot;
	/**
	 * The process child of the definition root, which doMerge empties and then refills, so it is
	 * the only merge target.
	 */
	private Element 		 m_processRoot;
	private Element 		 m_workflowRoot;
	/**
	 * The workflow's flow element, where the user-activity walk and the link lookup both start.
	 */
	private Element 		 m_flowRoot;
	
	/**
	 * Filled by setupAllWorkflowNodes in visit order and only read by doMerge afterwards, so
	 * doMerge must run the walk before any copyNodes call on these lists.
	 */
	private List<Element>	 m_formBindingNodes = new ArrayList<Element>();
	private List<Element>	 m_dataItemsNodes   = new ArrayList<Element>();
	private List<Element>    m_formNodes    = new ArrayList<Element>();
	private List<Element>    m_activityNodes    = new ArrayList<Element>();
		
	/**
	 * constructor
	 * @param domPRDRoot
	 * @param domWFRoot
	 */
	public ProcessMerge( Element domPRDRoot, Element domWFRoot )
	{
		m_prdRoot      = domPRDRoot;
		m_processRoot  = DOMHelper.findChild( m_prdRoot, "process" );
		m_workflowRoot = domWFRoot;
		m_flowRoot     = DOMHelper.findChild(m_workflowRoot, "flow");
	}
	
	/**
	 * Controls the merging into the process doc root part
	 * 
	 */
	public void doMerge()
	{
		// Clearing first means a second doMerge call rebuilds the process element instead of
		// appending duplicates.
		DOMHelper.removeAllChildren( m_processRoot );		
		
		translateNameNodes();
		
		// Must run before the activities are copied: it strips form and data-items out of each
		// activity, so the copied activities no longer hold them.
		setupAllWorkflowNodes( m_flowRoot );
		copyNodes(m_formNodes);
		copyNodes(m_formBindingNodes);
		copyNodes(m_dataItemsNodes);
		translateProvisioningDataItemsNodes();
		copyNodes(m_activityNodes);
		translateProvisioningActivityNodes();
		
		
		translateLinkNodes();
		
		mergeIManager();
	}
	
	/**
	 * copy all name nodes into the process doc
	 */
	private void translateNameNodes()
	{
		// Each display-name becomes one name element with the same xml:lang, e.g. two
		// display-names in en and de give two name children in that order.
		List<Element> nameNodes = DOMHelper.getElementList( m_prdRoot, "display-name" );
		Element nameNode;
		Element processNameNode;
		String  langString;
		
		int count = nameNodes.size();
		for( int i=0; i<count; i++ ){
			nameNode        = nameNodes.get( i );
			processNameNode = DOMHelper.addChild( m_processRoot, "name", DOMHelper.getText(nameNode) );
			langString      = DOMHelper.getAttributeValue(nameNode, "xml:lang");
			DOMHelper.setAttributeValue( processNameNode, "xml:lang", langString );
		}
	}
		
	/**
	 * copy all forms to the process doc
	 */
	private void translateFormNodes()
	{
		List<Element> formNodes = extractWorkflowFormNodes(m_workflowRoot);
		copyNodes(formNodes);
	}
	
	/**
	 * copy all form binding nodes to the process
	 */
	private void translateFormBindingNodes()
	{
		List<Element> formBindingNodes = extractFormBindingNodes();
		copyNodes(formBindingNodes);
	}

	/**
	 * copy all data item nodes to the process
	 */
	private void translateWorkflowDataItemsNodes()
	{
		List<Element> dataItemsNodes = extractWorkflowDataNodes();
		copyNodes(dataItemsNodes);
	}

	/**
	 * copy all data item nodes to the process
	 */
	private void translateProvisioningDataItemsNodes()
	{
		List<Element> dataItemsNodes = extractPRDefDataNodes();
		copyNodes(dataItemsNodes);
	}
	
	/**
	 * copy all workflow activity nodes to the process
	 */
	private void translateWorkflowActivityNodes()
	{
		List<Element> activityNodes = extractWorkflowActivityNodes();
		copyNodes(activityNodes);
	}
	
	/**
	 * copy all provisioning activity nodes to the process
	 */
	private void translateProvisioningActivityNodes()
	{
		List<Element> activityNodes = extractProvisioningActivityNodes();
		copyNodes(activityNodes);
	}

	/**
	 * copy all Link nodes to the process
	 */
	private void translateLinkNodes()
	{
		List<Element> linkNodes = extractLinkNodes();
		copyNodes(linkNodes);
	}
		
	/**
	 * Collects every user-activity under root into the shared lists and recurses into each branch,
	 * treating the branch as a new root.
	 */
	private void setupAllWorkflowNodes(Element root)
	{
		List<Element> activities = DOMHelper.getElementList(root, "user-activity");
		if(activities == null)
		{
			//nothing to do
			return;
		}
		
		m_activityNodes.addAll(activities);
		
		for(Element activityNode : activities)
		{
			//EXTRACT THE FORM ELEMENT
			Element formNode = DOMHelper.findChild(activityNode, "form");
			// Detached so the form ends up as its own process child instead of inside the copied
			// activity.
			DOMHelper.remove(formNode);
			// May add null when an activity has no form; copyNodes skips null entries.
			m_formNodes.add(formNode);
			
			//EXTRACT THE DATA ITEMS ELEMENT
			Element dataItemsNode = DOMHelper.findChild(activityNode, "data-items");
			DOMHelper.remove(dataItemsNode);
			m_dataItemsNodes.add(dataItemsNode);
			
			// Created under the process element so it is owned by the process document, then
			// detached below so copyNodes can put it back after all forms.
			Element formBindingNode = DOMHelper.addChild( m_processRoot, "form-binding" );
			
			// Set attr:activityID - set val to activityID in process file
			String activityID = DOMHelper.getAttributeValue(activityNode, "activity-id");
			DOMHelper.setAttributeValue(formBindingNode, "activity-id", activityID);
				
			// Set attr:formID - set val to formID in process file
			String formID = DOMHelper.getAttributeValue(formNode, "form-id");
			DOMHelper.setAttributeValue(formBindingNode, "form-id", formID);
			
			// Without this the binding would sit ahead of the forms and be added a second time by
			// copyNodes.
			DOMHelper.remove(formBindingNode);
			m_formBindingNodes.add(formBindingNode);
			
			Element branchesNode = DOMHelper.findChild(activityNode, "branches");
			if(null == branchesNode)
			{
				continue;
			}
			
			//there is a branches element
			List<Element> branches = DOMHelper.getElementList(branchesNode, "branch");
			if(null == branches)
			{
				continue;
			}
			for(Element branchNode : branches)
			{
				// Recursion puts branch activities into the same lists as their parents, in
				// depth-first order.
				setupAllWorkflowNodes(branchNode);
			}
			
			// Only reached when a branch list was found; the branches element is left in place
			// otherwise.
			DOMHelper.remove(branchesNode);
		}
	}
	
	private List<Element> extractWorkflowFormNodes(Element root)
	{
		List<Element> formNodes = DOMHelper.getElementList(root, "form");
		if(null != formNodes)
		{
			m_formNodes.addAll(formNodes);
		}
		return formNodes;
	}
	
	private List<Element> extractFormBindingNodes()
	{
		List<Element> formBindingNodes = new ArrayList<Element>();
		
		return null;
	}
	
	private List<Element> extractWorkflowDataNodes()
	{
		List<Element> dataItemsNodes = new ArrayList<Element>();
		
		return null;
	}
	
	private List<Element> extractPRDefDataNodes()
	{
		Element resourceDataBindingNode;
		// Absolute path from the document root, so the result does not depend on which element
		// m_prdRoot is.
		resourceDataBindingNode = (Element) DOMHelper.xpathSearch( m_prdRoot, "/prov-req-defn/xml-data/resource-data-binding" );		
		return DOMHelper.getElementList( resourceDataBindingNode, "data-items" );	
	}
	
	private List<Element> extractWorkflowActivityNodes()
	{
		List<Element> activityNodes = new ArrayList<Element>();
		
		return null;
	}
	
	private List<Element> extractProvisioningActivityNodes()
	{
		Element resourceDataBindingNode;
		resourceDataBindingNode = (Element) DOMHelper.xpathSearch( m_prdRoot, "/prov-req-defn/xml-data/resource-data-binding" );		
		return DOMHelper.getElementList( resourceDataBindingNode, "provision-activity" );	
		
	}
	
	private List<Element> extractLinkNodes()
	{
		List<Element> linkNodes = DOMHelper.getElementList(m_flowRoot, "link");
		
		return linkNodes;
	}
	
	/**
	 * Runs after all copying so MergeIManager sees the finished process element, then prints both
	 * resulting documents to standard output.
	 */
	private void mergeIManager()
	{
		Element provisionRequestRoot = DOMHelper.findChild( m_prdRoot, "provision-request" );
		MergeIManager merger = new MergeIManager(m_prdRoot, provisionRequestRoot, m_processRoot );
		Element newProcess = merger.doMerge();
		
		System.out.println( "Updated process doc \n" + DOMHelper.nodeToString(newProcess) );
		System.out.println( "Updated request doc \n" + DOMHelper.nodeToString(m_prdRoot) );
		
	}
	
	/**
	 * Deep-imports each non-null element into the process document and appends the copy, leaving
	 * the source nodes where they are; a null or empty list adds nothing.
	 */
	private void copyNodes(List<Element> nodes)
	{
		if(null == nodes)
		{
			return;
		}
		if(0 == nodes.size())
		{
			return;
		}
		
		Element node;
		int count = nodes.size();
		for( int i=0; i<count; i++ ){
			
			node = nodes.get(i);
			if( null == node ) 
				continue;
			
			// Import is needed because the workflow nodes belong to another document and cannot be
			// appended directly.
			node = (Element) m_processRoot.getOwnerDocument().importNode( node, true );
			
			DOMHelper.addChild(m_processRoot, node);
		}
	}
	
	/**
	 * Throws IllegalArgumentException for a missing workspace file, otherwise parses its contents
	 * with the provisioning entity resolver.
	 */
	private Document readDocument( IFile file ) throws Exception
	{
		if( !file.exists() ){
			throw new IllegalArgumentException("Error: The file " + file + " does not exist." );
		}
	
		InputStream is = file.getContents();
		return DOMHelper.createDocument( is, ProvEntityResolver.getResolver() );	
	}	
	
	/**
	 * main - useful for debugging 
	 * @param args the .prd file's path, then the .wf file's path
	 */
	public static void main(String[] args) 
	{
		try
		{
			// args[0] is the definition file, args[1] the workflow file; each stream is closed
			// right after parsing.
			String fileName = args[0];
			File f= new File( fileName );
			FileInputStream fi = new FileInputStream(f);
			
			Document doc = DOMHelper.createDocument(fi, ProvEntityResolver.getResolver());
			fi.close();
			Element root = doc.getDocumentElement() ;
			
			
			fileName = args[1];
			f= new File(fileName);
			fi = new FileInputStream(f);
			doc = DOMHelper.createDocument(fi, ProvEntityResolver.getResolver());
			fi.close();
			Element wfRoot = doc.getDocumentElement();
			
			ProcessMerge merger = new ProcessMerge( root, wfRoot);
			
			merger.doMerge();
			
			
		}
		catch(Exception ex)
		{
			// Any failure, including missing arguments, is reported on standard output rather than
			// rethrown.
			System.out.println("Failed to complete merge:");
			ex.printStackTrace();
		}
	}
}
