/*
 * Import/export handler for VarianceDateEffectivity objects. On import, createObject has
 * EffectivityIxbHelper check the element as a DATE effectivity, using the inherited
 * objectFromUfidCache, and returns null if the element is rejected; otherwise it builds a new
 * VarianceDateEffectivity and sets its change audit value from the element. On export,
 * prepareForExport runs the parent's preparation first and then caches only the
 * VarianceDateEffectivity members of the collection.
 */
package wt.effectivity.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.change2.VarianceDateEffectivity;
import wt.eff.EffRecord;
import wt.eff.format.EffType;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.ixb.logging.IxLoggingIfc;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ufid.Federatable;
import wt.util.WTException;

@ExportableType(
	handlerType = "Class",
	className = VarianceDateEffectivity.class,
	generateCode = false,
	rootTag = "VarianceDateEffectivity",
	preStoreAttributes = { EffRecord.class, Federatable.class },
	postStoreAttributes = {Persistable.class })

public class ExpImpForVarianceDateEffectivity extends ExpImpForEffectivity {
	private static IxLoggingIfc logger = LogHelper.getLogger(ExpImpForVarianceDateEffectivity.class);
	// Holds Class.toString() text, which puts the type kind before the qualified name, so it is
	// not the same string as getName(); the import check receives it for this class.
	private static String effClassName = VarianceDateEffectivity.class.toString();

	protected String getRootTag() {
		// Must match the rootTag given in the annotation above.
		return "VarianceDateEffectivity";
	}

	/**
	 * Importer's call with element before the object is stored.
	 */
	public Object createObject(IxbElement element, Importer importer) throws WTException {
		if (!EffectivityIxbHelper.isEffValidForImport(element, EffType.DATE, effClassName, logger, objectFromUfidCache))
			return null;
		Object theEffectivity = VarianceDateEffectivity.newVarianceDateEffectivity();
		// initialize change audit value
		EffectivityIxbHelper.initializeEffChangeAuditValue((VarianceDateEffectivity) theEffectivity, element);
		return theEffectivity;
	}

	@Override
	public IxLoggingIfc getLogger() {
		return logger;
	}

	@Override
	public void prepareForExport(WTCollection collection, Exporter exporter) throws WTException {
		super.prepareForExport(collection, exporter);
		// subCollection narrows the export cache to VarianceDateEffectivity members, after the
		// parent has prepared the whole collection.
		setCacheForExport(collection.subCollection(VarianceDateEffectivity.class), exporter);
	}
}
