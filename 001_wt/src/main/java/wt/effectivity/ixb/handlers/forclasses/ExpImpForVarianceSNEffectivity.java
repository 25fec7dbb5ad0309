/*
 * Import/export handler for VarianceSerialNumberEffectivity objects. On import, createObject has
 * EffectivityIxbHelper check the element as a SERIAL_NUMBER effectivity, using the inherited
 * objectFromUfidCache, and returns null if the element is rejected; otherwise it builds a new
 * VarianceSerialNumberEffectivity and sets its change audit value from the element. When the
 * inherited isPerformanceEnabled flag is set, the time spent on a rejected element is added to the
 * inherited performanceImportTime total. On export, the parent's preparation runs before only this
 * class's members are cached.
 */
package wt.effectivity.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.change2.VarianceSerialNumberEffectivity;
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
	className = VarianceSerialNumberEffectivity.class,
	generateCode = false,
	rootTag = "VarianceSerialNumberEffectivity",
	preStoreAttributes = { EffRecord.class, Federatable.class },
	postStoreAttributes = Persistable.class)

public class ExpImpForVarianceSNEffectivity extends ExpImpForEffectivity {
	private static IxLoggingIfc logger = LogHelper.getLogger(ExpImpForVarianceSNEffectivity.class);
	// Holds Class.toString() text, with the type kind before the qualified name, so it differs
	// from getName(); only the import check uses it.
	private static String effClassName = VarianceSerialNumberEffectivity.class.toString();

	protected String getRootTag() {
		// Must match the rootTag given in the annotation above.
		return "VarianceSerialNumberEffectivity";
	}

	/**
	 * Importer's call with element before the object is stored.
	 */
	public Object createObject(IxbElement element, Importer importer) throws WTException {
		long importStartTime = 0;	
	    // The start time is taken before validation so that the helper's check is part of the
	    // measured interval; it stays 0 and is unused when tracking is off.
	    if (isPerformanceEnabled) importStartTime = System.currentTimeMillis();
		if (!EffectivityIxbHelper.isEffValidForImport(element, EffType.SERIAL_NUMBER, effClassName, logger, objectFromUfidCache)){
			// For example, a start time of 1000 ms and a rejection at 1012 ms add 12 ms to the
			// running total before null is returned.
			if (isPerformanceEnabled) performanceImportTime += System.currentTimeMillis() - importStartTime;
			return null;
	   }
		Object theEffectivity = VarianceSerialNumberEffectivity.newVarianceSerialNumberEffectivity();
		// initialize change audit value
		EffectivityIxbHelper.initializeEffChangeAuditValue((VarianceSerialNumberEffectivity) theEffectivity, element);
		return theEffectivity;
	}

	@Override
	public IxLoggingIfc getLogger() {
		return logger;
	}

	@Override
	public void prepareForExport(WTCollection collection, Exporter exporter) throws WTException {
		
		super.prepareForExport(collection, exporter);
		// subCollection narrows the cache to VarianceSerialNumberEffectivity members after the
		// parent has prepared the full collection.
		setCacheForExport(collection.subCollection(VarianceSerialNumberEffectivity.class), exporter);
	}
}
