/*
 * Holds the localized UI text for the PRD editor's overview page, wizards, form panels, property
 * sections and dialogs as public static String fields, grouped by the screen that shows them. The
 * fields have no initializer, so each one is null until the static block at the end of the class
 * calls NLS.initializeMessages with BUNDLE_NAME and this class. Java runs that block once, when
 * the class is first initialized. That always happens before any of these fields can be read, so
 * callers simply read PRDEditRsrc.someField. The fields are not final, so any code can reassign
 * them, and every reader then sees the new value.
 */
package com.novell.prov.prdedit;

import com.novell.core.util.NLS;

/** resource bundle helper for PRD-related resources */
public class PRDEditRsrc extends NLS {
    /**
     * Slash-separated path, not a dotted class name. Apart from this class, it is the only
     * argument the static block passes to NLS.initializeMessages, so every field below depends on
     * this one name.
     */
    private static final String BUNDLE_NAME = "com/novell/prov/prdedit/PRDEditRsrc";

    /* Overview page */
    public static String overview_header;
    /**
     * Overview page strings: section headings, category filter labels, quick help and the tab
     * title.
     */
    public static String overview_cat;
    public static String overview_targets;
    public static String overview_prd;
    public static String overview_flows;
    /**
     * Direction texts, one per overview state: the default, no connection, which kind of node is
     * selected, an existing PRD target or flow, and which drops are or are not allowed.
     */
    public static String overview_directions_default;
    public static String overview_directions_editor_noconnect;
    public static String overview_quickhelp;
    public static String overview_directions_prdselected;
    public static String overview_directions_targetselected;
    public static String overview_directions_flowselected;
    public static String overview_directions_existingprdtarget;
    public static String overview_directions_existingprdflow;
    public static String overview_directions_prdflowdrop;
    public static String overview_directions_prdtargetdrop;
    public static String overview_directions_nodrop;
    public static String overview_nocat;
    public static String overview_anycat;
    public static String overview_tab_title;
    public static String overview_delete;
    /**
     * Tooltips for the overview's new and delete buttons for targets, requests and flows.
     */
    public static String overview_newtarget_tooltip;
    public static String overview_newrequest_tooltip;
    public static String overview_delrequest_tooltip;
    public static String overview_deltarget_tooltip;
    public static String overview_delflow_tooltip;
    public static String overview_newflow_tooltip;
    
    /* WizPRDCreate page */
    public static String prddetails_title_new;
    /**
     * Titles for the PRD details wizard page in create and in edit mode, followed by its field
     * labels.
     */
    public static String prddetails_title_edit;
    public static String prddetails_subtitle;
    public static String prddetails_cnname;
    public static String prddetails_display;
    public static String prddetails_desc;
    public static String prddetails_supports;
    public static String prddetails_grant;
    public static String prddetails_revoke;
    public static String prddetails_just_grant;
    public static String prddetails_just_revoke;
    /**
     * Validation messages for the details page: a missing or invalid CN, a duplicate CN or display
     * name, and a grant/revoke problem.
     */
    public static String prddetails_err_nocn;
    public static String prddetails_err_invalid_cn;
    public static String prddetails_err_cn_exists;
    public static String prddetails_err_nodisplayname;
    public static String prddetails_err_display_exists;
    public static String prddetails_err_grantrevoke;

    /* WizPRDTargetFlow page */
    public static String prdtargetflow_category;
    /**
     * Labels for the wizard page that picks a category, a target and a flow.
     */
    public static String prdtargetflow_target;
    public static String prdtargetflow_flow;
    public static String prdtargetflow_subtitle;
    public static String prdtargetflow_notargetorflow;
    public static String prdtargetflow_title_new;

    /* PRDFormPanel */
    public static String prdform_tabtitle;
    /**
     * PRD form panel titles and field labels; callers must use each field name exactly as written
     * here.
     */
    public static String prdform_maintitle;
    public static String prdform_statictitle;
    public static String prdform_targetsection;
    public static String prdform_extracontents;
    public static String prdform_displayname;
    public static String prdform_descrption;
    public static String prdform_identifier;
    public static String prdform_grant;
    public static String prdform_revoke;
    public static String prdform_notarget;
    public static String prdform_noflow;
    public static String prdform_comment;

    /* PRDTargetPanel and PRDFlowPanel */
    public static String prdform_singleuser;
    /**
     * Labels shared by the target and flow panels, including the choices between per-member and
     * single flow types.
     */
    public static String prdform_flow_members;
    public static String prdform_flow_type;
    public static String prdform_flow_permember;
    public static String prdform_flow_single;
    public static String prdform_target;
    public static String prdform_flow;
    public static String prdform_directions;
    public static String prdform_title;
    public static String prdform_title_content;
    
    public static String prdform_hide;
    public static String prdform_instructions;
    public static String prdform_requester;
    public static String prdform_recipient;
    
    /**
     * Action button labels; these names are capitalized, unlike the other fields, and Java
     * references must match that case.
     */
    public static String ApprovalAction;
    public static String DenyAction;
    public static String AddCommentAction;
    public static String RefusalAction;
    public static String ViewCommentsAction;
    public static String ReleaseAction;
    
    /**
     * Labels for where the form buttons are placed: top, bottom or both.
     */
    public static String prdform_buttons_title;
    public static String prdform_buttons_location;
    public static String prdform_buttons_top;
    public static String prdform_buttons_bottom;
    public static String prdform_buttons_both;
    public static String prdform_buttons_directions;
    
    /* PRDControlsDetail */
    public static String prdcontrols_tabtitle;
    /**
     * Controls detail tab: titles, column labels and tooltips for add, line break, delete, move up
     * and move down.
     */
    public static String prdcontrols_tabtitle_long;
    public static String prdcontrols_maintitle;
    public static String prdcontrols_displaylabel;
    public static String prdcontrols_id;
    public static String prdcontrols_type;
    public static String prdcontrols_separator;
    public static String prdcontrols_add_tooltip;
    public static String prdcontrols_addlinebreak_tooltip;
    public static String prdcontrols_del_tooltip;
    public static String prdcontrols_up_tooltip;
    public static String prdcontrols_down_tooltip;

    /* UIControl localizable strings */
    public static String ui_ctrl_label_Title;
    /**
     * One display label per UI control type; each field name ends with the control type it labels.
     */
    public static String ui_ctrl_label_DNDisplay;
    public static String ui_ctrl_label_Text;
    public static String ui_ctrl_label_TextArea;
    public static String ui_ctrl_label_DatePicker;
    public static String ui_ctrl_label_StaticList;
    public static String ui_ctrl_label_TrueFalseSelectbox;
    public static String ui_ctrl_label_TrueFalseRadiobuttons;
    public static String ui_ctrl_label_DNLookup;
    public static String ui_ctrl_label_UserDNLookup;
    public static String ui_ctrl_label_GroupDNLookup;
    public static String ui_ctrl_label_ManagerLookup;
    public static String ui_ctrl_label_UserDNDisplay;
    public static String ui_ctrl_label_GroupDNDisplay;
    public static String ui_ctrl_label_MVCheckbox;
    public static String ui_ctrl_label_Button;
    public static String ui_ctrl_label_MVEditor;
    public static String ui_ctrl_label_LineBreak;
    
    /* Attribute property dialog */
    public static String attr_prop_title;
    /**
     * The attribute, entitlement, display and list property dialogs each get a title, a subtitle
     * and a list heading.
     */
    public static String attr_prop_subTitle;
    public static String attr_prop_listHeading;
    
    /* Entitlement property dialog */
    public static String ent_prop_title;
    public static String ent_prop_subTitle;
    public static String ent_prop_listHeading;
    
    /* Display property dialog */
    public static String disp_prop_title;
    public static String disp_prop_subTitle;
    public static String disp_prop_listHeading;
    public static String disp_prop_textHeading;
    
    /* List property dialog */
    public static String list_prop_title;
    public static String list_prop_subTitle;
    public static String list_prop_listHeading;
    public static String list_prop_keyLabel;
    public static String list_prop_displayNameLabel;
    
    /* Localization Dialog */
    public static String dlg_localization_title;
    /**
     * Localization dialog title and subtitle.
     */
    public static String dlg_localization_subtitle;
    
    /**
     * Captions for provisioning and related activities, followed by generic column names.
     */
    public static String prov_activity_for;
    public static String related_activity_for;
    
    public static String display_name_str;
    public static String description_str;
    public static String field_str;
    public static String action_str;
    public static String activity_str;
    
    /* PRD Bindings property section */
    public static String prdbindings_attributes;
    /**
     * Labels for the PRD bindings property section.
     */
    public static String prdbindings_related;
    public static String prdbindings_entitlement;
    public static String prdbindings_title;
    public static String prdbindings_tabtitle;
    public static String prdbindings_binding;
    public static String prdbindings_value;
    
    /* Change target/flow dialog */
    public static String prd_changetargetorflow_title;
    /**
     * Strings for the dialog that changes a PRD's target or flow.
     */
    public static String prd_changetargetorflow;
    
    /* PRD Process Type Labels */ 
    public static String prd_process_type_normal;
    /**
     * Labels for the PRD process types.
     */
    public static String prd_process_type_rbac;  
    public static String prd_process_type_rbacsod; 
    public static String prd_process_type_resource;
    public static String prd_process_type_attestation;
    public static String prd_process_type_resource_provisioning;
    public static String prd_process_type_role_provisioning;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, PRDEditRsrc.class);
    }
}
