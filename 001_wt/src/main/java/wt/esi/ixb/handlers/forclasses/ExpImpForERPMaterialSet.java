package wt.esi.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.esi.ERPMaterialSet;
import wt.esi.ixb.handlers.forclasses.attr.ExpImpForERPMaterialSetAttr;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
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
 * IXB handler for the objects of the ERPMaterialSet class.
 */
@ExportableType(
		handlerType="Class",
		className=ERPMaterialSet.class,
		generateCode=false,
	    rootTag="ERPMaterialSet"
		)
public class ExpImpForERPMaterialSet extends _ExpImpForERPMaterialSet {

	private static final Logger mpmlLogger = LogR.getLogger(ExpImpForERPMaterialSet.class.getName());

	/**
	 * Resource bundle holding the message that importElements logs for package imports.
	 */
	private static String IXB_RESOURCE="wt.esi.ixb.publicforhandlers.ixbResource";

	/**
	 * Default Constructor.
	 */
	public ExpImpForERPMaterialSet() {
		super();
	}
	
	protected String getRootTag() {
		return "ERPMaterialSet";
	}
	
	@Override
	protected void exportAttributes(Object object, IxbDocument ixbDoc, Exporter exporter) throws WTException {
		ERPMaterialSet set = (ERPMaterialSet) object;
		
		exportCommonAttributes(set, ixbDoc, exporter, false);
		exportERPMaterialSetAttributes(set, ixbDoc, exporter);
	}
	
	protected void exportCommonAttributes(Object object, IxbElement ixbElement, Exporter exporter,
			boolean addAdditionalInfo) throws WTException {
        IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, object, ixbElement, exporter);
        IxbHndHelper.exportAttribute(ExpImpForUfidAttr.class, object, ixbElement, exporter);
        IxbHndHelper.exportAttribute(ExpImpForERPMaterialSetAttr.class, object, ixbElement, exporter);
       
	}
	
	/**
	 * Empty hook that runs after the common attributes, left for subclasses to add set-specific
	 * values.
	 */
	protected void exportERPMaterialSetAttributes(ERPMaterialSet set, IxbDocument ixbDoc, Exporter exporter) throws WTException {
	}
	
	/*
     * it's checking, by taking all conflict attributes, whether the
     * object in the xml file has got any conflict with the existing object
     */
    public void checkConflicts(IxbElement ixbElement, Importer importer) throws WTException {
    // Conflicts raised while checking are recorded under this element's display ID. The ID is
    // cleared to "" at the end.
    importer.generalConflictSet.setCurrentObjectID(getObjectDisplayID(ixbElement, importer));

    Object existingObject = _findAmongExistingObjects(ixbElement, importer);

    if (importer.shouldPerformConflictResolution()) {
	    // When conflict resolution is on, one ExistObjConflict is added per element, whether or
	    // not a match exists. The ufid is null when there is none.
	    importer.existingObjectsConflictSet.addConflict(
	   			 	new ExistObjConflict(ixbElement, 
	                               getObjectDisplayID(ixbElement, importer),
	                               (existingObject != null ? IxbHndHelper.getUfidOfObject((Federatable)existingObject) : null),
	                               			null /*message*/)
	    );
   	}
	// The attribute checks run even when existingObject is null.
	checkERPMaterialSetConflicts(ixbElement, importer, existingObject);

    importer.generalConflictSet.setCurrentObjectID("");
	}  

    protected void checkERPMaterialSetConflicts(IxbElement ixbElement, Importer importer,
            Object existingObject) throws WTException {
            // WARNING: Use of Null value during conflict checking should be
            // very careful because it's used to determine matching object and
            // will not necessarily trigger conflict.
            IxbHndHelper.checkConflictForAttribute(ExpImpForUfidAttr.class, existingObject, ixbElement, importer);
            IxbHndHelper.checkConflictForAttribute(ExpImpForERPMaterialSetAttr.class, existingObject, ixbElement, importer);
    }
    
    
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<IxbHndHelper.ElementObjectPair> importElements(List<IxbElement> ixbElements,
			Importer importer, String elementName, String parentRefNodePath)
			throws WTException {

		// In package context nothing is imported. Every element is named in one user message and
		// null is returned. Two elements give, for example, "A (1) A.1, B (2) B.3". An empty or
		// null list logs nothing.
		if (IXApplicationContext.PACKAGE.equals(importer.getContextData().getIXApplicationContext())) {
				int cntAsmToIgnore = (ixbElements == null ? 0 : ixbElements.size());
				String strAsmToIgnore = "";

				for (int ii = 0; ii < cntAsmToIgnore; ii++) {
					IxbElement ixbElement = ixbElements.get(ii);
					strAsmToIgnore += ixbElement.getValue("name") + " (" + ixbElement.getValue("number") + ") "
										+ ixbElement.getValue("versionInfo/versionId") + "." + ixbElement.getValue("versionInfo/iterationId");
					// A separator goes only between entries, never after the last.
					if (ii < (cntAsmToIgnore - 1)) strAsmToIgnore += ", ";                 
				}

				if (!"".equals(strAsmToIgnore))
					LogHelper.userLog(IXB_RESOURCE,"IMPORTABLE_PACKAGES_NOT_SUPPORTED_MESSAGE",new String[] { strAsmToIgnore });
				
				return null;
		} else{
				return super.importElements(ixbElements, importer, elementName, parentRefNodePath);
		}
	}

	
	@Override
	public Object createObject(IxbElement ixbElement, Importer importer) throws WTException {
		Object obj=null, tempObj=null;

		// Creates an empty set. importObjectAttributes fills it and storeObject persists it.
		obj = ERPMaterialSet.newERPMaterialSet();
        return obj;
	}
	
	public int getImportPriority() throws WTException {
        return 50;
    }

	/**
	 * Imports object attributes for an ERPMaterialSet object.  This method imports
	 * the following special attributes:
	 * <OL>
	 *   <LI>ERPMaterialSet specific attributes</LI>
	 * </OL>
	 * Given the existence of the inheritance hierarchy, after the regular
	 * attributes are set in the object, the special attributes must be
	 * imported so that they supersede the regular attributes if there are a
	 * mix of regular and special attributes that pertain to the same attribute
	 * of the object.
	 */
	public Object importObjectAttributes(Object object, IxbElement ixbElement, Importer importer) throws WTException {
		Object pObj = object;
       
		pObj = IxbHndHelper.importAttribute(ExpImpForERPMaterialSetAttr.class, pObj, ixbElement, importer);
		
		return pObj;
	}
	
	private static void PP(String stringX) {
	  LogHelper.devLog("ExpImpForERPMaterialSet: " + stringX);
	}
	
	/**
	 * Imports object attributes for an object.
	 */
	public Object importObjectAttributesAfterStore(final Object object,
	final IxbElement ixbElement, final Importer importer) throws WTException {
          // The cast assumes the object is the ERPMaterialSet returned by storeObject.
          return importERPMaterialSetAttributesAfterStore(ixbElement, importer,(ERPMaterialSet) object);
   }  
	protected ERPMaterialSet importERPMaterialSetAttributesAfterStore(IxbElement ixbElement,
            Importer importer, ERPMaterialSet pObj) throws WTException {

   	    // The local id is applied only after the set has been stored.
   	    pObj = (ERPMaterialSet) IxbHndHelper.importAttribute(ExpImpForLocalIdAttr.class, pObj, ixbElement, importer);
       return pObj;
    }
	
	/**
	 * Saves an ERPMaterialSet instance or updates an existing instance.
	 */
	@Override
	public Object storeObject(final Object object, final IxbElement ixbElement,Importer importer) throws WTException {
		// Any exception, WTException included, is logged and then propagated as a WTException.
		try {

			return createERPMaterialSet(object, ixbElement, importer);

		} catch (Exception eee) {
			 
			final String xx = "ExpImpForERPMaterial.storeObject: could not store a newERPMaterial" ;			
			LogHelper.devExc(eee, xx);

			if (eee instanceof WTException) throw (WTException) eee;
			throw new WTException(eee);
		}
	}

	protected Object createERPMaterialSet(Object object, IxbElement ixbElement,
			Importer importer) throws WTException {
		Object pObj = object;

		// The save comes first, so the birth ufid below is stored against the persisted set.
		pObj = (ERPMaterialSet) PersistenceHelper.manager.save((WTObject) pObj);

		// Pairs the ufid read from the element with the id of the importer's target container.
		String ufid = ixbElement.getValue("ObjectID/ufid");
        String containerId = IxbHndHelper.getContainerId(
               IxbHndHelper.getContainerRefFromImporter(ixbElement, importer));

        IxbHndHelper.storeObjectsBirthUfid((Federatable)pObj, ufid, containerId);

        		String localId = ixbElement.getValue("ObjectID/localId");
		
		// A missing or blank localId skips this step. The key is the localId with "UFID_KEY"
		// appended, so "abc" becomes "abcUFID_KEY".
		if(localId != null && localId.trim().length()>0)
			importer.addToModifiedObjects(localId + "UFID_KEY", object);
		

		return pObj;
	}

}
