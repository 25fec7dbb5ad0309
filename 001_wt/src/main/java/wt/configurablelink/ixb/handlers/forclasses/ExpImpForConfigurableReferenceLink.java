/*
 * Exports and imports ConfigurableReferenceLink objects as XML elements whose root tag is
 * "ConfigurableReferenceLink", building on ExpImpForConfigurableLink. On export it writes a local
 * id, the ufid strings of both link ends, and the type-definition and IBA attributes. On import,
 * the base class drives the steps: it resolves role A and role B through the role tags, then
 * creates the link from a versioned role A and the master of role B. After that, IBA and
 * type-definition values are applied. When timing is enabled, the export and import steps add
 * their elapsed milliseconds to static counters that every instance of this handler shares.
 */
package wt.configurablelink.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;
import java.util.Map;

import wt.configurablelink.ConfigurableReferenceLink;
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
import wt.ufid.Federatable;
import wt.util.WTException;
import wt.vc.Iterated;

@ExportableType(handlerType = "Class", className = ConfigurableReferenceLink.class, generateCode = false, rootTag = "ConfigurableReferenceLink")
public class ExpImpForConfigurableReferenceLink extends ExpImpForConfigurableLink
{
	
	/************************************************************************
	* Members
	************************************************************************/
	protected static long performanceExportTime = 0;
	/**
	 * Elapsed milliseconds are summed here across all instances and calls until a reset method
	 * sets the counter back to zero.
	 */
	protected static long performanceImportTime = 0;
	protected static boolean isPerformanceEnabled = false;

	@Override
	protected String getRootTag() 
	{
		// The returned tag matches the rootTag given in the class annotation.
		return "ConfigurableReferenceLink"; 
	}

	/**
	 * Override it to export handler's specific data
	 * 
	 */
	@Override
	protected void exportAttributes(Object obj, IxbDocument targetDocument, Exporter exporter) throws WTException
	{
		long stTime = 0;
		if (isPerformanceEnabled)
		{
			stTime = System.currentTimeMillis();
		}
		ConfigurableReferenceLink configRefLink = (ConfigurableReferenceLink) obj;
		//first, export artificial LocalID
		IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, configRefLink, targetDocument, exporter);
		// The two ufid paths are the role tags from getLinkRoleATag and getLinkRoleBTag plus
		// "/ufid", so import reads the ends from the same place export writes them.
		String referencedBy = IxbHndHelper.getUfidString((Federatable)configRefLink.getReferencedBy(), exporter) ;
		String references = IxbHndHelper.getUfidString((Federatable)configRefLink.getReferences(), exporter) ;
		targetDocument.addValue("referencedBy/ObjectReference/ufid",referencedBy);
		targetDocument.addValue("references/ObjectReference/ufid",references);
		// The local id comes first, then both ends, then the type definition and the IBA values.
		IxbHndHelper.exportAttribute(ExpImpForTypeDefinitionAttr.class, configRefLink, targetDocument, exporter);
		IxbHndHelper.exportAttribute(ExpImpForIBAAttr.class, configRefLink, targetDocument, exporter);
		if (isPerformanceEnabled)
		{
			performanceExportTime += (System.currentTimeMillis() - stTime);
		}
	}

	@Override
	public void checkConflicts(List<IxbElement> elements, Importer importer) throws WTException 
	{
		long stTime = 0;
		if (isPerformanceEnabled)
		{
			stTime = System.currentTimeMillis();
		}
		// Only elements that already match stored objects are checked, first for IBA conflicts and
		// then for type-definition conflicts.
		List existingObjs = _findAmongExistingObjects(elements, importer);
		IxbHndHelper.checkConflictForAttributeBatch(ExpImpForIBAAttr.class, existingObjs, importer, this);
		IxbHndHelper.checkConflictForAttributeBatch(ExpImpForTypeDefinitionAttr.class, existingObjs, importer, this);
		if (isPerformanceEnabled)
		{
			performanceImportTime += (System.currentTimeMillis() - stTime);
		}
	}

	@Override
	protected void logMissingEndpointsError(Persistable roleA, Persistable roleB) throws WTException
	{
		// Both roles are ignored; message key "74" is logged with no arguments.
		LogHelper.userError("74", new Object[0]);
	}

	protected boolean isDanglingLinkAllowed(IxbElement element, Importer importer) {
		// This returns true whatever the element or importer is.
		return true;
	}

	protected Object createLinkObject(IxbElement element, Importer importer,
			Persistable roleA, Persistable roleB) throws WTException 
	{
		try
		{
			// Role A must be an Iterated, because any other type throws a ClassCastException. Role
			// B is replaced by its master before the link is built.
			return ConfigurableReferenceLink.newConfigurableReferenceLink((Iterated)roleA, IxbHndHelper.makeSureItIsMaster(roleB));
		}
		catch (Exception ex)
		{
			// Any exception is logged with each end's object identifier, or "null" when an end is
			// missing, and the method then returns null.
			String createdBy = (roleA == null) ? "null" : roleA.getPersistInfo().getObjectIdentifier().toString();
			String references = (roleB == null) ? "null" : roleB.getPersistInfo().getObjectIdentifier().toString();
			String devMsg = "ExpImpForConfigurableReferenceLink.createObject: could not create a ConfigurableReferenceLink; "
					+ "referencedBy=<" + createdBy + ">, " + "references=<" + references + ">";
			LogHelper.devExc(ex, devMsg);
		}
		return null;
	}

	public Object importObjectAttributes(Object obj, IxbElement element, Importer importer) throws WTException
	{
		// An ignored link returns null at once and gets no attributes.
		if (isLinkIgnored(element, importer))
		{
			return null;
		}
		// The object returned by the IBA import is passed on to the type-definition import, so the
		// final result has gone through both steps.
		Object entObject = IxbHndHelper.importAttribute(ExpImpForIBAAttr.class, obj,
				element, importer);
		entObject = IxbHndHelper.importAttribute(ExpImpForTypeDefinitionAttr.class, entObject, element, importer);
		return entObject;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected Class getLinkClass()
	{
		return ConfigurableReferenceLink.class;
	}

	@Override
	protected String getLinkRoleATag()
	{
		return "referencedBy/ObjectReference";
	}

	@Override
	protected String getLinkRoleBTag()
	{
		return "references/ObjectReference";
	}

	protected Map<IxbElement, Persistable> getRoleAObject(	List<IxbElement> refLinkElements, Importer importer) throws WTException 
	{
		// Role B is resolved in the same way, except that it passes true for the boolean argument
		// instead of false.
		return IxbHndHelper.getEndOftheLink(refLinkElements, importer, getLinkRoleATag(), false, null);
	}
	protected Map<IxbElement, Persistable> getRoleBObject(List<IxbElement> refLinkElements, Importer importer)
			throws WTException {
		return IxbHndHelper.getEndOftheLink(refLinkElements, importer, getLinkRoleBTag(), true, null);
	}

	protected ExpImpForLinkObject.LinkStoreOwnershipType getLinkStoreOwnershipType()
	{
		// The link is stored under role A ownership.
		return ExpImpForLinkObject.LinkStoreOwnershipType.ROLE_A;
	}

	public static long getPerformanceExportTime()
	{
		return performanceExportTime;
	}

	public static long getPerformanceImportTime()
	{
		return performanceImportTime;
	}
	
	public static void resetPerformanceImportTime()
	{
		performanceImportTime = 0;
	}
	
	public static void resetPerformanceExportTime()
	{
		performanceExportTime = 0;
	}
	
	/**
	 * Only calls that begin after this is switched on record a start time.
	 */
	public static void setIsPerformanceEnable(boolean enable)
	{
		isPerformanceEnabled = enable;
	}
	
	@Override
	public void prepareForExport(WTCollection objects, Exporter exporter) throws WTException
	{
		long stTime = 0;
		if (isPerformanceEnabled)
		{
			stTime = System.currentTimeMillis();
		}
		// The recorded time includes all the work done by the superclass.
		super.prepareForExport(objects, exporter);
		if (isPerformanceEnabled)
		{
			performanceExportTime += (System.currentTimeMillis() - stTime);
		}
	}
	
	@Override
	public void prepareForImport(List<IxbElement> elements, Importer importer) throws WTException
	{
		long stTime = 0;
		if (isPerformanceEnabled)
		{
			stTime = System.currentTimeMillis();
		}
		super.prepareForImport(elements, importer);
		if (isPerformanceEnabled)
		{
			performanceImportTime += (System.currentTimeMillis() - stTime);
		}
	}
	
	@Override
	public List<IxbHndHelper.ElementObjectPair> importElements(	List<IxbElement> elements,	Importer importer, String locationTag, String ignoreTag) throws WTException
	{
		long stTime = 0;
		if (isPerformanceEnabled)
		{
			stTime = System.currentTimeMillis();
		}
		// The time for prepareForImport, checkConflicts and importElements all goes into the same
		// import counter, so it shows their combined total.
		List<IxbHndHelper.ElementObjectPair> retList = super.importElements(elements, importer, locationTag, ignoreTag);
		if (isPerformanceEnabled)
		{
			performanceImportTime += (System.currentTimeMillis() - stTime);
		}
		return retList;
	}
}
