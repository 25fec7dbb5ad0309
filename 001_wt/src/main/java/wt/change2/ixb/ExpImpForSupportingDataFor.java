/*
 * Exports and imports SupportingDataFor links, carrying each link's affected-data reference
 * alongside the two role ends handled by the parent link handler. On export, prepareForExport
 * bulk-fetches the Ufids of every link's affected data into a MethodLocal map, and
 * exportAttributes writes each link's Ufid into the XML from that map. On import, prepareForImport
 * prunes the element list and caches a resolved affected-data reference per element, and
 * importObjectsAttributes sets that reference on each created link and then clears the cache. Each
 * prepare call must run before the matching per-object call in the same MethodLocal scope.
 */
package wt.change2.ixb;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.change2.Changeable2;
import wt.change2.SupportingDataFor;
import wt.change2.SupportingMaterial;
import wt.change2.VersionableChangeItem;
import wt.change2.ixb.attr.ExpImpChangeHelper;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.IxbHndCommonHelper;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.CollectionsServerHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.log4j.LogR;
import wt.method.MethodLocal;
import wt.ufid.FederatableServerHelper;
import wt.ufid.Ufid;
import wt.util.InstalledProperties;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Class to export/import SupportingDataFor links
 */
@ExportableType( handlerType = "Class", className = SupportingDataFor.class, generateCode = false, superClass = ExpImpForChangeLink.class, rootTag = "SupportingDataFor")
public class ExpImpForSupportingDataFor extends _ExpImpForSupportingDataFor
{

	private static final Logger logger = LogR.getLogger(ExpImpForSupportingDataFor.class.getName());
	/**
	 * Link affected-data reference to Ufid, filled once by prepareForExport so exportAttributes
	 * can look up each link without a query per object.
	 */
	private static MethodLocal<WTKeyedMap> affectedDataToUfids = new MethodLocal<>();
	/**
	 * XML element to resolved affected-data reference, written by prepareForImport and read, then
	 * cleared, by importObjectsAttributes.
	 */
	private static MethodLocal<Map<IxbElement, ObjectReference>> affectedDataMapCache = new MethodLocal<>();
	/**
	 * Set once by the static initializer below and returned unchanged by getImportPriority.
	 */
	private static Integer IMPORT_PRIORITY = null;

	/**
	 * Puts this handler's priority one above the markup handler's when that class can be loaded
	 * and created (a reported 90 gives 91); if loading fails, the default of 81 stays and the
	 * failure is logged.
	 */
	static
	{
		int priority = 81;
		try
		{
			final ClassExporterImporterTemplate theMarkUpTheViewable = (ClassExporterImporterTemplate) Class
					.forName("wt.ixb.handlers.forclasses.ExpImpForTheMarkUpTheViewable").newInstance();

			if (theMarkUpTheViewable != null)
			{
				logger.debug("Incrementing priority from the TheMarkUpTheViewable IXB handler.");
				priority = theMarkUpTheViewable.getImportPriority() + 1;
			}
		}
		catch (final ClassNotFoundException | InstantiationException | IllegalAccessException | WTException e)
		{
			// Logged as a warning when the service-center package is installed and as an error
			// otherwise; either way the default priority stays.
			logger.log(InstalledProperties.isInstalled("PTC.ServiceCenter") ? Level.WARN : Level.ERROR,
					"Unable to calculate import priority using the TheMarkUpTheViewable IXB handler.", e);
		}
		IMPORT_PRIORITY = Integer.valueOf(priority);
	}

	private static final String EXPORT_PROFILE_PREFIX;
	private static final String IMPORT_PROFILE_PREFIX;
	/**
	 * Builds prefixes such as "ProfAction_CME_ExpImpForSupportingDataFor_" for the ProfilePoint
	 * action names below.
	 */
	static
	{
		final String sup = ExpImpForSupportingDataFor.class.getSimpleName() + "_";
		EXPORT_PROFILE_PREFIX = "ProfAction_CME_" + sup;
		IMPORT_PROFILE_PREFIX = "ProfAction_CMI_" + sup;
	}

	@Override
	public int getImportPriority() throws WTException
	{
		return IMPORT_PRIORITY;
	}

	@Override
	protected String getRootTag()
	{
		return "SupportingDataFor";
	}

	@Override
	protected Class<?> getLinkClass()
	{
		return SupportingDataFor.class;
	}

	@Override
	public void prepareForExport(final WTCollection theSet, final Exporter theExpCtx) throws WTException
	{
		try (final ProfilePoint prepare = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "prepareForExport_all"))
		{
			try (ProfilePoint prepareSuper = ProfilePoint
					.profileAction(IMPORT_PROFILE_PREFIX + "prepareForExport_super"))
			{
				super.prepareForExport(theSet, theExpCtx);
			}

			try (ProfilePoint prepareLocal = ProfilePoint
					.profileAction(IMPORT_PROFILE_PREFIX + "prepareForExport_local"))
			{
				// When the exporter supplies delta objects for this link class, only those are
				// processed; otherwise every SupportingDataFor in the export set is.
				final WTCollection objects = IxbHndHelper.getDeltaObjectsForExport(theExpCtx, getLinkClass());
				WTCollection theLinks = objects != null ? objects : new WTHashSet(theSet.subCollection(SupportingDataFor.class, true));
				WTValuedMap links2affectedData = new WTValuedHashMap(theLinks.size());

				for (Iterator<?> iterator = theLinks.persistableCollection().iterator(); iterator.hasNext();)
				{
					SupportingDataFor sdf = (SupportingDataFor) iterator.next();
					ObjectReference affectedData = sdf.getAffectedDataReference();
					// Links without affected data get no map entry and so no Ufid in their XML.
					if (affectedData != null)
					{
						links2affectedData.put(sdf, affectedData);
					}
				}

				WTKeyedMap ufidsForAffectedData;
				try (ProfilePoint getUfids = ProfilePoint
						.profileAction(IMPORT_PROFILE_PREFIX + "prepareForExport_getUfids"))
				{
					// Inflating the values first lets all affected-data objects load as one batch
					// before their Ufids are requested together.
					CollectionsServerHelper.inflate(links2affectedData);
					ufidsForAffectedData = FederatableServerHelper.service
							.getUfids(links2affectedData.wtValues());
				}

				// Stored before the deflates below; exportAttributes later reads this same map.
				affectedDataToUfids.set(ufidsForAffectedData);

				// Both sides are deflated again once the Ufids are known, so the stored map does
				// not keep fully loaded objects.
				ufidsForAffectedData.wtKeySet().deflate();
				links2affectedData.wtValues().deflate();
			}
		}
	}

	@Override
	protected void exportAttributes(Object theObject, IxbDocument theXMLDoc, Exporter theExpCtx) throws WTException
	{
		try (final ProfilePoint p = ProfilePoint.profileAction(EXPORT_PROFILE_PREFIX + "exportAttributes_all"))
		{
			super.exportAttributes(theObject, theXMLDoc, theExpCtx); // export link info
			ObjectReference affectedDataReference = ((SupportingDataFor) theObject).getAffectedDataReference();
			WTKeyedMap ufidMap = affectedDataToUfids.get();
			// The Ufid is written only when prepareForExport has filled the map and the reference
			// has a key; a link missing any of these is exported without an affected-data Ufid.
			if (ufidMap != null && affectedDataReference != null && affectedDataReference.getKey() != null)
			{
				Ufid ufid = (Ufid) ufidMap.get(affectedDataReference);
				if (ufid != null)
				{
					theXMLDoc.addValue(
							"affectedDataReference/ObjectReference/ufid",
							IxbHndCommonHelper.getUfidXmlImage(ufid));
				}
			}
			if (logger.isDebugEnabled())
			{
				// Logs the written value, or its absence, for troubleshooting.
				ExpImpChangeHelper.logAttribute(logger, theXMLDoc, "affectedDataReference/ObjectReference/ufid");
			}
		}
	}

	@Override
	public void prepareForImport(final List<IxbElement> elements, final Importer importer) throws WTException
	{
		try (final ProfilePoint prepare = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "prepareForImport_all"))
		{
			try (ProfilePoint prepareSuper = ProfilePoint
					.profileAction(IMPORT_PROFILE_PREFIX + "prepareForImport_super"))
			{
				super.prepareForImport(elements, importer);
			}

			try (ProfilePoint prepareLocal = ProfilePoint
					.profileAction(IMPORT_PROFILE_PREFIX + "prepareForImport_local"))
			{
				final List<IxbElement> linksToIgnore = new ArrayList<>();
				for (final IxbElement element : elements)
				{
					// The element list is edited in place, so ignored links and links with
					// unusable affected data never reach the later import steps.
					if (IxbHndHelper.isLinkIgnored(element, importer, "affectedDataReference/ObjectReference", true))
					{
						logLinkIgnoreMessage(element);
						linksToIgnore.add(element);
					}
				}

				if (!linksToIgnore.isEmpty())
				{
					elements.removeAll(linksToIgnore);
				}

				// Only links whose affected data is a Changeable2 are kept
				Map<IxbElement, Persistable> links2AffectedDataMap = Collections.emptyMap();
				// Skips the lookup when every element was ignored.
				if (!elements.isEmpty())
				{
					links2AffectedDataMap = IxbHndHelper.getEndOftheLink(elements, importer, "affectedDataReference/ObjectReference",
							false, null);
				}

				Map<IxbElement, ObjectReference> links2AffectedDataRefMap = new HashMap<>(
						links2AffectedDataMap.size());
				for (Entry<IxbElement, Persistable> entry : links2AffectedDataMap.entrySet())
				{
					// An end that did not resolve, or that is not a Changeable2, gets no cache
					// entry, and retainAll below then drops its element.
					if (entry.getValue() instanceof Changeable2)
					{
						ObjectReference ref = ObjectReference.newObjectReference(entry.getValue());
						// Deflated so the cache holds lightweight references until
						// importObjectsAttributes uses them.
						ref.deflate();
						links2AffectedDataRefMap.put(entry.getKey(), ref);
						if (logger.isDebugEnabled())
						{
							logger.debug("Found affected data reference : " + ref);
						}
					}
				}
				elements.retainAll(links2AffectedDataRefMap.keySet());
				affectedDataMapCache.set(links2AffectedDataRefMap);
			}
		}
	}

	@Override
	public List<ElementObjectPair> importObjectsAttributes(final List<ElementObjectPair> elementObjectPairs,
			final Importer importer) throws WTException
	{
		try (final ProfilePoint iAtt = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "importObjectsAttributes_all"))
		{
			List<ElementObjectPair> importedObjects;
			try (ProfilePoint apply = ProfilePoint
					.profileAction(IMPORT_PROFILE_PREFIX + "importObjectsAttributes_super"))
			{
				importedObjects = super.importObjectsAttributes(elementObjectPairs, importer);
			}
			try (ProfilePoint importLocal = ProfilePoint
					.profileAction(IMPORT_PROFILE_PREFIX + "importObjectsAttributes_local"))
			{
				// Set the affected data reference cached in prepareForImport on each imported link
				for (ElementObjectPair elToObj : importedObjects)
				{
					SupportingDataFor link = (SupportingDataFor) elToObj.object;
					// Matches by the same IxbElement keys that prepareForImport stored, so it
					// depends on that call having run first in this scope.
					ObjectReference affectedData = affectedDataMapCache.get().get(elToObj.element);
					if (affectedData != null)
					{
						try
						{
							link.setAffectedDataReference(affectedData);
						}
						catch (WTPropertyVetoException e)
						{
							// A veto from the setter aborts the whole batch as a WTException.
							throw new WTException(e);
						}
					}
					else
					{
						// No cached reference is only logged; the link is still returned without
						// affected data.
						logger.error(
								"SupportingDataFor affected reference was null for role objects " + link.getRoleAObjectRef() + ", "
										+ link.getRoleBObjectRef());
					}
				}

				// Cleared so entries from this batch cannot be applied to elements of a later one.
				affectedDataMapCache.get().clear();
			}
			return importedObjects;
		}
	}

	// Creates the link object of the correct type.
	@Override
	protected Object createLinkObject(IxbElement element, Importer importer, Persistable objectA, Persistable objectB)
			throws WTException
	{
		// Role A must be SupportingMaterial and role B a VersionableChangeItem; any other type
		// fails the cast with ClassCastException.
		return SupportingDataFor.newSupportingDataFor((SupportingMaterial) objectA, (VersionableChangeItem) objectB);
	}

	@Override
	protected String getLinkRoleATag()
	{
		return "supportingDataFor/ObjectReference";
	}

	@Override
	protected String getLinkRoleBTag()
	{
		return "supportingData/ObjectReference";
	}

	@Override
	protected boolean isRoleAFirst()
	{
		// Role A is processed before role B by the parent link handler.
		return true;
	}

	@Override
	protected String getLinkResourceEntry()
	{
		return "172";
	}
}
