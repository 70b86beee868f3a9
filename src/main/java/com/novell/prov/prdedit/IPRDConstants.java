/*
 * Holds the string constants the PRD editor uses to read and write provision-request definition
 * XML: element and attribute names, XPath expressions, UI control type names, and tables that tie
 * control types to data sections, property names and property files. Interface fields are
 * implicitly public, static and final, so any class that names or implements IPRDConstants sees
 * all of them. Many XPath strings carry a {0} slot that must be given a value before the string is
 * usable as a path. Paths ending in _FROM_FORM, and the plain content/... paths, are relative to a
 * form element, while those starting with provision-request/ are rooted one level above it.
 */
package com.novell.prov.prdedit;

/**
 * 
 * This class contains constant Strings used in PRD Editor
 * 
 *
 */
public interface IPRDConstants {

	/**
	 * Plain element and attribute names; the XPATH_ constants further down spell several of these
	 * same names out again inside their paths rather than building on these fields.
	 */
	static final String DISPLAY_LABEL = "display-label";
	static final String NAME = "name";
	
	static final String XML_LANG = "xml:lang";
	static final String LANG_EN = "en";

	static final String VALUE = "value";
	static final String VISIBLE = "visible";
	static final String EDITABLE = "editable";
	static final String REQUIRED = "required";
	static final String DATA_TYPE = "data-type";
	static final String TARGET_TYPE = "target-type";
	static final String MULTI_VALUE = "multi-value";
	static final String MULTI_VALUE_LIST = "multi-value-list";
	static final String MULTI_VALUE_LIST_ITEM = "multi-value-listitem";
	static final String SINGLE_VALUE = "singlevalue";
	static final String SINGLEFLOW = "SingleFlow";
	static final String FLOWPERMEMBER = "FlowPerMember";
	static final String SINGLEFLOWPROVISIONMEMBERS = "SingleFlowProvisionMembers";
	static final String FIELD = "field";
	static final String LINEBREAK = "LineBreak";
	static final String CONTROL_TYPE = "control-type";
	static final String ENTITY_TYPE = "entity-type";
	
	static final String CONTROL = "control";
	static final String PROPS = "props";
	static final String PROP = "prop";
	
	static final String CONTENT = "content";
	static final String DESIGNERID = "designer-id";
	
	static final String PT_DESIGNERID_PREFIX = "pt";
	
	static final String APPROVE_BUTTON = "ApprovalAction";
	static final String DENY_BUTTON = "DenyAction";
	static final String ADD_COMMENT_BUTTON = "AddCommentAction";
	static final String UPDATE_BUTTON = "UpdateAction";
	static final String REFUSE_BUTTON = "RefusalAction";
	static final String VIEW_COMMENTS_BUTTON = "ViewCommentsAction";
	static final String RELEASE_BUTTON = "ReleaseAction";
	static final String TOP = "top";
	static final String BOTTOM = "bottom";
	static final String BOTH = "both";
	/**
	 * Holds five of the seven action names above; UPDATE_BUTTON and RELEASE_BUTTON are not in it,
	 * so a loop over this array does not reach them.
	 */
	static final String[] BUTTON_ACTIONS = new String[] { APPROVE_BUTTON, DENY_BUTTON, REFUSE_BUTTON, ADD_COMMENT_BUTTON, VIEW_COMMENTS_BUTTON };
	
	/**
	 * Same text as INITIAL_REQUEST_FORM further down, but declared separately, so editing one
	 * leaves the other unchanged.
	 */
	static final String INITIAL_REQUEST_BUTTON = "initial-request-form";
	/**
	 * {0} takes an action name; because the path begins at provision-request, it is evaluated from
	 * that element's parent rather than from a form element.
	 */
	static final String XPATH_ACTION_VISIBLE = "provision-request/form/content/actions/action[@name=\"{0}\"]/control/@visible";
	static final String XPATH_ACTIONS = "content/actions";
	static final String XPATH_CATEGORY = "@prov-category";
	static final String NEW_FORM = "new-form";
	static final String XPATH_PROV_REQ_DEFN = "prov-req-defn";
	static final String XPATH_BUTTON_LOCATION = "provision-request/form/content/actions/@location";
	
	static final String TITLE = "title";
	static final String INSTRUCTIONS = "instructions";
	static final String INITIATOR = "initiator";
	static final String RECIPIENT = "recipient";
	static final String COMMENT = "comment";
	
	static final String XPATH_IDENTIFIER = "@prov-id";
	static final String XPATH_DISPLAY_NAME = "display-name";
	static final String XPATH_DESCRIPTION = "description";
	static final String XPATH_GRANT = "@grant";
	static final String FLOW_STRATEGY = "@flow-strategy";
	static final String XPATH_REVOKE = "@revoke";
	static final String XPATH_PROV_TARGET = "prov-resource-ref";
	static final String XPATH_PROV_FLOW = "workflow-ref";

	/**
	 * Three forms of the content path: the first is rooted above provision-request, while the
	 * other two are the same single step taken from a form element.
	 */
	static final String XPATH_FORM_CONTENT = "provision-request/form/content";
	static final String XPATH_FORM_CONTENT_FROM_FORM = "content";
	static final String XPATH_CONTENT_FORM_RELATIVE = "content";
	static final String XPATH_FORM_BINDING_FROM_FORM = "../request-data-items/data-item[@name=\"{0}\"]";
	static final String XPATH_FORM_BINDING_NAME_BYID_FROM_FORM = "../request-data-items/data-item[@designer-id=\"{0}\"]/@name";
	/**
	 * Same designer-id lookup as the form-relative path above it, but rooted above
	 * provision-request instead of at the form.
	 */
	static final String XPATH_FORM_BINDING_BYID = "provision-request/request-data-items/data-item[@designer-id=\"{0}\"]";
	static final String XPATH_REQUESTDATAITEMS = "provision-request/request-data-items";
	static final String XPATH_REQUESTDATAITEMS_FROM_FORM = "../request-data-items";
	
	/**
	 * Each pair reads the label and the visibility flag of one fixed field, matched by its
	 * designer-id, from a form element; the five ids match TITLE, INITIATOR, INSTRUCTIONS,
	 * RECIPIENT and COMMENT.
	 */
	static final String XPATH_TITLE = "content/field[@designer-id='title']/display-label";
	static final String XPATH_TITLE_VISIBLE = "content/field[@designer-id='title']/control/@visible";
	static final String XPATH_INITIATOR = "content/field[@designer-id='initiator']/display-label";
	static final String XPATH_INITIATOR_VISIBLE = "content/field[@designer-id='initiator']/control/@visible";
	static final String XPATH_INSTRUCTIONS = "content/field[@designer-id='instructions']/display-label";
	static final String XPATH_INSTRUCTIONS_VISIBLE = "content/field[@designer-id='instructions']/control/@visible";
	static final String XPATH_RECIPIENT = "content/field[@designer-id='recipient']/display-label";
	static final String XPATH_RECIPIENT_VISIBLE = "content/field[@designer-id='recipient']/control/@visible";
	static final String XPATH_COMMENT = "content/field[@designer-id='comment']/display-label";
	static final String XPATH_COMMENT_VISIBLE = "content/field[@designer-id='comment']/control/@visible";
	
	static final String XPATH_FIELD_PART_FROM_FORM = "content/field";
	static final String XPATH_FIELD_DISPLAYLABEL_BY_NAME_FROM_FORM = "content/field[@name=\"{0}\"]/display-label";
	static final String XPATH_TYPE_PARAM_FROM_FORM = "content/field[@designer-id=\"{0}\"]/control/@control-type";
	static final String XPATH_FIELD_PARAM_FROM_FORM = "content/field[@designer-id=\"{0}\"]/@name";	

	static final String XPATH_XML_DATA = "xml-data";
	static final String XPATH_TARGET_DATA_BINDING = XPATH_XML_DATA + "/resource-data-binding";
	static final String XPATH_DATAITEM_ATT = XPATH_XML_DATA + "/resource-data-binding/data-items/data-item[@name=\"{0}\"]";
	static final String XPATH_DATAITEM_ATT_ID = XPATH_XML_DATA + "/resource-data-binding/data-items[@activity-id=\"{0}\"]";
	static final String XPATH_DATAITEM_ATT_SOURCE = XPATH_XML_DATA + "/resource-data-binding/data-items/data-item[@name=\"{0}\"]/@source";
	static final String XPATH_PROVACTIVITY = XPATH_XML_DATA + "/resource-data-binding/provision-activity[@entity-type=\"{0}\"]";
	
	/**
	 * Relative to a field element: each is the tail of a path such as XPATH_TITLE_VISIBLE once
	 * content/field[...] is removed. XPATH_DATA_TYPE instead reads an attribute of the context
	 * node itself.
	 */
	static final String XPATH_VISIBLE = "control/@visible";
	static final String XPATH_EDITABLE = "control/@editable";
	static final String XPATH_REQUIRED = "control/@required";
	static final String XPATH_TYPE =  "control/@control-type";
	static final String XPATH_DATA_TYPE =  "@data-type";
	
	/**
	 * XPATH_PROP is a step taken from the props element that XPATH_PROPS reaches, with {0} as the
	 * prop's name.
	 */
	static final String XPATH_PROPS =  "control/props";
	static final String XPATH_PROP = "prop[@name=\"{0}\"]";
	
	/**
	 * Form-relative like the other ../request-data-items paths; here {0} is a designer-id and the
	 * result is that data item's target-type attribute.
	 */
	static final String XPATH_TARGET_TYPE =  "../request-data-items/data-item[@designer-id=\"{0}\"]/@target-type";
	
	static final String DESIGNER_ID = "designer-id";
	static final String PROVISIONREQUEST = "provision-request";
	static final String PROV_ID = "prov-id";
	static final String PROVISIONACTIVITY = "provision-activity";
	static final String DELETEOBJECT = "delete-object";
	
	static final String PROV_CATEGORY = "prov-category";
	static final String CATEGORY = "category";
	static final String OPERATION = "operation";	
	static final String ADD = "add";
	static final String GRANT = "grant";
	static final String REVOKE = "revoke";
	static final String MODIFY = "modify";
	
	static final String DATA_ITEMS = "data-items";
	static final String DATA_ITEM = "data-item";	
	static final String ACTIVITY_ID = "activity-id";
	static final String ATT_ID_PRE = "ptAtt";
	static final String REL_ID_PRE = "relEnt";
	/**
	 * SOURCE_PREFIX and TARGET_PREFIX hold identical text but are separate constants, so code can
	 * change one without the other.
	 */
	static final String SOURCE_PREFIX = "xpath:flow-data/";
	static final String SOURCE = "source";
	static final String TARGET = "target";
	static final String TARGET_PREFIX = "xpath:flow-data/";
	static final String ID = "id";
	
	static final String PROV_REQ_DEFN = "prov-req-defn";
	static final String INITIAL_REQUEST_FORM = "initial-request-form";
	static final String FORM = "form";
	/**
	 * Same text as XPATH_PROV_TARGET and XPATH_PROV_FLOW, declared again; PROV_TARGET_PATH and
	 * APPROVAL_FLOW_PATH below alias these two, so editing them also changes ORDERING.
	 */
	static final String PROV_TARGET_DN = "prov-resource-ref"; //$NON-NLS-1$
	static final String APPROVAL_FLOW_DN = "workflow-ref"; //$NON-NLS-1$
	static final String DISPLAY_NAME = "display-name";
	static final String DESCRIPTION = "description";
	static final String ENT_PARAM = "DirXML-Entitlement-Parameter";
	/**
	 * Hard-codes the same attribute name that ENT_PARAM and ENTITLEMENT_PARAMETER hold, in single
	 * quotes, instead of being built from either.
	 */
	static final String XPATH_DATAITEM_ENT = "xml-data/resource-data-binding/data-items/data-item[@name='DirXML-Entitlement-Parameter']";
	static final String DN = "DN";

    static final String DOLLAR_RECIPIENT = "$recipient";
    static final String DOLLAR_OPERATION = "$operation";
    
    static final String ENTITLEMENT_DN = "DirXML-Entitlement-DN";
    static final String ENTITLEMENT_ACTION = "DirXML-Entitlement-Action";
    static final String ENTITLEMENT_PARAMETER = "DirXML-Entitlement-Parameter";
    static final String ENTITLEMENT_MULTIVALUEALLOWED= "DirXML-Entitlement-MultiValueAllowed";
    static final String REPLACE_ALL_VALUES = "replace-all-values";
    
    /**
     * Same text as TYPE_STRING and TYPE_BOOLEAN below, kept as separate constants.
     */
    static final String BOOLEAN = "boolean";
    static final String STRING = "string";
    
    static final String TRUE = "true";
    static final String FALSE = "false";

    static final String LARGE_WIZARD_ICON = "prd_wizard_icon.gif";
	
	/**
	 * Data-type names; the second column of VAR_PROPS uses the literal texts of TYPE_STRING,
	 * TYPE_INTEGER and TYPE_BOOLEAN.
	 */
	static final String TYPE_ALL = "all";
	static final String TYPE_STRING = "string";
	static final String TYPE_DN = "dn";
	static final String TYPE_BOOLEAN = "boolean";
	static final String TYPE_DECIMAL = "decimal";
	static final String TYPE_INTEGER = "integer";
	static final String TYPE_DATE = "date";
	static final String TYPE_BINARY = "binary";
	static final String TYPE_BUTTON = "button";
	
	/**
	 * Control type names; each of these fourteen is the first entry of exactly one row in
	 * CTRL_TYPE_TO_DATASECTIONS and one in CTRL_TYPE_TO_PROP_FILENAME, so adding a type means
	 * adding a row to both to keep the tables aligned.
	 */
	static final String UI_CTRL_DNDISPLAY = "DNDisplay";
	static final String UI_CTRL_TEXT = "Text";
	static final String UI_CTRL_TEXTAREA = "TextArea"; 
	static final String UI_CTRL_DATEPICKER = "DatePicker";
	static final String UI_CTRL_STATICLIST = "StaticList";
	static final String UI_CTRL_TRUEFALSESELECTBOX = "TrueFalseSelectbox";
	static final String UI_CTRL_TRUEFALSERADIOBUTTONS = "TrueFalseRadiobuttons";
	static final String UI_CTRL_DNLOOKUP = "DNLookup";
	static final String UI_CTRL_USERDNLOOKUP = "UserDNLookup";
	static final String UI_CTRL_GROUPDNLOOKUP = "GroupDNLookup";
	static final String UI_CTRL_MANAGERLOOKUP = "ManagerLookup";
	static final String UI_CTRL_USERDNDISPLAY = "UserDNDisplay";
	static final String UI_CTRL_GROUPDNDISPLAY = "GroupDNDisplay";
	static final String UI_CTRL_MVCHECKBOX = "MVCheckbox";

	/**
	 * A matrix mapping control types to the data sections that are valid for the control type.
	 * The first item defined is the UI control.
	 * The rest of the list is data section entries where the last item defines the section.
	 * e.g. ["Control type", "data-section 1", "data-section 2", ... , "section to show"]
	 */
	static final String[][] CTRL_TYPE_TO_DATASECTIONS = { 
		{ UI_CTRL_DNDISPLAY, 
		  "Input data binding", 
		  "Resource data binding",  
		  "DNDisplaySection" },
		{ UI_CTRL_TEXT, 
		  "Input data binding", 
		  "Resource data binding" }, 
		{ UI_CTRL_TEXTAREA, 
		  "Input data binding", 
		  "Resource data binding" }, 
		{ UI_CTRL_DATEPICKER, 
		  "Input data binding", 
		  "Resource data binding",  
		  "DatePickerSection" },	
		{ UI_CTRL_STATICLIST, 
		  "Input data binding", 
		  "Resource data binding",  
		  "StaticListSection" },	
		{ UI_CTRL_TRUEFALSESELECTBOX, 
		  "Input data binding", 
		  "Resource data binding",  
		  "BinaryCheckSection" },
		{ UI_CTRL_TRUEFALSERADIOBUTTONS, 
		  "Input data binding", 
		  "Resource data binding",  
		  "BinaryRadioSection" }, 
		{ UI_CTRL_DNLOOKUP, 
		  "Input data binding", 
		  "Resource data binding",  
		  "DNLookupSection" },
		{ UI_CTRL_USERDNLOOKUP, 
		  "Input data binding", 
		  "Resource data binding",  
		  "UserDNLookupSection" },
		{ UI_CTRL_GROUPDNLOOKUP, 
		  "Input data binding", 
		  "Resource data binding" },    
		{ UI_CTRL_MANAGERLOOKUP, 
		  "Input data binding", 
		  "Resource data binding" },
		{ UI_CTRL_USERDNDISPLAY, 
		  "Input data binding", 
		  "Resource data binding" },
		{ UI_CTRL_GROUPDNDISPLAY, 
		  "Input data binding", 
		  "Resource data binding" },
		{ UI_CTRL_MVCHECKBOX, 
		  "Input data binding", 
		  "Resource data binding" }
	};
	
	/**
	 * Rows keyed by a data-section name, followed by the property names that section holds; a
	 * section with no properties is a one-entry row. The first two section names are the second
	 * and third entries of every CTRL_TYPE_TO_DATASECTIONS row.
	 */
	static final String[][] DATASECTION_TO_PROPS = {
		{ "Input data binding",
		  "source",
		  "data-type",
		  "name",
		  "editable",
		  "required",
		  "target-type" },
		{ "Resource data binding",
		  "source" },
		{ "TextSection" },
		{ "TextAreaSection" },
		{ "DatePickerSection",
		  "showPicker",
		  "displayFormat" },
		{ "StaticListSection",
		  "list" },
		{ "BinaryCheckSection",
		  "list?" },
		{ "BinaryRadioSection",
		  "list?" },
		{ "DNDisplaySection",
		  "selector-entitydef",
		  "selector-attributedef",
		  "display-exp" },
		{ "DNLookupSection",
		  "selector-entitydef",
		  "selector-attributedef",
		  "display-exp",
		  "showfinder",
		  "useHistory" },
		{ "UserDNLookupSection" },
		{ "GroupDNLookupSection" },
		{ "ManagerDNLookupSection" },
		{ "UserDNDisplaySection" },
		{ "GroupDNDisplaySection" },
		{ "MVCheckBoxSection" }
	};
	
	
	
	/**
	 * Pairs each control type with its property file; several types share a file, for example
	 * Text, TextArea and both true/false controls all map to FieldProps.xml.
	 */
	static final String[][] CTRL_TYPE_TO_PROP_FILENAME = { 
		{ UI_CTRL_DNDISPLAY, "DNDisplayProps.xml" }, //$NON-NLS-1$
		{ UI_CTRL_TEXT, "FieldProps.xml" }, //$NON-NLS-1$
		{ UI_CTRL_TEXTAREA, "FieldProps.xml" }, //$NON-NLS-1$
		{ UI_CTRL_DATEPICKER, "DateProps.xml" }, //$NON-NLS-1$
		{ UI_CTRL_STATICLIST, "StaticListProps.xml" }, //$NON-NLS-1$
		{ UI_CTRL_TRUEFALSESELECTBOX, "FieldProps.xml" }, //$NON-NLS-1$
		{ UI_CTRL_TRUEFALSERADIOBUTTONS, "FieldProps.xml" }, //$NON-NLS-1$
		{ UI_CTRL_DNLOOKUP, "DNLookupProps.xml" }, //$NON-NLS-1$
		{ UI_CTRL_USERDNLOOKUP, "DNLookupProps.xml" }, //$NON-NLS-1$
		{ UI_CTRL_GROUPDNLOOKUP, "DNLookupProps.xml" }, //$NON-NLS-1$
		{ UI_CTRL_MANAGERLOOKUP, "DNLookupProps.xml" }, //$NON-NLS-1$
		{ UI_CTRL_USERDNDISPLAY, "DNDisplayProps.xml" },//$NON-NLS-1$
		{ UI_CTRL_GROUPDNDISPLAY, "DNDisplayProps.xml" },//$NON-NLS-1$
		{ UI_CTRL_MVCHECKBOX, "MVCheckBoxProps.xml" }
	};

	  /**
	   * String constants for Property File. definitions for the UI
	   */
  static final String DISPLAY_NAME_STR = PRDEditRsrc.display_name_str;
  /**
   * Like DISPLAY_NAME_STR, these labels take their text from PRDEditRsrc rather than from a
   * literal; four of them form the first column of NAME_TO_PARENT_PATH_AND_TAG_PATH.
   */
  static final String DESCRIPTION_STR = PRDEditRsrc.description_str;
  static final String FIELD_STR = PRDEditRsrc.field_str;
  static final String ACTION_STR = PRDEditRsrc.action_str;
  static final String ACTIVITY_STR = PRDEditRsrc.activity_str;
  /**
   * ORDERING lists the child paths in the sequence display-name, description, prov-resource-ref,
   * workflow-ref, xml-data, provision-request, process; three of those entries alias earlier
   * constants rather than holding literals.
   */
  static final String DISPLAY_NAME_PATH = "display-name"; //$NON-NLS-1$
  static final String DESCRIPTION_PATH = "description"; //$NON-NLS-1$
  static final String PROV_TARGET_PATH = PROV_TARGET_DN;
  static final String APPROVAL_FLOW_PATH = APPROVAL_FLOW_DN;
  static final String XML_DATA_PATH = "xml-data"; //$NON-NLS-1$
  static final String PROVISIONREQUEST_PATH = PROVISIONREQUEST;
  static final String PROCESS_PATH = "process"; //$NON-NLS-1$
  static final String FORM_PATH = "provision-request/form"; //$NON-NLS-1$
  static final String FIELD_PATH = "provision-request/form/content/field/display-label"; //$NON-NLS-1$
  static final String ACTION_PATH = "provision-request/form/content/actions/action/display-label"; //$NON-NLS-1$
  static final String ACTIVITY_PATH = "xml-data/resource-data-binding/provision-activity/display-name"; //$NON-NLS-1$
  /**
   * Fourth-column entries of NAME_TO_PARENT_PATH_AND_TAG_PATH, one per row, with ACTION_TEXT
   * defined in the same way.
   */
  static final String DISPLAY_NAME_TEXT = " "; //$NON-NLS-1$
  static final String DESCRIPTION_TEXT = " "; //$NON-NLS-1$
  static final String FIELD_TEXT = " / / /@name/ "; //$NON-NLS-1$
  static final String ACTION_TEXT = " / / /@name/ "; //$NON-NLS-1$
  static final String ACTIVITY_TEXT = " / /@activity-id/ "; //$NON-NLS-1$
  /**
   * Each row has four entries: a label from PRDEditRsrc, a parent path, a tag path and a text
   * entry. The field row uses FORM_PATH as parent and FIELD_PATH as tag, while the other three
   * rows repeat one path in both columns. ACTION_STR, ACTION_PATH and ACTION_TEXT appear in no
   * row.
   */
  static final String[][] NAME_TO_PARENT_PATH_AND_TAG_PATH = {
    {DISPLAY_NAME_STR, DISPLAY_NAME_PATH, DISPLAY_NAME_PATH, DISPLAY_NAME_TEXT},  //$NON-NLS-1$
    {DESCRIPTION_STR, DESCRIPTION_PATH, DESCRIPTION_PATH, DESCRIPTION_TEXT},  //$NON-NLS-1$
    {FIELD_STR, FORM_PATH, FIELD_PATH, FIELD_TEXT},  //$NON-NLS-1$
    {ACTIVITY_STR, ACTIVITY_PATH, ACTIVITY_PATH, ACTIVITY_TEXT},  //$NON-NLS-1$
  };
  
  /**
   * children order
   */
  static final String[] ORDERING = {
    DISPLAY_NAME_PATH,
    DESCRIPTION_PATH,
    PROV_TARGET_PATH,
    APPROVAL_FLOW_PATH,
    XML_DATA_PATH,
    PROVISIONREQUEST_PATH,
    PROCESS_PATH
  };

  /**
   * Property names; the seventeen from PROP_ATTRIBUTEDEF to PROP_VALIDMASK each have a row in
   * VAR_PROPS, while the binding properties from PROP_DATA_TYPE on do not.
   */
  static final String PROP_ATTRIBUTEDEF = "selector-attributedef"; //$NON-NLS-1$
  static final String PROP_DISPLAYATTRS ="display-exp"; //$NON-NLS-1$
  static final String PROP_ENTITYDEF = "selector-entitydef"; //$NON-NLS-1$
  static final String PROP_LIST = "list"; //$NON-NLS-1$
  static final String PROP_LOWERBOUND = "lowerBound"; //$NON-NLS-1$
  static final String PROP_MAXLENGTH = "maxLength"; //$NON-NLS-1$
  static final String PROP_MINLENGTH = "minLength"; //$NON-NLS-1$
  static final String PROP_NAME = "name"; //$NON-NLS-1$
  static final String PROP_NBCOLS = "nbcols"; //$NON-NLS-1$
  static final String PROP_NBLINES = "nblines"; //$NON-NLS-1$
  static final String PROP_NUMBERSONLY = "numbersOnly"; //$NON-NLS-1$
  static final String PROP_SHOWFINDER = "showfinder"; //$NON-NLS-1$
  static final String PROP_SHOWPICKER = "showPicker"; //$NON-NLS-1$
  static final String PROP_TOOLTIP = "ToolTip"; //$NON-NLS-1$
  static final String PROP_UPPERBOUND = "upperBound"; //$NON-NLS-1$
  static final String PROP_USEHISTORY = "useHistory"; //$NON-NLS-1$
  static final String PROP_VALIDMASK = "validMask"; //$NON-NLS-1$
  static final String PROP_DATA_TYPE = "data-type"; //$NON-NLS-1$
  static final String PROP_EDITABLE = "editable"; //$NON-NLS-1$
  static final String PROP_REQUIRED = "required"; //$NON-NLS-1$
  static final String PROP_TARGET_TYPE = "target-type"; //$NON-NLS-1$
  static final String PROP_SOURCE_TYPE = "source-type"; //$NON-NLS-1$
  static final String PROP_SOURCE = "source"; //$NON-NLS-1$
  /**
   * Three action source property names, listed in the same order as the three DI_ values after
   * them.
   */
  static final String ACTION_PROP_LOCAL_SOURCE = "local-source"; //$NON-NLS-1$
  static final String ACTION_PROP_ATTR_SOURCE = "attr-source"; //$NON-NLS-1$
  static final String ACTION_PROP_EXPR_SOURCE = "expr-source"; //$NON-NLS-1$
  static final String DI_LOCAL = "Local"; //$NON-NLS-1$
  static final String DI_ATTR = "Attr"; //$NON-NLS-1$
  static final String DI_EXPR = "Expr"; //$NON-NLS-1$
  static final String DI_SOURCE_ITEM = "source-item"; //$NON-NLS-1$
  
  /**
   * Maps each property name to its value type, one of string, integer or boolean; for example
   * maxLength maps to integer and showPicker to boolean.
   */
  static final String[][] VAR_PROPS = {
    { PROP_ATTRIBUTEDEF, "string" }, //$NON-NLS-1$
    { PROP_DISPLAYATTRS, "string" }, //$NON-NLS-1$
    { PROP_ENTITYDEF, "string" }, //$NON-NLS-1$
    { PROP_LIST, "string" }, //$NON-NLS-1$
    { PROP_LOWERBOUND, "integer" }, //$NON-NLS-1$
    { PROP_MAXLENGTH, "integer" }, //$NON-NLS-1$
    { PROP_MINLENGTH, "integer" }, //$NON-NLS-1$
    { PROP_NAME, "string" }, //$NON-NLS-1$
    { PROP_NBCOLS, "integer" }, //$NON-NLS-1$
    { PROP_NBLINES, "integer" }, //$NON-NLS-1$
    { PROP_NUMBERSONLY, "boolean" }, //$NON-NLS-1$
    { PROP_SHOWFINDER, "boolean" }, //$NON-NLS-1$
    { PROP_SHOWPICKER, "boolean" }, //$NON-NLS-1$
    { PROP_TOOLTIP, "string" }, //$NON-NLS-1$
    { PROP_UPPERBOUND, "integer" }, //$NON-NLS-1$
    { PROP_USEHISTORY, "boolean" }, //$NON-NLS-1$
    { PROP_VALIDMASK, "string" } //$NON-NLS-1$
  };
	  
  static final String NO_CAT = PRDEditRsrc.overview_nocat;
  static final String ANY_CAT = PRDEditRsrc.overview_anycat;
  /**
   * Index values paired with the two category labels above: ANY_CAT at 0 and NO_CAT at 1.
   */
  static final int NO_CAT_INDEX = 1;
  static final int ANY_CAT_INDEX = 0;
}
