/*
 * Exports and imports the link between an ERPMaterial (role A) and an ERPPartSpecificPlantData
 * (role B). On export it writes the link's local id, then each end's ufid and container path under
 * the erpMaterial/ObjectReference and plantData/ObjectReference tags, then the type definition and
 * IBA values. On import, getRoleAObject and getRoleBObject read the ends back from those same tag
 * paths. createLinkObject builds the link from the two ends, and importObjectAttributes then
 * applies IBA and type definition values unless the link is ignored.
 */
package wt.esi.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import org.apache.log4j.Logger;

import wt.admin.DomainAdministered;
import wt.esi.ERPMaterial;
import wt.esi.ERPPartSpecificPlantData;
import wt.esi.ERPPartSpecificPlantDataLink;
import wt.esi.ixb.publicforhandlers.ESIIxbHndHelper;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.ixb.handlers.forattributes.ExpImpForIBAAttr;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.handlers.forattributes.ExpImpForTypeDefinitionAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForLinkObject;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.util.WTException;

@ExportableType(handlerType="Class", className=ERPPartSpecificPlantDataLink.class, generateCode=false, superClass=ExpImpForLinkObject.class,
   rootTag="ERPPartSpecificPlantDataLink")
public class ExpImpForERPPartSpecificPlantDataLink extends _ExpImpForERPPartSpecificPlantDataLink
{
	/**
	 * Used only by the debug lines in logMissingEndpointsError.
	 */
	private static final Logger mpmlLogger = LogR.getLogger(ExpImpForERPPartSpecificPlantDataLink.class.getName());
	
   /**
    * Must stay equal to the rootTag given in the ExportableType annotation.
    */
   protected java.lang.String getRootTag() {
	   return "ERPPartSpecificPlantDataLink";
   }
    
   protected void exportAttributes(Object object, IxbDocument  ixbDocument, Exporter  exportHandler) throws WTException
   {
	  ERPPartSpecificPlantDataLink objectToExport = (ERPPartSpecificPlantDataLink) object;
	  
	  // The local id is written before the end references, so it comes first in the exported
	  // element.
	  IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, objectToExport , ixbDocument, exportHandler);
	  
	  
	  ERPMaterial erpMaterial = objectToExport.getErpMaterial();
	  String erpMaterialUfid = IxbHndHelper.getUfidString(erpMaterial, exportHandler);
	  // The cast throws ClassCastException if an end is not DomainAdministered; the same holds for
	  // the plant data end below.
	  String erpMaterialObjectContainerPath = ESIIxbHndHelper.getContainerPath((DomainAdministered)erpMaterial);
	  
	  ERPPartSpecificPlantData plantData = objectToExport.getPlantData();
	  String plantDataUfid = IxbHndHelper.getUfidString(plantData, exportHandler);
	  String plantDataObjectContainerPath = ESIIxbHndHelper.getContainerPath((DomainAdministered)plantData);
	  
	  
	  
	  // These paths are getLinkRoleATag and getLinkRoleBTag plus "/ufid" or
	  // "/objectContainerPath", so a change on either side must be made on both or import cannot
	  // find the ends.
	  ixbDocument.addValue("erpMaterial/ObjectReference/ufid", erpMaterialUfid);
	  ixbDocument.addValue("erpMaterial/ObjectReference/objectContainerPath", erpMaterialObjectContainerPath);
	  
	  ixbDocument.addValue("plantData/ObjectReference/ufid", plantDataUfid);
	  ixbDocument.addValue("plantData/ObjectReference/objectContainerPath", plantDataObjectContainerPath);
	

	  IxbHndHelper.exportAttribute(ExpImpForTypeDefinitionAttr.class, objectToExport , ixbDocument, exportHandler);
	  IxbHndHelper.exportAttribute(ExpImpForIBAAttr.class, objectToExport , ixbDocument, exportHandler);
   }

	/**
	 * Only the type definition and IBA values are checked against the link that
	 * _findAmongExistingObjects returns; the ends and local id are not checked here.
	 */
	public void checkConflicts(IxbElement ixbElement, Importer importer) throws WTException {
		Object existingObject = _findAmongExistingObjects(ixbElement, importer);
		IxbHndHelper.checkConflictForAttribute(ExpImpForTypeDefinitionAttr.class, existingObject, ixbElement, importer);
		IxbHndHelper.checkConflictForAttribute(ExpImpForIBAAttr.class, existingObject, ixbElement, importer);
	}
	
	@Override
	protected void logMissingEndpointsError(Persistable end_1, Persistable end_2)throws WTException {
		 
		// Each missing end is reported separately, so when both ends are null two user errors are
		// logged; this method throws nothing of its own.
		Object[] arguments = new Object[0];
		if(end_1== null)
		{	   
			mpmlLogger.debug("end_1 : "+end_1);
			LogHelper.userError("0", arguments);
		}
		
		if(end_2== null)
		{
			mpmlLogger.debug("end_2 : "+end_2);
			LogHelper.userError("2", arguments);
		} 
 		
	}

	protected Object createLinkObject(IxbElement ixbElement, Importer importer, Persistable object_a, Persistable object_b)throws WTException {
		Object linkObject = null;		
		try{			 
				 // The casts are inside the try, so a wrong end type is caught here like any
				 // factory failure.
				 linkObject=ERPPartSpecificPlantDataLink.newERPPartSpecificPlantDataLink((ERPMaterial)object_a, (ERPPartSpecificPlantData)object_b);
			}
	    	catch(Exception e)
			{	    		
				String id_1 = object_a.getPersistInfo().getObjectIdentifier().toString();
				String id_2 = object_b.getPersistInfo().getObjectIdentifier().toString();
				// The exception is logged with both ends' object identifiers and not rethrown by
				// this block, so linkObject stays null and null is returned.
				LogHelper.devExc(e, "ERPPartSpecificPlantDataLink.newObject: could not create a ERPPartSpecificPlantDataLink; erpMaterial=<" + id_1 + ">, plantData=<" + id_2+ ">");
			
			}
		return linkObject;
	}

   public Object importObjectAttributes(Object object, IxbElement ixbElement, Importer  importer) throws WTException
   {
	   Object preparedLinkObject = null;
	   
	   // An ignored link gives null, and no IBA or type definition values are read.
	   if (isLinkIgnored(ixbElement, importer))
	    {
	      preparedLinkObject = null;
	    }
	    else
	    {
	      preparedLinkObject = object;
	      // The object returned by each importAttribute call is fed into the next, so the type
	      // definition import works on the result of the IBA import.
	      preparedLinkObject = IxbHndHelper.importAttribute(ExpImpForIBAAttr.class, preparedLinkObject, ixbElement, importer);
	      preparedLinkObject = IxbHndHelper.importAttribute(ExpImpForTypeDefinitionAttr.class, preparedLinkObject, ixbElement, importer);
	    
	    }
	    return preparedLinkObject;
   }

   private static void PP(String s)
   {
      LogHelper.devLog("ExpImpForERPPartSpecificPlantDataLink: " + s);
   }

   protected Class getLinkClass()
   {
      return ERPPartSpecificPlantDataLink.class;
   }

   // the XML tag path to ERPMaterial
   protected String getLinkRoleATag()
   {
	   
      return "erpMaterial/ObjectReference";
   }
   // the XML tag path to ERPPartSpecificPlantData
   protected String getLinkRoleBTag()
   {
      return "plantData/ObjectReference";
   }

   protected LinkStoreOwnershipType getLinkStoreOwnershipType()
   {
      return LinkStoreOwnershipType.NONE;
   }

   protected boolean isCheckNotCreateLinkForRoleA()
   {
      return false;
   }

   protected boolean isCheckNotCreateLinkForRoleB()
   {
      return false;
   }

   protected Persistable getRoleAObject(IxbElement ixbElement, Importer importer)
         throws WTException
   {
       // Reads role A from the same path that exportAttributes wrote for the ERPMaterial; role B
       // below differs only in its tag and in passing false.
       return IxbHndHelper.getEndOftheLink(ixbElement, importer, getLinkRoleATag(), true, null);  
   }

   protected Persistable getRoleBObject(IxbElement ixbElement, Importer importer)
         throws WTException
   {
       return IxbHndHelper.getEndOftheLink(ixbElement, importer, getLinkRoleBTag(), false, null); 
   }

}
