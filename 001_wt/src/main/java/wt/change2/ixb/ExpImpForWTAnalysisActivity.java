/*
 * Exports and imports WTAnalysisActivity versions, adding activity-specific attribute handling to
 * the steps of the versionable change-item handler it extends. Export writes the change-item
 * master attributes and then the activity attributes onto the root element. On import,
 * checkConflicts runs the inherited checks and then a batch conflict check for activity
 * attributes, and importObjectsAttributes applies the inherited attributes before the activity
 * attributes. New versions come from createNewObject or, when a master already exists, from
 * createEmptyObject bound to that master.
 */
package wt.change2.ixb;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.change2.WTAnalysisActivity;
import wt.change2.WTAnalysisActivityMaster;
import wt.change2.ixb.attr.ExpImpForChangeItemMasterAttr;
import wt.change2.ixb.attr.ExpImpForWTAnalysisActivityAttr;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;
import wt.vc.Versioned;

@ExportableType( handlerType = "Class", className = WTAnalysisActivity.class, generateCode = false, superClass = ExpImpForVersionableChangeItem.class, rootTag = "WTAnalysisActivity")
public class ExpImpForWTAnalysisActivity extends _ExpImpForWTAnalysisActivity
{

	private static final Logger logger = LogR
			.getLogger(ExpImpForWTAnalysisActivity.class.getName());

	private static final String IMPORT_PROFILE_PREFIX;
	static
	{
		final String sup = ExpImpForWTAnalysisActivity.class.getSimpleName() + "_";
		// Prefix for the ProfilePoint names below, which time the inherited and local parts of
		// each import step separately.
		IMPORT_PROFILE_PREFIX = "ProfAction_CMI_" + sup;
	}

	@Override
	protected String getRootTag()
	{
		return "WTAnalysisActivity";
	}

	@Override
	protected void exportObjectSpecificAttributes(final Object theObject, final IxbElement theRootNode, final Exporter theExpCtx) throws WTException
	{
		// Master attributes are written before activity attributes, each through its own attribute
		// handler.
		IxbHndHelper.exportAttribute(ExpImpForChangeItemMasterAttr.class, theObject,
				 theRootNode, theExpCtx);
		IxbHndHelper.exportAttribute(ExpImpForWTAnalysisActivityAttr.class, theObject,
				 theRootNode, theExpCtx);
	}

	@Override
	public void checkConflicts(final List<IxbElement> elements, final Importer importer)
			throws WTException
	{
		try (final ProfilePoint p = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "checkConflicts_all"))
		{
			try (ProfilePoint superPoint = ProfilePoint
					.profileAction(IMPORT_PROFILE_PREFIX + "checkConflicts_super"))
			{
				super.checkConflicts(elements, importer);
			}
			try (ProfilePoint local = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX + "checkConflicts_local"))
			{
				// Pairs each file element with its existing change item so that the activity
				// attributes of a whole batch are checked for conflicts in one call.
				final List pairs = getFileXMLChangeItemPairs(elements, importer);
				IxbHndHelper.checkConflictForAttributeBatch(ExpImpForWTAnalysisActivityAttr.class, pairs,
						importer, this);
			}
		}
	}

	@Override
	public String getObjectClassName()
	{
		return WTAnalysisActivity.class.getName();
	}

	@Override
	public String getObjectMasterClassName()
	{
		// Tells the inherited import which master class to look up or create for these versions.
		return WTAnalysisActivityMaster.class.getName();
	}

	@Override
	public Versioned createNewObject(final IxbElement elem, final Importer imp)
			throws WTException
	{
		logger.debug("creating new Analysis Activity");
		// Returns a fresh activity without a master; the inherited import logic attaches one.
		return WTAnalysisActivity.newWTAnalysisActivity();
	}

	@Override
	protected String getIxbObjectRef()
	{
		return "WTAnalysisActivityRef";
	}

	@Override
	public List<ElementObjectPair> importObjectsAttributes(List<ElementObjectPair> elementObjectPairs, Importer importer)
			throws WTException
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
				// Runs on the objects returned by the super call, so the activity attributes land
				// on top of the inherited ones for the same batch.
				IxbHndHelper.importAttributeBatch(
						ExpImpForWTAnalysisActivityAttr.class, importedObjects, importer);
				return importedObjects;
			}
		}
	}

	@Override
	public Versioned createEmptyObject(final IxbElement elem, final Importer imp,
			final Mastered master) throws WTException
	{
		// Binds the new version to the given master, so it joins that master's version series
		// instead of starting a new one.
		final Versioned theObj = WTAnalysisActivity.newWTAnalysisActivity();
		try
		{
			theObj.setMaster(master);
		}
		catch (WTPropertyVetoException wtve)
		{
			// A vetoed master assignment stops this object's import as a WTException.
			throw new WTException(wtve);
		}
		return theObj;
	}
}
