/*
 * Import/export handler for VarianceLotNumberEffectivity objects. On import, createObject has
 * EffectivityIxbHelper check the element as a LOT_NUMBER effectivity, using the inherited
 * objectFromUfidCache, and returns null if the element is rejected; otherwise it builds a new
 * VarianceLotNumberEffectivity and sets its change audit value from the element. On export,
 * prepareForExport runs the parent's preparation first and then caches only the
 * VarianceLotNumberEffectivity members of the collection.
 */
package wt.effectivity.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.change2.VarianceLotNumberEffectivity;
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
	className = VarianceLotNumberEffectivity.class,
	generateCode = false,
	rootTag = "VarianceLotNumberEffectivity",
	preStoreAttributes = { EffRecord.class, Federatable.class },
	postStoreAttributes = {Persistable.class })

public class ExpImpForVarianceLotNumberEffectivity extends ExpImpForEffectivity {
	private static IxLoggingIfc logger = LogHelper.getLogger(ExpImpForVarianceLotNumberEffectivity.class);
	// Holds Class.toString() text, with the type kind before the qualified name, so it differs
	// from getName(); only the import check uses it.
	private static String effClassName = VarianceLotNumberEffectivity.class.toString();

	protected String getRootTag() {
		// Must match the rootTag given in the annotation above.
		return "VarianceLotNumberEffectivity";
	}

	/**
	 * Importer's call with element before the object is stored.
	 */
	public Object createObject(IxbElement element, Importer importer) throws WTException {
		// A rejected element yields null and no object is created, so the change audit step below
		// runs only for accepted elements.
		if (!EffectivityIxbHelper.isEffValidForImport(element, EffType.LOT_NUMBER, effClassName, logger, objectFromUfidCache))
			return null;
		Object theEffectivity = VarianceLotNumberEffectivity.newVarianceLotNumberEffectivity();
		// initialize change audit value
		EffectivityIxbHelper.initializeEffChangeAuditValue((VarianceLotNumberEffectivity) theEffectivity, element);
		return theEffectivity;
	}

	@Override
	public IxLoggingIfc getLogger() {
		return logger;
	}

	@Override
	public void prepareForExport(WTCollection collection, Exporter exporter) throws WTException {
		
		super.prepareForExport(collection, exporter);
		// Only VarianceLotNumberEffectivity members are cached here, once the parent has prepared
		// the whole collection.
		setCacheForExport(collection.subCollection(VarianceLotNumberEffectivity.class), exporter);
	}
}
