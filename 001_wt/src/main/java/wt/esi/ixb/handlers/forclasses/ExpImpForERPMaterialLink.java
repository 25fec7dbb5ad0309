/*
 * Writes an ERPMaterialLink to XML and rebuilds it on import; the link joins a WTPartMaster (role
 * A) to an ERPMaterialSet (role B). On export, exportAttributes writes the local id, then a ufid
 * and container path for each end, then the type definition and IBA values. The role tag paths
 * from getLinkRoleATag and getLinkRoleBTag are the same paths exportAttributes writes under. That
 * lets getRoleAObject and getRoleBObject find on import the ends written on export.
 * createLinkObject then builds the link from the two ends, and importObjectAttributes applies IBA
 * values and then the type definition.
 */
package wt.esi.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import org.apache.log4j.Logger;

import wt.esi.ERPMaterialLink;
import wt.esi.ERPMaterialSet;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.ixb.handlers.forattributes.ExpImpForIBAAttr;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.handlers.forattributes.ExpImpForTypeDefinitionAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForLinkObject;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.part.WTPartMaster;
import wt.util.WTException;

/**
 * IXB handler for the objects of the ERPMaterialLink class.
 */
@ExportableType(
		handlerType="Class",
		className=ERPMaterialLink.class,
		generateCode=false,
	    superClass=ExpImpForLinkObject.class,
	    rootTag="ERPMaterialLink"
		)
public class ExpImpForERPMaterialLink extends _ExpImpForERPMaterialLink {

	private static final Logger mpmlLogger = LogR.getLogger(ExpImpForERPMaterialLink.class.getName());
	

	/**
	 * Default Constructor.
	 */
	public ExpImpForERPMaterialLink() {
		super();
	}
	
	protected String getRootTag() {
		return "ERPMaterialLink";
	}
	
	@Override
	protected void exportAttributes(Object object, IxbDocument ixbDoc, Exporter exporter) throws WTException {
		// The cast throws ClassCastException if the object passed in is not an ERPMaterialLink.
		ERPMaterialLink link = (ERPMaterialLink) object;

		IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, link, ixbDoc, exporter);

		WTPartMaster partMaster = link.getErpVersioned();
		String partMasterUfid = IxbHndHelper.getUfidString(partMaster, exporter);
		// The part master must also be WTContained for this cast; its container reference supplies
		// the path written for both ends.
		WTContainerRef wtPartContainerRef = ((WTContained) partMaster).getContainerReference();
		String wtPartContainerPath = IxbHndHelper.getPathOfContainer(wtPartContainerRef);

		ERPMaterialSet materialSet = link.getErpMaterials();
		String materialSetUfid = IxbHndHelper.getUfidString(materialSet, exporter);
		// materialSetPath is computed from wtPartContainerRef, the part master's container, so
		// both objectContainerPath values written below are equal.
		String materialSetPath = IxbHndHelper.getPathOfContainer(wtPartContainerRef);

        // Each path is a role tag (getLinkRoleATag or getLinkRoleBTag) plus "/ufid" or
        // "/objectContainerPath", which is how the ends are located again on import.
        ixbDoc.addValue("erpVersioned/ObjectReference/ufid", partMasterUfid);
		ixbDoc.addValue("erpVersioned/ObjectReference/objectContainerPath", wtPartContainerPath);
		ixbDoc.addValue("erpMaterials/ObjectReference/ufid", materialSetUfid);
		ixbDoc.addValue("erpMaterials/ObjectReference/objectContainerPath", materialSetPath);

		IxbHndHelper.exportAttribute(ExpImpForTypeDefinitionAttr.class, link, ixbDoc, exporter);
        IxbHndHelper.exportAttribute(ExpImpForIBAAttr.class, link, ixbDoc, exporter);
	}
	
	/*
    * it's checking, by taking all conflict attributes, whether the
    * object in the xml file has got any conflict with the existing object
    */

    public void checkConflicts(IxbElement ixbElement, Importer importer) throws WTException {

        // May be null when no matching link exists; it is passed unchanged to both conflict
        // checks.
        Object link = _findAmongExistingObjects(ixbElement, importer);

        IxbHndHelper.checkConflictForAttribute(ExpImpForTypeDefinitionAttr.class, link, ixbElement, importer);

        IxbHndHelper.checkConflictForAttribute(ExpImpForIBAAttr.class, link, ixbElement, importer);
    }
    
    
	@Override
	protected void logMissingEndpointsError(Persistable p1, Persistable p2) throws WTException {
		// Message indexes for LogHelper.userError; each missing end is reported separately, so two
		// errors are logged when both ends are null.
		final String messageIndexForSourceNotFound = "76";
		final String messageIndexForTargetNotFound = "1";

	       if(p1==null) { 
			final Object xx[] = {};
	        	LogHelper.userError(messageIndexForSourceNotFound, xx);
	        }
			if(p2==null) { 
			final Object xx[] = {};
	        	LogHelper.userError(messageIndexForTargetNotFound, xx);
	        }
	}

	@Override
	protected Object createLinkObject(IxbElement ixbElement, Importer importer, Persistable p1, Persistable p2) throws WTException {
		try {
			// Any exception here, including a ClassCastException from the role casts, is caught.
			// It is logged with both ends' object identifiers, and null is returned instead of a
			// link.
			return ERPMaterialLink.newERPMaterialLink((WTPartMaster)p1, (ERPMaterialSet)p2 );
		} catch (Exception eee) {
			String linkId1,linkId2;
			 linkId1= p1.getPersistInfo().getObjectIdentifier().toString();
			 linkId2= p2.getPersistInfo().getObjectIdentifier().toString();
			final String xx = "ERPMaterialLink.newObject: could not create a ERPMaterialLink; partMaster=<" + linkId1 + ">, erpMaterialSet=<" + linkId2 + ">";			
			LogHelper.devExc(eee, xx);
			return null;
		}
	}

	/**
	 * Imports object attributes for an ERPMaterialLink object.  This method imports
	 * the following special attributes:
	 * <OL>
	 *   <LI>IBA attributes</LI>
	 *   <LI>Type definition</LI>
	 * </OL>
	 * Given the existence of the inheritance hierarchy, after the regular
	 * attributes are set in the object, the special attributes must be
	 * imported so that they supersede the regular attributes if there are a
	 * mix of regular and special attributes that pertain to the same attribute
	 * of the object.
	 */
	 public Object importObjectAttributes(Object object, IxbElement ixbElement, Importer importer) throws WTException {
	 
		// When the link is ignored, nothing is imported and null is returned to the caller.
		if(isLinkIgnored(ixbElement, importer)) return null;
		
		Object pObj = object;

		// Each importAttribute result replaces pObj, so the type definition import below works on
		// the object returned by the IBA import.
		pObj = IxbHndHelper.importAttribute(ExpImpForIBAAttr.class,
		pObj, ixbElement, importer);
		
		pObj = IxbHndHelper.importAttribute(ExpImpForTypeDefinitionAttr.class,
		pObj, ixbElement, importer);

		return pObj;
	}				
	/**
	 * Development log helper that prefixes each message with the class name.
	 */
	private static void PP(String stringX) {
		LogHelper.devLog("ExpImpForERPMaterialLink: " + stringX);
	}

	@Override
	protected Class getLinkClass() {
		return ERPMaterialLink.class;
	}

	
	@Override
	protected String getLinkRoleATag() {
		return "erpVersioned/ObjectReference";
	}
	
	@Override
	protected String getLinkRoleBTag() {
		return "erpMaterials/ObjectReference";
	}

	@Override
	protected Persistable getRoleAObject(IxbElement linkElement, Importer importer)
	throws WTException {
		// Role A is resolved with the flag true and WTPartMaster.class as the expected type; role
		// B below passes false and no class.
		return IxbHndHelper.getEndOftheLink(linkElement, importer, getLinkRoleATag(), true, WTPartMaster.class);
	}

	@Override
	protected Persistable getRoleBObject(IxbElement linkElement, Importer importer)
	throws WTException {
		return IxbHndHelper.getEndOftheLink(linkElement, importer, getLinkRoleBTag(), false, null);
	}

	@Override
	protected LinkStoreOwnershipType getLinkStoreOwnershipType() {
		// The link declares NONE as its store ownership type.
		return LinkStoreOwnershipType.NONE;
	}
}
