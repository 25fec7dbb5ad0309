package wt.esi.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.admin.DomainAdministered;
import wt.esi.ERPMaterial;
import wt.esi.ixb.handlers.forclasses.attr.ExpImpForERPMaterialAttr;
import wt.esi.ixb.publicforhandlers.ESIIxbHndHelper;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.ixb.handlers.forattributes.ExpImpForIBAAttr;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.handlers.forattributes.ExpImpForTypeDefinitionAttr;
import wt.ixb.handlers.forattributes.ExpImpForUfidAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ixb.publicforhandlers.imp.ExistObjConflict;
import wt.log4j.LogR;
import wt.ufid.Federatable;
import wt.util.WTException;

/**
 * Class <code>ExpImpForERPMaterial</code>
 * <br/>
 * <code><b>ExpImpForERPMaterial</b></code> represents the handler that handles export and import
 * of (<code>ERPMaterial</code>) classes.
 */
@ExportableType(handlerType = "Class", className = ERPMaterial.class, generateCode = false, rootTag = "ERPMaterial")
public class ExpImpForERPMaterial extends _ExpImpForERPMaterial{
    /*
     * Static Fields declaration
     */
    private static final Logger mpmlLogger = LogR.getLogger(ExpImpForERPMaterial.class.getName());
    
    /**
     * Resource bundle that holds the message key passed to LogHelper.userLog in importElements.
     */
    private static String IXB_RESOURCE = "wt.esi.ixb.publicforhandlers.ixbResource";

	/*
	 * Methods
	 */
    /**
     * This method represents the hook that gives
     * the subclasses to define the name of <code>rootTag</code> element.
     * @return the name of the root tag
     */
    protected String getRootTag(){
    	// Must stay equal to the rootTag in the @ExportableType annotation above, since both name
    	// the same XML root element.
    	return "ERPMaterial";
    }
/*
 * Export
 */
    /**
     * This method exports all attributes of an object
     * @param obj
     *           The Object for which we want to export the attributes
     * @param pdmElmt
     *           The IxbElement object which represents the appropriate IxbDocumentObject
     *           structure, within which we export the attributes of an object.
     * @param exp
     *           The Exporter object
     * @throws WTException
     *             Thrown by inside call to either export specific attributes or <code>obj</code>
     *             attributes, or if internal export IxbDocumentObject structure handlers throw
     *             exception
     */
    protected void exportAttributes(Object obj, IxbDocument pdmElmt, Exporter exp) throws WTException{
        // obj must be an ERPMaterial; any other type fails here with a ClassCastException before
        // anything is written.
        ERPMaterial prt = (ERPMaterial)obj;
        // Common attributes are written first, so the element holds local id, ufid and domainName
        // before the material, type definition and IBA values. The false flag is ignored by
        // exportCommonAttributes.
        exportCommonAttributes(prt, pdmElmt, exp, false);
        exportERPMaterialAttributes(prt, pdmElmt, exp);
    }
    /**
     * This method exports common attributes of an object:
     * local id, ufid and domain name.
     * @param obj
     *             The Object for which we want to export the attributes
     * @param pdmElmt
     *            The IxbElement object which represents the appropriate IxbDocumentObject
     *            structure, within which we export the attributes of an object.
     * @param exp
     *           The Exporter object
     * @param expPDMLinkData
     *          Not used by this handler.
     * @throws WTException
     *           Thrown by call to either exportAttribute call or <code>obj</code> attributes,
     *           or if internal export IxbDocumentObject structure handlers throw exception
     */
    protected void exportCommonAttributes(Object obj, IxbElement pdmElmt, Exporter exp, boolean expPDMLinkData) throws WTException{
        IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, obj, pdmElmt, exp);
        IxbHndHelper.exportAttribute(ExpImpForUfidAttr.class, obj, pdmElmt, exp);
        // obj must also be DomainAdministered. The domain path is stored as a plain "domainName"
        // value, and createObject resolves it back to a domain reference on import.
        pdmElmt.addValue("domainName", ESIIxbHndHelper.getDomainPath((DomainAdministered)obj));
    }
    /**
     * This method enables exporting ERPMaterial specific attributes of an object.
     * @param matPart
     *           The ERPMaterial object for which we want to export the attributes
     * @param pdmElmt
     *           The IxbElement object which represents the appropriate IxbDocumentObject
     *           structure, within which we export the attributes of an object.
     * @param exp
     *           The Exporter object
     * @throws WTException
     *           Thrown by internal export IxbDocumentObject structure handlers
     */
    protected void exportERPMaterialAttributes(ERPMaterial matPart, IxbDocument pdmElmt, Exporter exp) throws WTException{
        // Export order is material attributes, type definition, then IBAs. Import applies IBAs
        // before the type definition.
        IxbHndHelper.exportAttribute(ExpImpForERPMaterialAttr.class, matPart, pdmElmt, exp);
        IxbHndHelper.exportAttribute(ExpImpForTypeDefinitionAttr.class, matPart, pdmElmt, exp);
        IxbHndHelper.exportAttribute(ExpImpForIBAAttr.class, matPart, pdmElmt, exp);
    }

/*
 * Conflict resolution
 */
    /**
     * This method checks for conflicts between an IxbDocumentObject structure being imported
     * and an existing ERPMaterial object that corresponds to it
     * @param docElmt
     *      An IxbElement object which represents the DOM entity within which
     *      we export the attributes of an object
     * @param imp
     *      The Importer object
     * @throws WTException
     *      Thrown by attribute conflictResolution handlers
     */
    public void checkConflicts(IxbElement docElmt, Importer imp) throws WTException{
        // Conflicts recorded by the checks below are attributed to this element's display ID until
        // it is reset to "" at the end.
        imp.generalConflictSet.setCurrentObjectID(getObjectDisplayID(docElmt, imp));
        // This is null when no stored object matches the element, and the attribute checkers
        // receive that null as well.
        Object objInDB = _findAmongExistingObjects(docElmt, imp);
        // The existing-object conflict is only recorded when conflict resolution is enabled. Its
        // UFID is null when nothing matched.
        if(imp.shouldPerformConflictResolution())
            imp.existingObjectsConflictSet.addConflict(new ExistObjConflict(docElmt,
                    getObjectDisplayID(docElmt, imp),
                    (objInDB != null) ? (IxbHndHelper.getUfidOfObject((Federatable)objInDB)) : null, null));
        
        // Attribute conflict checks run whether or not conflict resolution is enabled.
        checkERPMaterialConflicts(docElmt, imp, objInDB);
        
        // Clearing the ID keeps later conflicts from being attributed to this element.
        imp.generalConflictSet.setCurrentObjectID("");
    }
    /**
     * Checks the attribute conflicts between an IxbElement object being imported
     * and an existing ERPMaterial object that corresponds to IxbElement.
     * @param docElmt
     *           IxbElement object that represents an appropriate DOM entity
     *           within which we export attributes of an object
     * @param imp
     *           The Importer object
     * @param objInDB
     *           ERPMaterial object that corresponds to the element being imported
     * @throws WTException
     *          Thrown by call to attribute conflict checkers
     */
    protected void checkERPMaterialConflicts(IxbElement docElmt, Importer imp, Object objInDB) throws WTException{
    	
    	IxbHndHelper.checkConflictForAttribute(ExpImpForUfidAttr.class, objInDB, docElmt, imp);

    	//Part
    	IxbHndHelper.checkConflictForAttribute(ExpImpForERPMaterialAttr.class, objInDB, docElmt, imp);
    	IxbHndHelper.checkConflictForAttribute(ExpImpForIBAAttr.class, objInDB, docElmt, imp);
    	IxbHndHelper.checkConflictForAttribute(ExpImpForTypeDefinitionAttr.class, objInDB, docElmt, imp);
        
    }

/*
 * Import
 */
    /**
     * Import the elements. Importable packages are not supported and only get logged.
     * @param elmtsToImport
     *         The elements to import
     * @param imp
     *          Importer object
     * @param pathallParents
     *          The path that provides mapping information which indicates how existing object
     *          migrate over system
     * @param context
     *          The root path
     * @return The list object contains object to import and object referred to
     * @throws WTException
     */
    @Override
    public List<IxbHndHelper.ElementObjectPair> importElements(List<IxbElement> elmtsToImport, Importer imp, String pathallParents, String context) throws WTException{
        // In package context nothing is imported. The elements are only listed in a user log
        // message, and null is returned.
        if(IXApplicationContext.PACKAGE.equals(imp.getContextData().getIXApplicationContext()) == true){
            //importable packages are not supported
            int i = 0, n = (elmtsToImport == null) ? (0) : (elmtsToImport.size());
            String str = "";
            for(i = 0; i < n; i++){
                IxbElement el = elmtsToImport.get(i);
                // Each entry reads "name (number) versionId.iterationId", e.g. "Bolt (0042) A.3".
                str += 
                    el.getValue("name") + 
                    " (" + el.getValue("number") + ") " + 
                    el.getValue("versionInfo/versionId") + "." + el.getValue("versionInfo/iterationId");

                // The separator goes only between entries, giving "X (1) A.1, Y (2) B.2" for two
                // elements.
                if(i < (n-1))  //if this is not the last one
                    str += ", ";
            }
            // The message is logged only when at least one element was listed.
            if(false == "".equals(str))
                LogHelper.userLog(IXB_RESOURCE,
                        "IMPORTABLE_PACKAGES_NOT_SUPPORTED_MESSAGE",
                        new String[]{str}
                );
            // Callers get null here, not an empty list, for package imports.
            return null;
        }
        else
            return super.importElements(elmtsToImport, imp, pathallParents, context);
    }

    /**
     * This method creates a new ERPMaterial object. It has to be empty in order eventually
     * be updated with attributes that appropriate IxbElement object has
     * @param docElmt
     * The docElmt contains the appropriate IxbDocument (element) structure for an ERPMaterial
     * object being created
     * @param imp
     * The Importer object
     * @return ERPMaterial object that is empty
     * @throws WTException
     * Thrown by the domain lookup
     */
    public Object createObject(IxbElement docElmt, Importer imp) throws WTException{
        // The material starts empty. Its attributes are filled later by importObjectAttributes,
        // and its local id is filled after the store.
        ERPMaterial part = ERPMaterial.newERPMaterial();
        // The domain must be set before the object is saved. It comes from the domain information
        // written as "domainName" on export.
        part.setDomainRef(ESIIxbHndHelper.getDomainRef(docElmt, imp));
         return part;
    }

    /**
     * Stores the newly created (ERPMaterial) object in the database
     * @param newObj newly created object that will be stored in the database
     * @param docElmt docElmt contain the appropriate IxbDocument (element) structure for
     * the ERPMaterial object being stored
     * @param imp imp The Importer object
     * @return the stored object
     * @throws WTException Thrown when the object could not be stored
     */
    public Object storeObject(Object newObj, IxbElement docElmt, Importer imp) throws WTException{
        try{
            
            // The save is delegated so a subclass can override createERPMaterial.
            newObj = createERPMaterial(newObj, docElmt, imp);
        }
        catch(Exception ex){
            // Every exception, including WTException, is logged and then passed on to the caller
            // as a WTException.
            LogHelper.devExc(ex, "ExpImpForERPMaterial.storeObject: could not store a newERPMaterial");
            if (ex instanceof WTException) throw (WTException) ex;
            throw new WTException(ex);
        }

        return newObj;
    }

    /**
     * The call to the PersistenceServer is extracted in the separate method that can
     * be overridden by a subclass
     * @param newObj newly created object that will be stored in the database
     * @param docElmt docElmt contain the appropriate IxbDocument (element) structure for
     * the ERPMaterial object being stored
     * @param imp imp The Importer object
     * @return the saved object
     * @throws WTException Thrown by the internal database store call
     */
    protected Object createERPMaterial(Object newObj, IxbElement docElmt, Importer imp) throws WTException{
        // The instance returned by save replaces the argument, and callers must use this returned
        // object.
        return (newObj = (ERPMaterial)PersistenceHelper.manager.save((WTObject)newObj));
    }
    
    @Override
    public int getImportPriority() throws WTException {
        // Import priority orders this handler relative to others. The value is owned by
        // ESIIxbHndHelper.
        return ESIIxbHndHelper.IMPORT_PRIORITY_ERPMATERIAL;
    }    

    /**
     * This method imports all attributes of the IxbElement to an ERPMaterial object.
     * @param newObj
     * Newly created ERPMaterial object
     * @param docElmt
     * An IxbElement object which represents appropriate DOM entity
     * within which we define attributes of an object
     * @param imp
     * The Importer object
     * @return newObj
     * A newly populated object
     * @throws WTException
     * Thrown by internal ExpImp attributes
     */
    public Object importObjectAttributes(Object newObj, IxbElement docElmt, Importer imp) throws WTException{
        // The local id is deliberately left out here and imported only after the store. Each call
        // may return a different object, so the result is reassigned every time.
        newObj = IxbHndHelper.importAttribute(ExpImpForERPMaterialAttr.class, newObj, docElmt, imp);
        
        newObj = IxbHndHelper.importAttribute(ExpImpForIBAAttr.class, newObj, docElmt, imp);
        newObj = IxbHndHelper.importAttribute(ExpImpForTypeDefinitionAttr.class, newObj, docElmt, imp);

        return newObj;
    }

    /**
     * Runs after storeObject. newObj must be an ERPMaterial; the work is delegated so subclasses
     * can extend post-store imports.
     */
    public Object importObjectAttributesAfterStore(Object newObj, IxbElement docElmt, Importer imp) throws WTException{
        newObj = importERPMaterialAttributesAfterStore(docElmt, imp, (ERPMaterial)newObj);

        return newObj;
    }

    /**
     * Imports the local id once the material has been stored.
     */
    protected ERPMaterial importERPMaterialAttributesAfterStore(IxbElement docElmt, Importer imp, ERPMaterial newObj) throws WTException{
        // The local id is imported only once the material is stored, and the returned object
        // replaces newObj.
        ERPMaterial part = (ERPMaterial)IxbHndHelper.importAttribute(ExpImpForLocalIdAttr.class, newObj, docElmt, imp);

        return part;
    }

    /**
     * Prefixes developer log messages with this class name.
     */
    private static void PP(String msg){
        LogHelper.devLog("ExpImpForERPMaterial: " + msg);
    }
}
