package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import wt.change2.VersionableChangeItem;
import wt.change2.templates.ChangeTemplateHelper;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForTemplateableAttr;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;

/**
 * Includes all attributes referenced from class
 * wt.change2.VersionableChangeItem.
 */
@ExportableType(handlerType = "Attribute", className = wt.change2.VersionableChangeItem.class, generateCode = false)
public class ExpImpForChangeItemTemplateAttr extends _ExpImpForChangeItemTemplateAttr {
	/**
	 * Cache key shared by prepareAttributeForExport, which fills the cache, and exportAttribute,
	 * which reads it. Both must use the same name or no template is ever flagged as default.
	 */
	private static final String DEFAULT_CHANGE_TEMPLATES_CACHE = "DefaultChangeTemplatesCache";
	private static final String DEFAULT_TEMPLATE = "defaultTemplate";

	/**
	 * exportAttribute reads the cache filled here, so this must run first or the defaultTemplate
	 * flag is never written. One service call covers the whole exportSet instead of one lookup per
	 * object.
	 */
	@Override
	public void prepareAttributeForExport(WTCollection exportSet, Exporter exporter) throws WTException {

		try (ProfilePoint p = ProfilePoint.profileActivity("ProfActivity_ExpImpForChangeItemTemplateAttr_prepareAttributeForExport");) {

			if (LogHelper.isDevLogEnabled()) {
				LogHelper.devLog("ExpImpForChangeItemTemplateAttr.prepareAttributeForExport => IN");
			}

			super.prepareAttributeForExport(exportSet, exporter);

			// find all the Default Change Templates in the exportSet
			WTCollection defaultTemplates = ChangeTemplateHelper.service.getDefaultTemplates(exportSet);

			// add to cache so they can be finalized
			ExpImpChangeHelper.addObjectsToFinalizeCache(DEFAULT_CHANGE_TEMPLATES_CACHE, new WTHashSet(defaultTemplates.persistableCollection()));
		}
	}

	/**
	 * Export the attribute.
	 * 
	 * @param object ob
	 * @param element e
	 * @param exporter eh
	 */
	@Override
	public void exportAttribute(Object object, IxbElement element,
			Exporter exporter) throws WTException {
		// first, retrieve the object
		final VersionableChangeItem ob = (VersionableChangeItem) object;

		try {
			// export Template attributes
			ExpImpForTemplateableAttr.exportTemplateAttributes(ob, element, exporter);

			// check if this Version of the Change Item is a Default Template
			WTCollection defaultTemplates = ExpImpChangeHelper.getCachedWTCollection(DEFAULT_CHANGE_TEMPLATES_CACHE);
			// Only true is ever written. A template that is not the default carries no
			// defaultTemplate value, and import reads that as false.
			if (defaultTemplates.contains(ob)) {
				element.addValue(DEFAULT_TEMPLATE, true);
			}

		} catch (Exception exc) {
			// Failures are only logged, so the export goes on and this element may lack template
			// attributes.
			LogHelper.devExc(exc, "Exception in ExpImpForChangeItemTemplateAttr, ob=<" + ob + ">");
		}
	}

	/**
	 * Import the attribute.
	 * 
	 * @param object ob
	 * @param element e
	 * @param importer im
	 */
	@Override
	public Object importAttribute(Object object, IxbElement element,
			Importer importer) throws WTException {
		// first, retrieve the object
		final VersionableChangeItem ob = (VersionableChangeItem) object;

		try {
			// import Template attributes
			ExpImpForTemplateableAttr.importTemplateAttributes(ob, element, importer);

		} catch (Exception exc) {
			LogHelper.devExc(exc, "Exception in ExpImpForChangeItemVersionAttr, ob=<" + ob + ">");
			// Null replaces pair.object in importAttributeBatch, so a failed import shows up there
			// as a null object.
			return null;
		}

		return ob;
	}

	/**
	 * batch import handles setting Default Change Template after all dependent
	 * objects have been imported. Also needs to call importAttribute here.
	 */
	@Override
	public void importAttributeBatch(List<IxbHndHelper.ElementObjectPair> theElementObjectPairs, Importer importer) throws WTException {
		WTSet defaultTemplates = new WTHashSet();
		for (IxbHndHelper.ElementObjectPair pair : theElementObjectPairs) {
			// New objects get their template attributes imported. Objects already persisted are
			// only collected for default marking. Boolean.valueOf gives false for a missing value.
			if (!PersistenceHelper.isPersistent(pair.object)) {
				pair.object = importAttribute(pair.object, pair.element, importer);
			} else {
				// Default Change Template
				boolean isDefaultChangeTemplate = Boolean.valueOf(pair.element.getValue(DEFAULT_TEMPLATE));
				if (isDefaultChangeTemplate) {
					defaultTemplates.add(pair.object);
				}
			}
		}

		// setDefaultTemplate is called once for the whole batch, after the loop, and is skipped
		// when nothing was flagged.
		if (!defaultTemplates.isEmpty()) {
			ChangeTemplateHelper.service.setDefaultTemplate(defaultTemplates);
		}
	}
}
