package wt.audit.eventinfo;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The resource bundle holds the labels and message templates
 * for the event audit system.
 **/
@RBUUID("wt.audit.eventinfo.eventinfoResource")
public final class eventinfoResource extends WTListResourceBundle
{

    /**
     * Used to provide the label for the "Old Identity"
     * field.
     **/
    @RBEntry("Old Identity:")
    public static final String OLD_IDENTITY = "00";

    /**
     * Used to provide the label for the "Old Lifecycle State"
     * field.
     **/
    @RBEntry("Old Life Cycle State:")
    public static final String OLD_LIFECYCLE_STATE = "10";

    /**
     * Used to provide the label for the "Old Iteration Identity"
     * field.
     **/
    @RBEntry("Old Iteration Identity:")
    public static final String OLD_ITERATION_IDENTITY = "20";

    /**
     * Used to provide the label for the "Working Copy Folder Path"
     * field.
     **/
    @RBEntry("Working Copy Folder Path:")
    public static final String WORKING_COPY_FOLDER_PATH = "30";

    /**
     * Used to provide the label for the "New Object"
     * field.
     **/
    @RBEntry("New Object:")
    public static final String NEW_OBJECT = "40";

    /**
     * Used to provide the label for get content events
     **/
    @RBEntry("Download Filename:")
    public static final String DOWNLOAD_FILENAME = "50";

    /**
     * Used to provide the label for markup or annotation events
     **/
    @RBEntry("Markup:")
    public static final String MARKUP_OR_ANNOTATION = "60";

    /**
     * Used to provide the label for participant events
     **/
    @RBEntry("Participant:")
    public static final String PARTICIPANT_LABEL = "70";

    /**
     * Used to provide the label for permission events
     **/
    @RBEntry("Permissions Granted:")
    public static final String PERMISSIONS_GRANTED = "71";
    /**
     * This is the counterpart of PERMISSIONS_GRANTED. Keys 70 to 74 are consecutive, so a new key
     * in this group cannot reuse them.
     */
    @RBEntry("Permissions Denied:")
    public static final String PERMISSIONS_DENIED = "72";
    /**
     * Used to provide the label for permission events
     **/
    @RBEntry("Life Cycle State:")
    public static final String LIFECYCLE_STATE = "73";
    
    /**
     * Used to provide the label for permission events
     **/
    @RBEntry("Object Type:")
    public static final String OBJECT_TYPE = "74";

    /**
     * Used to provide the label for content name added
     * events.
     **/
    @RBEntry("Content Name Added:")
    public static final String CONTENT_NAME_ADDED = "80";

    /**
     * Used to provide the label for content name removed
     * events.
     **/
    @RBEntry("Content Name Removed:")
    public static final String CONTENT_NAME_REMOVED = "81";

    /**
     * Used to provide a label for the type of what was changed,
     * such as Ad Hoc or Domain permissions
     **/
    @RBEntry("Permission Type:")
    public static final String PERMISSION_TYPE = "90";

    /**
     * Used to indicate that the Ad Hoc acl was changed
     **/
    @RBEntry("Ad hoc")
    public static final String ADHOC_CHANGE = "91";

    /**
     * Used to indicate that the domain acl was changed
     **/
    @RBEntry("Domain")
    public static final String DOMAIN_CHANGE = "92";

    /**
     * Used to indicate that both the domain and ad hoc acl's were changed
     **/
    @RBEntry("Ad hoc and Domain")
    public static final String ADHOC_DOMAIN_CHANGE = "93";
    
    /**
     * This key and the next one label the two kinds of access control list, ad hoc and policy,
     * both shown for permission changes.
     */
    @RBEntry("Ad hoc Access Control List:")
    public static final String ADHOC_ACLENTRYSET = "94";

    @RBEntry("Policy Access Control List:")
    public static final String POLICY_ACLENTRYSET = "95";

    /**
     * Used to indicate that a Child was Added.
     **/
    @RBEntry("Child Added:")
    public static final String CHILD_ADDED = "100";

    /**
     * Used to indicate that a Child was Removed.
     **/
    @RBEntry("Child Removed:")
    public static final String CHILD_REMOVED = "101";

    /**
     * Used to indicate that a Child's Quantity was Changed.
     **/
    @RBEntry("Child Quantity Changed:")
    public static final String CHILD_QUANTITY_CHANGED = "102";
    /**
     * Used to indicate that Participants were Added.
     **/
    @RBEntry("Participants Added:")
    public static final String PRINCIPAL_ADDED = "110";

    /**
     * Used to indicate that Participants were Removed.
     **/
    @RBEntry("Participants Removed:")
    public static final String PRINCIPAL_REMOVED = "111";

    /**
     * Used to indicate that we display a Role.
     **/
    @RBEntry("Role:")
    public static final String ROLE_LABEL = "112";

    /**
     * Used to indicate that we display a Member.
     **/
    @RBEntry("Member:")
    public static final String MEMBER_LABEL = "120";

    /**
     * Used to indicate that we display a From Folder.
     **/
    @RBEntry("From Folder Path:")
    public static final String FROM_FOLDER_PATH = "130";

    /**
     * Used to indicate that we display a permission.
     **/
    @RBEntry("Permission:")
    public static final String PERMISSION_LABEL = "140";

    /**
     * Used to indicate that we display a message.
     **/
    @RBEntry("Message:")
    public static final String MESSAGE_LABEL = "141";

    /**
     * Used to provide the label for the "Search Criteria"
     * field.
     **/
    @RBEntry("Search Criteria:")
    public static final String SEARCH_CRITERIA = "150";
    
    
    /**
     * From here some keys equal their constant names instead of numbers. Every key value must stay
     * unique in the bundle, and changing an existing value breaks any lookup that uses the old
     * string.
     */
    @RBEntry("Add share")
    public static final String ADD_SHARE = "ADD_SHARE";
    
    @RBEntry("Remove share")
    public static final String REMOVE_SHARE = "REMOVE_SHARE";
    
    /**
     * This is the label paired with the share event's target context path.
     */
    @RBEntry("Shared to Context Path:")
    public static final String SHARED_TO_CONTEXT_PATH = "SHARED_TO_CONTEXT_PATH";

    /**
     * This resource key "160" is unrelated to _ShareEventInfo.TO_FOLDER_PATH, which is the
     * property name "toFolderPath". The two constants share a name only.
     */
    @RBEntry("Shared to Folder Path:")
    public static final String TO_FOLDER_PATH = "160";
    
    /**
     * Used to provide the label for the "Concurrency Users"
     * field.
     */
    @RBEntry("Concurrency Users:")
    public static final String CONCURRENCY_USERS = "170";  

    /**
     * Used to provide the label for the "Old Version"
     * field.
     **/
    @RBEntry("Old Version:")
    public static final String OLD_VERSION = "180";

	/**
     * Used to provide the label for the "Representation Name"
     * field.
     **/
    @RBEntry("Representation:")
    public static final String REPRESENTATION_NAME = "190";

    /**
     * used for representation file print events
     */
    @RBEntry("File '{0}' of Representation '{1}' sent to printer '{2}'")
    public static final String REPRESENTATION_FILE_SENT_TO_PRINT = "REPRESENTATION_FILE_SENT_TO_PRINT";

    /**
     * used for file print events
     */
    @RBEntry("File '{0}' sent to printer '{1}'")
    public static final String FILE_SENT_TO_PRINT = "FILE_SENT_TO_PRINT";

    /**
     * used for the unknown label
     */
    @RBEntry("Unknown")
    public static final String UNKNOWN = "UNKNOWN";    
    
	/**
     * Used to provide the label for the "Name"
     * field.
     **/
    @RBEntry("Name:")
    public static final String NAME_LABEL = "200";


	/**
     * Used to provide the label for the "Type"
     * field.
     **/
    @RBEntry("Type:")
    public static final String TYPE_LABEL = "201";

	/**
     * Used to provide the label for the "Value"
     * field.
     **/
    @RBEntry("Value:")
    public static final String VALUE_LABEL = "202";

    /**
     * Used to provide the label for the "Old Security Labels"
     * field.
     */
    @RBEntry("Old Security Labels:")
    public static final String OLD_SECURITY_LABELS = "210";
    
    /**
     * The label precedes a list of part identities.
     */
    @RBEntry("Part Identities:")
    public static final String PART_INFO = "220";

    /**
     * Used to provide the label for the "All Except Participant:"
     * field.
     **/
    @RBEntry("All Except Participant:")
    public static final String ALL_EXCEPT_PARTICIPANT_LABEL = "ALL_EXCEPT_PARTICIPANT_LABEL";
    
  /**
     * Used to provide the label for the "Permissions:"
     * field.
     **/
    @RBEntry("Permissions:")
    public static final String PERMISSIONS_LABEL = "PERMISSIONS_LABEL";
    /**
     * Used to provide the label for the "Permissions Absolutely Denied"
     * field.
     **/
    @RBEntry("Permissions Absolutely Denied:")
    public static final String PERMISSIONS_ABSOLUTELY_DENIED = "PERMISSIONS_ABSOLUTELY_DENIED";
    
    /**
     * Used to provide the label for the "Request ID"
     * field.
     **/
    @RBEntry("Request ID:")
    public static final String REQUEST_ID = "REQUEST_ID";
    
    /**
     * Used to provide the label for the "Request URI"
     * field.
     **/
    @RBEntry("Request URI:")
    public static final String REQUEST_URI = "REQUEST_URI";
    
    /**
     * Used to provide the label for the "Referer"
     * field.
     **/
    @RBEntry("Referrer:")
    public static final String REFERER = "REFERER";

    /**
     * Used to provide the label for if a download has been acknowledged
     **/
    @RBEntry("Download Acknowledgment:")
    public static final String DOWNLOAD_ACKNOWLEDGMENT = "DOWNLOAD_ACKNOWLEDGMENT";

    /**
     * Each template from here on takes a single argument, {0}, supplied by the caller.
     */
    @RBEntry("Exported from Workspace: {0}")
    public static final String EXPORTED_FROM_WORKSPACE = "EXPORTED_FROM_WORKSPACE";

    @RBEntry("Context Path of Master: {0}")
    public static final String CONTEXT_PATH_OF_MASTER = "CONTEXT_PATH_OF_MASTER";

    @RBEntry("Exported from Context Path: {0}")
    public static final String EXPORTED_FROM_CONTEXT_PATH = "EXPORTED_FROM_CONTEXT_PATH";

    @RBEntry("Exported from Folder Path: {0}")
    public static final String EXPORTED_FROM_FOLDER_PATH = "EXPORTED_FROM_FOLDER_PATH";
    
    /**
     * This template and the next two describe a PDM checkout object: its context, its folder and
     * its identity, each as argument {0}.
     */
    @RBEntry("Context Path of PDM Checkout Object: {0}")
    public static final String PDM_CHECKOUT_CONTEXT = "PDM_CHECKOUT_CONTEXT";
    
    @RBEntry("Folder Path of PDM Checkout Object: {0}")
    public static final String PDM_CHECKOUT_FOLDER_PATH = "PDM_CHECKOUT_FOLDER_PATH";
    
    @RBEntry("PDM Checkout Object Identity: {0}")
    public static final String PDM_CHECKOUT_OBJECT_IDENTITY = "PDM_CHECKOUT_OBJECT_IDENTITY";
}
