package wt.configurablelink.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;
import java.util.Map;

import wt.access.ixb.handlers.forattributes.ExpImpForSecurityLabelsAttr;
import wt.configurablelink.ConfigurableMastersLink;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.ixb.handlers.forattributes.ExpImpForIBAAttr;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.handlers.forattributes.ExpImpForTypeDefinitionAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForLinkObject;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.type.TypedUtility;
import wt.ufid.Federatable;
import wt.util.WTException;
import wt.vc.Mastered;

/**
 * ExpImp handler for ConfigurableMastersLink.
 */

@ExportableType(handlerType = "Class", className = ConfigurableMastersLink.class, generateCode = false, rootTag = "ConfigurableMastersLink")
public class ExpImpForConfigurableMastersLink extends ExpImpForConfigurableLink {

	/**
	 * Static, so these totals add up across every instance of this handler until reset.
	 */
	protected static long performanceExportTime = 0;
	protected static long performanceImportTime = 0;
	protected static boolean isPerformanceEnabled = false;

	protected Class getLinkClass() {
		return ConfigurableMastersLink.class;
	}

	protected String getRootTag() {
		return "ConfigurableMastersLink";
	}

	/**
	 * Role A is the traced-by end and role B the traces end; both paths must match those written
	 * by exportAttributes.
	 */
	protected String getLinkRoleATag() {
		return "configLinkTracedBy/ObjectReference";
	}

	protected String getLinkRoleBTag() {
		return "configLinkTraces/ObjectReference";
	}

	protected ExpImpForLinkObject.LinkStoreOwnershipType getLinkStoreOwnershipType() {
		// Unlike the describe handler's ROLES_BOTH, this link uses NONE.
		return LinkStoreOwnershipType.NONE;
	}

	/**
	 * Empty implementation: no error is logged for missing endpoints.
	 */
	@Override
	protected void logMissingEndpointsError(Persistable obj1, Persistable obj2) throws WTException {

	}

	/**
	 * Should the dangling link object be created if all or any one role object
	 * is not found for the link, during importing a newly created object in the
	 * database? By default, the method returns true for allowing a dangling
	 * link where the link is created with non-null object in one role, but null
	 * in the other role. If you don't want such a link, return false.
	 */
	protected boolean isDanglingLinkAllowed(IxbElement element, Importer importer) {
		// Always true, so a link is still created when one role object cannot be found.
		return true;
	}

	public void checkConflicts(List<IxbElement> elements, Importer importer) throws WTException {
		// for calculating performance
		long startTime = 0;
		if (isPerformanceEnabled) {
			startTime = System.currentTimeMillis();
		}
		// Conflicts are checked for IBA, type definition and security labels, the same three
		// attributes importObjectAttributes brings in.
		List xeomObjs = _findAmongExistingObjects(elements, importer);

		// iba attrs
		IxbHndHelper.checkConflictForAttributeBatch(ExpImpForIBAAttr.class,
				xeomObjs, importer, this);

		// typedefinition
		IxbHndHelper.checkConflictForAttributeBatch(
				ExpImpForTypeDefinitionAttr.class, xeomObjs, importer, this);

		// security labels
		IxbHndHelper.checkConflictForAttributeBatch(
				ExpImpForSecurityLabelsAttr.class, xeomObjs, importer, this);

		// for calculating performance
		if (isPerformanceEnabled) {
			performanceImportTime += (System.currentTimeMillis() - startTime);
		}
	}

	protected void exportAttributes(Object expObject, IxbDocument doc,
			Exporter exporter) throws WTException {

		// for calculating performance
		long startTime = 0;
		if (isPerformanceEnabled) {
			startTime = System.currentTimeMillis();
		}

		// Traced-by is written before traces; federatable ends use ufid, all others use local
		// object id.
		ConfigurableMastersLink partMasterLink = (ConfigurableMastersLink) expObject;
		// export localId
		IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, expObject,
				doc, exporter);
		// part Master Link: .../configLinkTracedBy/ObjectReference/ufid
		Mastered linkedObj2 = partMasterLink.getTracedBy();
		if (linkedObj2 instanceof Federatable) {
			doc.addValue("configLinkTracedBy/ObjectReference/ufid",
					IxbHndHelper.getUfidString((Federatable) linkedObj2,
							exporter));
		} else {
			doc.addValue("configLinkTracedBy/ObjectReference/localId",
					IxbHndHelper.getObjectIdImage(linkedObj2));
		}

		// part Master Link: .../configLinkTraces/ObjectReference/ufid
		Mastered linkedObj1 = partMasterLink.getTraces();
		if (linkedObj1 instanceof Federatable) {
			doc.addValue("configLinkTraces/ObjectReference/ufid",
					IxbHndHelper.getUfidString((Federatable) linkedObj1,
							exporter));
		} else {
			doc.addValue("configLinkTraces/ObjectReference/localId",
					IxbHndHelper.getObjectIdImage(linkedObj1));
		}

		// export typeDefinition
		IxbHndHelper.exportAttribute(ExpImpForTypeDefinitionAttr.class,
				expObject, doc, exporter);
		// export iba
		IxbHndHelper.exportAttribute(ExpImpForIBAAttr.class, expObject, doc,
				exporter);
		// export securitylabels
		IxbHndHelper.exportAttribute(ExpImpForSecurityLabelsAttr.class,
				expObject, doc, exporter);

		// for calculating performance
		if (isPerformanceEnabled) {
			performanceExportTime += (System.currentTimeMillis() - startTime);
		}

	}

	protected Object createLinkObject(IxbElement element, Importer importer,
			Persistable obj1, Persistable obj2) throws WTException {
		try {

			// Both roles are converted to their masters first. The link's type definition comes
			// from the type name in the element's externalTypeId, so it is created with the
			// subtype that was exported.
			ConfigurableMastersLink partMasterLinkObj = ConfigurableMastersLink.newConfigurableMastersLink(IxbHndHelper
					.makeSureItIsMaster(obj1), IxbHndHelper
					.makeSureItIsMaster(obj2), TypedUtility
					.getTypeDefinitionReference(
							TypedUtility.getTypeIdentifier(element.getValue("externalTypeId")).getTypename()));
			return partMasterLinkObj;
		} catch (Exception ex) {
			// obj1 is logged as tracedBy and obj2 as traces. Creation failures are logged and
			// return null.
			String s1 = (obj1 == null) ? null : obj1.getPersistInfo().getObjectIdentifier().toString();
			String s2 = (obj2 == null) ? null : obj2.getPersistInfo().getObjectIdentifier().toString();
			String externalTypeId = element.getValue("externalTypeId");
			LogHelper
					.devExc(
							ex,
							"ExpImpForConfigurableMastersLink.createLinkObject: could not create a ConfigurableMastersLink; tracedBy=<"
									+ s1 + ">, traces=<" + s2
									+ ">, externalTypeId=<" + externalTypeId
									+ ">");
		}
		return null;
	}

	public Object importObjectAttributes(Object importedObj, IxbElement element,
			Importer importer) throws WTException {
		// An ignored link yields null, so the import does not store it.
		if (isLinkIgnored(element, importer)) {
			return null;
		}
		// import iba attr
		Object obj = IxbHndHelper.importAttribute(ExpImpForIBAAttr.class,
				importedObj, element, importer);
		// import typedefinition
		obj = IxbHndHelper.importAttribute(ExpImpForTypeDefinitionAttr.class,
				obj, element, importer);
		// import security labels
		return IxbHndHelper.importAttribute(ExpImpForSecurityLabelsAttr.class,
				obj, element, importer);
	}

	/**
	 * Obtains the role A objects (masters) for the links represented by the
	 * given elements.
	 */
	protected Map<IxbElement, Persistable> getRoleAObject(
			List<IxbElement> ixbElements, Importer importer)
			throws WTException {
		// Passes true here, while the describe handler passes false for the same argument.
		Map<IxbElement, Persistable> roleAObjectMap = IxbHndHelper
				.getEndOftheLink(ixbElements, importer, getLinkRoleATag(),
						true, null);
		return roleAObjectMap;
	}

	/**
	 * Obtains the role B objects (masters) for the links represented by the
	 * given elements.
	 */
	protected Map<IxbElement, Persistable> getRoleBObject(
			List<IxbElement> ixbElements, Importer importer)
			throws WTException {
		Map<IxbElement, Persistable> roleBObjectMap = IxbHndHelper
				.getEndOftheLink(ixbElements, importer, getLinkRoleBTag(),
						true, null);
		return roleBObjectMap;
	}

	/**
	 * Returns the accumulated export time of ConfigurableMastersLink in milliseconds.
	 */
	public static long getPerformanceExportTime() {
		return performanceExportTime;
	}

	/**
	 * Returns the accumulated import time of ConfigurableMastersLink in milliseconds.
	 */
	public static long getPerformanceImportTime() {
		return performanceImportTime;
	}

	/**
	 * Resets performanceImportTime attribute
	 */
	public static void resetPerformanceImportTime() {
		performanceImportTime = 0;
	}

	/**
	 * Resets performanceExportTime attribute
	 */
	public static void resetPerformanceExportTime() {
		performanceExportTime = 0;
	}

	/**
	 * Sets the isPerformanceEnabled variable. 
	 * @param enabled if true, provides performance values. 
	 */
	public static void setIsPerformanceEnable(boolean enabled){
		isPerformanceEnabled = enabled;
	}


	@Override
	public void prepareForExport(WTCollection exportingObjs,Exporter exporter) throws WTException{
		// for calculating performance
		long startTime = 0;
		if(isPerformanceEnabled)
			startTime = System.currentTimeMillis();
	
		super.prepareForExport(exportingObjs, exporter);

		// for calculating performance
		if(isPerformanceEnabled)
			performanceExportTime += (System.currentTimeMillis() - startTime);

	}

	@Override
	public void prepareForImport(List<IxbElement> elements, Importer importer) throws WTException {
		// for calculating performance
		long startTime = 0;
		if(isPerformanceEnabled)
			startTime = System.currentTimeMillis();

		super.prepareForImport(elements, importer);

		// for calculating performance
		if(isPerformanceEnabled)
			performanceImportTime += (System.currentTimeMillis() - startTime);
	}

	@Override
	public List<IxbHndHelper.ElementObjectPair> importElements(List <IxbElement> elements,Importer importer, final String operation, final String RootTag) throws WTException{
		// for calculating performance
		long startTime = 0;
		if(isPerformanceEnabled)
			startTime = System.currentTimeMillis();

		List<IxbHndHelper.ElementObjectPair> importedElements = super.importElements(elements, importer, operation, RootTag);

		// for calculating performance
		if(isPerformanceEnabled)
			performanceImportTime += (System.currentTimeMillis() - startTime);
		return importedElements;
	}


}
