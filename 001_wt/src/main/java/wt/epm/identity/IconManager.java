package wt.epm.identity;

import com.ptc.core.meta.type.common.TypeInstance;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Locale;

import wt.content.ContentHelper;
import wt.content.ContentHolder;
import wt.content.ContentItem;
import wt.content.ContentRoleType;
import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocSubType;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentType;
import wt.epm.EPMFamily;
import wt.epm.util.log.EPMLogger;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.type.ClientTypedUtility;
import wt.util.IconSelector;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * <p><b>Class IconManager:</b></p>
 * <p>Retrieves tooltip and icon based on selection criteria</p>
 * @see           wt.epm.identity.EPMIconTooltipSelector
 *
 */
public class IconManager {
    /**
     * Assigned only in the static initializer, so the property is read once per JVM when the class
     * loads, and a changed value takes effect only after a restart. The default of false turns the
     * package check off.
     */
    private static boolean displayPackageIcon = false;
    private static final EPMLogger logger;
    private static final String     SERVER_CLASS;
    private static final String  CATEGORY_PACKAGE = "PACKAGE";

    static {
        logger= EPMLogger.getLogger(IconManager.class);
        // This is the binary name of the nested Server class, and remote calls are routed to it by
        // this name. Renaming or moving Server breaks every forwarded call in this class.
        SERVER_CLASS =IconManager.class.getName() + "$Server";
        try {
            WTProperties props = WTProperties.getLocalProperties();
            displayPackageIcon = props.getProperty("wt.epm.identity.displayPackageIcon", false);
        } catch (Exception ex) {
            // Any failure while reading the properties aborts class initialization. After that,
            // every use of IconManager in this JVM fails with NoClassDefFoundError; the class
            // never runs with defaults.
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * Constructor for IconManager.
     */
    private IconManager() {
        // No creation of instances of object allowed
    }

    /**
     * getTooltip
     *
     * @param locale Locale
     * @param criteria SelectionCriteria
     * @return String tooltip
     */
    public static String getTooltip(Locale locale, SelectionCriteria criteria){
        // Inside the method server the selector runs directly. Elsewhere the call is forwarded to
        // Server.getTooltipRemote, which is matched by the method name string and the parameter
        // class array, so both must stay in step with that signature. criteria is sent across by
        // serialization.
        if (RemoteMethodServer.ServerFlag){
            return EPMIconTooltipSelector.getTooltip(locale, criteria);
        } else {
            try {
                Class[] classes = { Locale.class, SelectionCriteria.class};
                Object[] parameters = { locale, criteria};
                return (String) RemoteMethodServer.getDefault().invoke("getTooltipRemote", SERVER_CLASS, null, classes, parameters);
            } catch (RemoteException ex) {
                // Remote failures are logged, not thrown. The method then falls through and
                // returns null, so callers must accept a null tooltip.
                logger.error("", ex);
            } catch (InvocationTargetException ex) {
                logger.error("", ex);
            }
        }
        return null;
    }

    /**
     * getIconSelector
     *
     * @param criteria SelectionCriteria
     * @return IconSelector
     */
    public static IconSelector getIconSelector(SelectionCriteria criteria){
        // This routes the same way as getTooltip, but to Server.getIconSelectorRemote. A remote
        // failure is logged and yields null.
        if (RemoteMethodServer.ServerFlag){
            return EPMIconTooltipSelector.getIconSelector(criteria);
        } else {
            try {
                Class[] classes = { SelectionCriteria.class};
                Object[] parameters = { criteria};
                return (IconSelector) RemoteMethodServer.getDefault().invoke("getIconSelectorRemote", SERVER_CLASS, null, classes, parameters);
            } catch (RemoteException ex) {
                logger.error("", ex);
            } catch (InvocationTargetException ex) {
                logger.error("", ex);
            }
        }
        return null;
    }

    /**
     * getIconSelector, either resolve the IconSelector based on criteria
     * or uses the given IconSelector as default; the given adornments are kept
     *
     * @param criteria SelectionCriteria
     * @param iconSelector IconSelector
     * @return IconSelector
     */
    public static IconSelector getIconSelector(SelectionCriteria criteria, IconSelector iconSelector) {
        // When a selector resolves, the adornments of iconSelector are copied onto it, so
        // iconSelector must be non-null in that case. When none resolves, iconSelector itself is
        // returned unchanged and may be null.
        IconSelector icon = getIconSelector(criteria);
        if (icon == null) {
            icon = iconSelector;
        } else
            icon.setAdornments(iconSelector.getAdornments());
        return icon;
    }

    /**
     * <p>
     * Looks at the primary content to check if a file is a package (used for the package icon adornment).
     * </p>
     * @param doc EPMDocument
     * @return boolean If the document is a package 
     * @throws WTException
     */
    protected static boolean isPackage(EPMDocument doc) 
            throws WTException  {
        ContentHolder owner = doc;
        // Allow it for family table
        if (doc.isTopGeneric()) {
            EPMFamily family = EPMFamily.getEPMFamily(doc);
            owner = family.getFamilyTable();
        } 
        QueryResult primaries = ContentHelper.service.getContentsByRole(owner, ContentRoleType.PRIMARY);
        logger.debug("isPackage: Primary Content size=" + primaries.size());
        ContentItem primary = null;
        // Only the first primary item is examined. With no primary content the result is false.
        if(primaries.hasMoreElements()){
            primary = (ContentItem) primaries.nextElement();
        }
        boolean isPackage = false;
        if (primary != null) {
            String category = primary.getCategory();
            // This is an exact, case-sensitive match against "PACKAGE"; a null category gives
            // false.
            isPackage = CATEGORY_PACKAGE.equals(category);
            logger.debug("isPackage: Primary Content(" + PersistenceHelper.getObjectIdentifier(primary) + ") " + category);
        }
        return isPackage;
    }

    /**
     * <p>
     * Looks at the primary content category attribute to check if
     * a file is a package (used for the package icon adornment).
     * </p>
     * @param typeInstance TypeInstance of wt.epm.EPMDocument
     * @return boolean If the document is a package 
     * @throws WTException
     */
    protected static boolean isPackage(TypeInstance typeInstance)
            throws WTException {
        // A TypeInstance without the category attribute yields null here and therefore false.
        String category = (String) typeInstance.get(EPMDocumentIconDelegate.PRIMARY_CONTENT_CATEGORY_ATI);
        boolean isPackage = false;
        if (category != null) {
            isPackage = CATEGORY_PACKAGE.equals(category);
        }
        return isPackage;
    }

    /**
     * toSelectionCriteria
     *
     * @param doc EPMDocument
     * @return SelectionCriteria
     */
    protected static SelectionCriteria toSelectionCriteria(EPMDocument doc)
            throws WTException  {
        if(logger.isDebugEnabled()){
            logger.debug("IconManager.toSelectionCriteria(EPMDocument): "
                    + doc.getCADName()
                    + ", "
                    + PersistenceHelper.getObjectIdentifier(doc)
                    + ", Display Package Icon="
                    + displayPackageIcon );
        }

        SelectionCriteria criteria = new SelectionCriteria(doc.getAuthoringApplication(), doc.getDocType());
        criteria.documentSubType = doc.getDocSubType();
        criteria.isGhost = doc.isPlaceHolder();
        // The check short-circuits: with the property off, the content query in isPackage never
        // runs.
        criteria.isPackage = displayPackageIcon && isPackage(doc);
        criteria.isDerived = doc.isDerived();
        try 
        {
            // A RemoteException is printed and ignored, which leaves extTypeId null.
            criteria.extTypeId = ClientTypedUtility.getExternalTypeIdentifier(doc);
            
        } catch (RemoteException exe) 
        {
            exe.printStackTrace();
        }
        

        // use table props to determine if a family table
        if(doc.isTopGeneric()) {
            criteria.familyTableStatus = "isTopGeneric";
        } else if(doc.isGeneric()) {
            criteria.familyTableStatus = "isGeneric";
        } else if(doc.isInstance()) {
            criteria.familyTableStatus = "isInstance";
        }

        if(logger.isDebugEnabled()){
            logger.debug("IconManager.toSelectionCriteria(EPMDocument) returns " + criteria);
        }
        return criteria;
    }
    /**
     * toSelectionCriteria
     *
     * @param ti TypeInstance
     * @return SelectionCriteria
     */
    protected static SelectionCriteria toSelectionCriteria(TypeInstance ti)
            throws WTException  {
        logger.debug("toSelectionCriteria(TYPEINSTANCE): ");

        SelectionCriteria criteria = null;
        // A null TypeInstance produces a null criteria rather than an exception.
        if (ti != null) {
            String authoringAppId = (String) ti.get(EPMDocumentIconDelegate.AUTHORING_APP_ID_ATI);
            String docTypeId = (String) ti.get(EPMDocumentIconDelegate.EPM_DOC_TYPE_ATI);
            String docSubTypeId = (String) ti.get(EPMDocumentIconDelegate.EPM_DOC_SUB_TYPE_ATI);
            Boolean placeHolder = (Boolean) ti.get(EPMDocumentIconDelegate.PLACE_HOLDER_ATI);
            Boolean isDerived = (Boolean) ti.get(EPMDocumentIconDelegate.IS_DERIVED_ATI);
            Long familyTableStatus = (Long) ti.get(EPMDocumentIconDelegate.EPM_FAMILY_TABLE_STATUS_ATI);


            EPMAuthoringAppType app = EPMAuthoringAppType.toEPMAuthoringAppType(authoringAppId);
            EPMDocumentType docType = EPMDocumentType.toEPMDocumentType(docTypeId);
            criteria = new SelectionCriteria(app, docType);
            criteria.documentSubType = EPMDocSubType.toEPMDocSubType(docSubTypeId);
            // placeHolder and isDerived are unboxed into boolean fields, so the TypeInstance must
            // carry both attributes.
            criteria.isGhost = placeHolder;
            criteria.isDerived = isDerived;
            criteria.isPackage = displayPackageIcon && isPackage(ti);
            try 
            {
                criteria.extTypeId = ClientTypedUtility.getExternalTypeIdentifier(ti);
                
            } catch (RemoteException exe) 
            {
                exe.printStackTrace();
            }

            // use table props to determine if a family table
            if (familyTableStatus != null) {
                // The status is a bit set in which 2 marks generic and 1 marks instance. For
                // example, 2 gives "isTopGeneric", 3 (both bits set) gives "isGeneric", 1 gives
                // "isInstance", and 0 leaves the status null.
                int status = familyTableStatus.intValue();
                if (isTopGeneric(status)) {
                    criteria.familyTableStatus = "isTopGeneric";
                } else if (isGeneric(status)) {
                    criteria.familyTableStatus = "isGeneric";
                } else if (isInstance(status)) {
                    criteria.familyTableStatus = "isInstance";
                }
            }
        }

        logger.debug("IconManager.toSelectionCriteria(EPMDocument) returns " + criteria);
        return criteria;
    }





    /**
     * isGeneric: tests the generic bit of the family table status
     *
     * @param familyTableStatus int
     * @return boolean
     */
    private static boolean isGeneric(int familyTableStatus) {
        return (familyTableStatus & 2) != 0;
    }
    /**
     * isInstance: tests the instance bit of the family table status
     *
     * @param familyTableStatus int
     * @return boolean
     */
    private static boolean isInstance(int familyTableStatus) {
        return (familyTableStatus & 1) != 0;
    }
    /**
     * isTopGeneric: generic but not an instance
     *
     * @param familyTableStatus int
     * @return boolean
     */
    private static boolean isTopGeneric(int familyTableStatus) {
        // For example, 2 gives true, while 3 gives false because the instance bit is also set.
        return isGeneric(familyTableStatus) && !isInstance(familyTableStatus);
    }

    /**
     * class SelectionCriteria:
     */
    static public class SelectionCriteria implements Serializable {
        /**
         * Instances reach the method server through Java serialization. Because the UID is fixed,
         * a change to the fields is not rejected as incompatible, so both sides must use the same
         * field set.
         */
        private static final long  serialVersionUID = 1;
        public EPMAuthoringAppType authoringApplication;
        public EPMDocumentType     documentType;
        public EPMDocSubType       documentSubType;
        public boolean             isMaster = false;
        public boolean             isGhost = false;
        public String              familyTableStatus = null;
        public boolean             isPackage = false;
        public boolean             isDerived = false;
        public String             extTypeId = null;
        /**
         * This field is package-private, set only through setDefaultSelector, and serialized along
         * with the other fields.
         */
        IconSelector               defaultIconSelector = null;

        /**
         * Constructor for SelectionCriteria.
         * @param authoringApplication
         * @param documentType
         */
        public SelectionCriteria(EPMAuthoringAppType authoringApplication, EPMDocumentType documentType) {
            this.authoringApplication = authoringApplication;
            this.documentType = documentType;
        }
        /**
         * Constructor for SelectionCriteria.
         * @param master
         * @param authoringApplication
         * @param documentType
         */
        public SelectionCriteria(boolean master, EPMAuthoringAppType authoringApplication, EPMDocumentType documentType) {
            // Only this constructor sets isMaster; the other constructor leaves it false.
            this.isMaster = master;
            this.authoringApplication = authoringApplication;
            this.documentType = documentType;
        }
        /**
         * setDefaultSelector
         *
         * @param defaultIconSelector IconSelector
         */
        void setDefaultSelector(IconSelector defaultIconSelector){
            this.defaultIconSelector = defaultIconSelector;
        }
        /**
         * getDefaultSelector
         *
         * @return IconSelector
         */
        public IconSelector getDefaultSelector(){
            return defaultIconSelector;
        }
        /**
         * toString
         *
         * @return String
         */
        @Override
        public String toString(){
            // This is used in debug logging and leaves out extTypeId and the default selector.
            // With default flags and no family status, it starts "false,false,false,false,null,"
            // followed by the application, the type and the subtype.
            return String.valueOf(this.isPackage) + ',' + 
                   String.valueOf(this.isMaster) + "," + 
                   String.valueOf(this.isGhost) + "," + 
                   String.valueOf(this.isDerived) + "," +
                   this.familyTableStatus + "," +
                   this.authoringApplication + "," + 
                   this.documentType + "," + 
                   this.documentSubType;
        }
    }


    /**
     * class Server: Handles all remote requests
     */
    static public class Server implements RemoteAccess {
        /**
         * Resolves the tooltip on the server.
         * @param locale Locale
         * @param criteria SelectionCriteria
         * @return String tooltip
         */
        public static String getTooltipRemote(Locale locale, SelectionCriteria criteria){
            // This is the target of the name-based invoke in getTooltip. Renaming it or changing
            // its parameters breaks those calls without any compile error.
            return EPMIconTooltipSelector.getTooltip(locale, criteria);
        }
        /**
         * Resolves the icon selector on the server.
         * @param criteria SelectionCriteria
         * @return IconSelector
         */
        public static IconSelector getIconSelectorRemote(SelectionCriteria criteria){
            // This is the target of the name-based invoke in getIconSelector and carries the same
            // naming constraint.
            return EPMIconTooltipSelector.getIconSelector(criteria);
        }
    }
}
