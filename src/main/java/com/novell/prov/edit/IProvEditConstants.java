package com.novell.prov.edit;

/**
 * Interface that defines Admin UI constants.
 *
 */
public interface IProvEditConstants {

	/** Project mime type for Request definitions */
	String REQUEST_TYPE		 = "srvprvRequest";
	/** Project mime type for Resource definitions */
	String RESOURCE_TYPE	 = "srvprvResource";
	/** Project mime type for Workflow definitions */
	String WORKFLOW_TYPE	 = "srvprvWorkflow";

	/**
	 * File extensions for the three types above, without a leading dot.
	 */
	String REQUEST_EXT		 = "prd";
	String RESOURCE_EXT		 = "pr";
	String WORKFLOW_EXT		 = "wf";
	
	/** Attribute names */
	String ACTIVITY_ID 		= "activity-id";			 //$NON-NLS-1$
	/**
	 * These are XML element and attribute names. They are compared with names in documents, so
	 * they must match exactly, including case.
	 */
	String ADDRESSEE 		= "addressee";				 //$NON-NLS-1$
	String BRANCH	 		= "branch"; 		    	 //$NON-NLS-1$
	String BRANCHES	 		= "branches"; 		    	 //$NON-NLS-1$
	String DATA_ITEM 		= "data-item"; 		    	 //$NON-NLS-1$
	String LEGAL_DISCLAIMER	= "legal-disclaimer"; 		 //$NON-NLS-1$
	String DATA_ITEMS		= "data-items";				 //$NON-NLS-1$
	String DESCRIPTION		= "description";			 //$NON-NLS-1$
	String DESIGN_PARAMS	= "design-params";			 //$NON-NLS-1$
	String DISPLAY_NAME		= "display-name"; 			 //$NON-NLS-1$
	String ENTITLEMENT_PARAM= "entitlement-param";		 //$NON-NLS-1$
	String ENTITLEMENT_REF	= "entitlement-ref";		 //$NON-NLS-1$
	String FLOW 			= "flow"; 		             //$NON-NLS-1$
	String FLOW_SETTINGS 	= "flow-settings";		     //$NON-NLS-1$
	String FLOW_STRATEGY 	= "flow-strategy";		     //$NON-NLS-1$
	String FORM 			= "form";			         //$NON-NLS-1$
	String FORM_BINDING		= "form-binding";	         //$NON-NLS-1$
	String FORM_ID			= "form-id";				 //$NON-NLS-1$
	String GRANT 			= "grant"; 			         //$NON-NLS-1$
	/**
	 * Unlike most names here, INACTIVE and NRFREQUEST start with a capital letter.
	 */
	String INACTIVE     	= "Inactive"; 			     //$NON-NLS-1$
	String INTERNAL_PROPS	= "internal-props";    	     //$NON-NLS-1$
	String NAME			    = "name";				     //$NON-NLS-1$
	String PROCESS          = "process"; 			     //$NON-NLS-1$
	String NRFREQUEST       = "NrfRequest"; 			 //$NON-NLS-1$

	String PROV_ATTRIBUTES	= "prov-attributes";		 //$NON-NLS-1$
	String PROV_CATEGORY	= "prov-category";			 //$NON-NLS-1$
	String PROV_ID			= "prov-id";			     //$NON-NLS-1$
	String PROV_RESOURCE    = "prov-resource";		     //$NON-NLS-1$
	String PROVISION_ACTIVITY= "provision-activity";	 //$NON-NLS-1$
	String PROVISION_REQUEST = "provision-request";		 //$NON-NLS-1$
	String RELATED_ITEMS	= "related-items";			 //$NON-NLS-1$

	String REQUEST_DATA_ITEMS  = "request-data-items";	//$NON-NLS-1$
	String RESOURCE_DATA_BINDING= "resource-data-binding";//$NON-NLS-1$
	String RETRY			= "retry";					 //$NON-NLS-1$
	String REVOKE 			= "revoke"; 		         //$NON-NLS-1$
	String SOURCE			= "source";				     //$NON-NLS-1$
	String STATUS 			= "status"; 			     //$NON-NLS-1$
	String TIMEOUT 			= "timeout";			     //$NON-NLS-1$
	String USER_ACTIVITY	= "user-activity";			 //$NON-NLS-1$
	String VALUE			= "value";				     //$NON-NLS-1$
	String WORKFLOW			= "workflow";				 //$NON-NLS-1$
	String WORKITEM			= "workitem";				 //$NON-NLS-1$
	String XML_DATA			= "xml-data";				 //$NON-NLS-1$
	/**
	 * Uses the prefixed language attribute from the XML namespace.
	 */
	String XML_LANG			= "xml:lang";				 //$NON-NLS-1$
	
	String XPATH_DATAITEMS  = "data-items[@activity-id=\"{0}\"]";//$NON-NLS-1$
		
	String XPATH_DESIGN_PARAMS		= "design-params";			 //$NON-NLS-1$
	String XPATH_ENTITLEMENT		= "design-params/entitlement-param";//$NON-NLS-1$
	/**
	 * Paths without a leading slash are evaluated from a context element. Those starting with
	 * /prov-req-defn start from the document root.
	 */
	String XPATH_ENTITLEMENT_DN  = "data-item[@name='DirXML-Entitlement-DN']";//$NON-NLS-1$
	String XPATH_ENTITLEMENT_PARAM  = "data-item[@name='DirXML-Entitlement-Parameter']";//$NON-NLS-1$
	String XPATH_ENTITLEMENT_REF	= "design-params/entitlement-ref";//$NON-NLS-1$
	
	String XPATH_PRDEF_CATEGORY 	= "/prov-req-defn/@prov-category";//$NON-NLS-1$
	String XPATH_PR_CATEGORY		= "/prov-resource/@prov-category"; //$NON-NLS-1$
	
	String XPATH_PROV_FLOW			= "/prov-req-defn/workflow-ref"; //$NON-NLS-1$
	String XPATH_PROV_RESOURCE		= "design-params/prov-resource";   //$NON-NLS-1$
	String XPATH_PROV_RESOURCE_REF	= "prov-resource-ref"; //$NON-NLS-1$
	
	String XPATH_PROVISION_ACTIVITY	= "provision-activity"; //$NON-NLS-1$
	String XPATH_RESOURCE_DATA_BINDING	= "/prov-req-defn/xml-data/resource-data-binding";//$NON-NLS-1$
	String XPATH_USER_ACTIVITY		= "user-activity"; //$NON-NLS-1$
	String XPATH_WORKFLOW			= "design-params/workflow";	  //$NON-NLS-1$			 
	String XPATH_WORKFLOW_REF		= "workflow-ref"; //$NON-NLS-1$
	String XPATH_PROCESS			= "/prov-req-defn/process";  //$NON-NLS-1$

	
	/** Order in which Prov Resource child elements must be defined, from the schema */
	String[] PR_ORDERING 	= {DISPLAY_NAME, DESCRIPTION, PROV_ATTRIBUTES,
							   ENTITLEMENT_REF, ENTITLEMENT_PARAM, 
							   RELATED_ITEMS, INTERNAL_PROPS};

	/** Order in which Prov Request Definition child elements must be defined, from the schema */
	String[] PRD_ORDERING 	= {DISPLAY_NAME, DESCRIPTION, PROV_RESOURCE, 
		 					   WORKFLOW, XML_DATA, PROVISION_REQUEST, PROCESS};

	/** Order in which Workflow child elements must be defined, from the schema */
	String[] WF_ORDERING 	= {DISPLAY_NAME, DESCRIPTION, FLOW_SETTINGS, 
		 					   WORKITEM, FLOW};

	/** ID's of editors */
	String PRD_OVERVIEW_EDITOR_ID = "com.novell.prov.prdedit.PRDOverview";
	/**
	 * These ids must equal the ids the editors are registered under, or lookups by id will not
	 * find them.
	 */
	String PRD_EDITOR_ID = "com.novell.prov.wf.flow.ui.PRDEditor";
	String PR_EDITOR_ID  = "com.novell.prov.ptedit.PTEditor"; 	
	String WF_EDITOR_ID  = "com.novell.prov.wf.WFEditor";
	
	/** Preference for showing "Save Changes' dialog if VDD has changed */
	String PREDITOR_PREFERENCE_UPDATE_VDD_SHOW_DIALOG  = "com.novell.prov.ptedit.preference.update.vdd.dialog";
	/** String value of prefernce storing choice made in above dialog if required */ 
	String PREDITOR_PREFERENCE_UPDATE_VDD  = "com.novell.prov.ptedit.preference.update.vdd";

	String CAT_CHOICE_NAME     = "provisioning-category";	 //$NON-NLS-1$
	String CN_REQUEST_DEF_CONTAINER      = "RequestDefs";	 //$NON-NLS-1$

	  
 }
