/*
 * Exports and imports ERPPartSpecificPlantData objects. Export writes the local id, ufid and
 * domain path, then the class-specific attributes, the type definition and IBA values. Import
 * creates a new object carrying the domain reference from the element, then applies class
 * attributes, IBA values and the type definition. storeObject then saves the object, and the local
 * id is applied after the store. In the package application context, importElements imports
 * nothing and only logs which elements were skipped. Conflict checking records an existing-object
 * conflict when resolution is enabled, then checks ufid, class attributes, IBA values and type
 * definition.
 */
package wt.esi.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.admin.DomainAdministered;
import wt.esi.ERPPartSpecificPlantData;
import wt.esi.ixb.handlers.forclasses.attr.ExpImpForERPPartSpecificPlantDataAttr;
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
 * IXB handler for the objects of the ERPPartSpecificPlantData class.
 */

@ExportableType(
		handlerType="Class",
		className=ERPPartSpecificPlantData.class,
		generateCode=false,
		rootTag="ERPPartSpecificPlantData"
		)
public class ExpImpForERPPartSpecificPlantData extends _ExpImpForERPPartSpecificPlantData {
	private static final Logger mpmlLogger = LogR.getLogger(ExpImpForERPPartSpecificPlantData.class.getName());
	/**
	 * Resource bundle name used with the IMPORTABLE_PACKAGES_NOT_SUPPORTED_MESSAGE key when
	 * package imports are skipped.
	 */
	private static String IXB_RESOURCE="wt.esi.ixb.publicforhandlers.ixbResource";

	public ExpImpForERPPartSpecificPlantData() {
		super();
	}

	protected String getRootTag() {
		return "ERPPartSpecificPlantData";
	}

	@Override
	protected void exportAttributes(Object object, IxbDocument ixbDoc, Exporter exporter) throws WTException {
		ERPPartSpecificPlantData plantData = (ERPPartSpecificPlantData) object;
		// Common identity attributes are written before the class-specific ones; addAdditionalInfo
		// is passed as false.
		exportCommonAttributes(plantData, ixbDoc, exporter, false);
		exportERPPartSpecificPlantDataAttributes(plantData, ixbDoc, exporter);
	}

	protected void exportCommonAttributes(Object object, IxbElement ixbElement, Exporter exporter,
			boolean addAdditionalInfo) throws WTException {
		IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, object, ixbElement, exporter);
		IxbHndHelper.exportAttribute(ExpImpForUfidAttr.class, object, ixbElement, exporter);

        // The object must be DomainAdministered; its domain path goes under "domainName" for the
        // domain lookup done in createObject.
        String domain = ESIIxbHndHelper.getDomainPath((DomainAdministered)object);
        ixbElement.addValue("domainName", domain);
	}

	protected void exportERPPartSpecificPlantDataAttributes(
			ERPPartSpecificPlantData plantData, IxbDocument ixbDoc,
			Exporter exporter) throws WTException {
		// Class attributes come first, then type definition, then IBA values.
		IxbHndHelper.exportAttribute(ExpImpForERPPartSpecificPlantDataAttr.class, plantData, ixbDoc, exporter);
		IxbHndHelper.exportAttribute(ExpImpForTypeDefinitionAttr.class, plantData, ixbDoc, exporter);
		IxbHndHelper.exportAttribute(ExpImpForIBAAttr.class, plantData, ixbDoc, exporter);
	}

	/*
	 * it's checking, by taking all conflict attributes, whether the
	 * object in the xml file has got any conflict with the existing object
	 */
	public void checkConflicts(IxbElement ixbElement, Importer importer) throws WTException {
		// Conflicts recorded during the checks below are attributed to this element's display ID;
		// the ID is cleared to "" once the checks finish.
		importer.generalConflictSet.setCurrentObjectID(getObjectDisplayID(ixbElement, importer));

		// Null when no matching object exists; the conflict then carries a null ufid.
		Object existingObject = _findAmongExistingObjects(ixbElement, importer);

		if (importer.shouldPerformConflictResolution()) {
			importer.existingObjectsConflictSet.addConflict(
					new ExistObjConflict(ixbElement,
							getObjectDisplayID(ixbElement, importer),
							(existingObject != null ? IxbHndHelper.getUfidOfObject((Federatable)existingObject) : null),
							null /*message*/)
					);
		}

		// Attribute checks run whether or not conflict resolution is enabled.
		checkERPPartSpecificPlantDataConflicts(ixbElement, importer, existingObject);
		importer.generalConflictSet.setCurrentObjectID("");
	}

	protected void checkERPPartSpecificPlantDataConflicts(IxbElement ixbElement, Importer importer,
														  Object existingObject) throws WTException
	{
		// WARNING: Use of Null value during conflict checking should be
		// very careful because it's used to determine matching object and
		// will not necessarily trigger conflict.
		IxbHndHelper.checkConflictForAttribute(ExpImpForUfidAttr.class, existingObject, ixbElement, importer);
		IxbHndHelper.checkConflictForAttribute(ExpImpForERPPartSpecificPlantDataAttr.class, existingObject, ixbElement, importer);
		IxbHndHelper.checkConflictForAttribute(ExpImpForIBAAttr.class, existingObject, ixbElement, importer);
		IxbHndHelper.checkConflictForAttribute(ExpImpForTypeDefinitionAttr.class, existingObject, ixbElement, importer);
	}

	/**
	 * When true, importObjectAttributes returns null without importing anything; isIgnored reports
	 * the value.
	 */
	private boolean ignored = false;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<IxbHndHelper.ElementObjectPair> importElements(List<IxbElement> ixbElements, Importer importer, String elementName, String parentRefNodePath)throws WTException 
	{
		// In the package context nothing is imported and null is returned; other contexts go to
		// the superclass.
		if (IXApplicationContext.PACKAGE.equals(importer.getContextData().getIXApplicationContext())) {
			// A null list counts as zero elements, so the loop does not run and no message is
			// logged.
			int cntAsmToIgnore = (ixbElements == null ? 0 : ixbElements.size());

			String strAsmToIgnore = "";
			for (int ii = 0; ii < cntAsmToIgnore; ii++) {
				IxbElement ixbElement = ixbElements.get(ii);
				// Each element becomes "name (number) versionId.iterationId". For example, name
				// Bracket, number 100, version A and iteration 2 give "Bracket (100) A.2", with ",
				// " between entries but not after the last one.
				strAsmToIgnore += ixbElement.getValue("name") + " (" + ixbElement.getValue("number") + ") "
						+ ixbElement.getValue("versionInfo/versionId") + "." + ixbElement.getValue("versionInfo/iterationId");
				if (ii < (cntAsmToIgnore - 1)) strAsmToIgnore += ", ";
			}

			if (!"".equals(strAsmToIgnore))
				LogHelper.userLog(IXB_RESOURCE,"IMPORTABLE_PACKAGES_NOT_SUPPORTED_MESSAGE",new String[] { strAsmToIgnore });

			return null;
		} else {	
			return super.importElements(ixbElements, importer, elementName, parentRefNodePath);
		}
	}

	@Override
	public Object createObject(IxbElement ixbElement, Importer importer) throws WTException {

		// The domain reference is set here, before storeObject saves the object, so it is
		// persisted with it.
		ERPPartSpecificPlantData newData = ERPPartSpecificPlantData.newERPPartSpecificPlantData();
		newData.setDomainRef(ESIIxbHndHelper.getDomainRef(ixbElement,importer));

		return newData;
	}

	@Override
	public Object storeObject(Object object, IxbElement ixbElement, Importer importer) throws WTException {
		// Any exception, WTException included, is logged and passed on to the caller as a WTException.
		try {
			// Any exception is logged; a WTException is rethrown as is, and any other exception is
			// wrapped in a new WTException.
			return createERPPartSpecificPlantData(object, ixbElement, importer);
		} catch (Exception eee) {
			final String xx = "ExpImpForERPPartSpecificPlantData.storeObject: could not store a newERPPartSpecificPlantData" ;
			LogHelper.devExc(eee, xx);

			if (eee instanceof WTException) throw (WTException) eee;
			throw new WTException(eee);
		}
	}

	protected Object createERPPartSpecificPlantData(Object object, IxbElement ixbElement, Importer importer) throws WTException {
		Object pObj = object;

		// The object returned by save is what storeObject returns, not the one passed in.
		pObj = (ERPPartSpecificPlantData) PersistenceHelper.manager.save((WTObject) pObj);

		return pObj;
	}

	/**
	 * Returns the same import priority, 50, as the ERPMaterialSet handler.
	 */
	public int getImportPriority() throws WTException {
		return 50;
	}

	public Object importObjectAttributes(Object object,
			IxbElement ixbElement, Importer importer) throws WTException
	{

		if(ignored) return null;
		Object pObj = object;

		// Each result is fed into the next import, so the type definition is applied last and
		// supersedes earlier values for the same attribute.
		pObj = IxbHndHelper.importAttribute(ExpImpForERPPartSpecificPlantDataAttr.class, pObj, ixbElement, importer);
		pObj = IxbHndHelper.importAttribute(ExpImpForIBAAttr.class, pObj, ixbElement, importer);
		pObj = IxbHndHelper.importAttribute(ExpImpForTypeDefinitionAttr.class, pObj,ixbElement, importer);

		return pObj;
	}

	/**
	 * Imports object attributes for an object.
	 */
	public Object importObjectAttributesAfterStore(final Object object,final IxbElement ixbElement, final Importer importer) throws WTException {
		// The stored object must be an ERPPartSpecificPlantData for this cast.
		return importERPPartSpecificPlantDataAttributesAfterStore(ixbElement, importer,(ERPPartSpecificPlantData) object);
	}

	protected ERPPartSpecificPlantData importERPPartSpecificPlantDataAttributesAfterStore(IxbElement ixbElement,
																						  Importer importer, ERPPartSpecificPlantData pObj) throws WTException {
		// The local id is applied only after the object has been saved.
		pObj = (ERPPartSpecificPlantData) IxbHndHelper.importAttribute(ExpImpForLocalIdAttr.class, pObj, ixbElement, importer);
		// IBAAttr handle by attributes.

		return pObj;
	}
	private static void PP(String stringX) {
		LogHelper.devLog("ExpImpForERPPartSpecificPlantData: " + stringX);
	}
	public boolean isIgnored() {
		return ignored;
	}
}
