/*
 * Imports and exports PendingSerialNumberEffectivity objects. createObject validates the element
 * against the SERIAL_NUMBER type and, if it passes, creates the object and initializes its
 * change-audit value from the element; otherwise it returns null. Unlike the other pending
 * handlers, this import step also adds its elapsed time to the inherited performanceImportTime
 * when isPerformanceEnabled is set. Export preparation delegates to the parent first and then
 * caches this class's subset of the context.
 */
package wt.effectivity.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.eff.EffRecord;
import wt.eff.PendingEff;
import wt.eff.PendingSerialNumberEffectivity;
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
        className = PendingSerialNumberEffectivity.class,
        rootTag = "PendingSerialNumberEffectivity",
        generateCode = false,
        preStoreAttributes = {PendingEff.class, EffRecord.class, Federatable.class},
        postStoreAttributes = {Persistable.class}
		  )
public class ExpImpForPendingSNEffectivity extends ExpImpForPendingEffectivity {
       
	private static IxLoggingIfc logger = LogHelper.getLogger(ExpImpForPendingSNEffectivity.class);
	private static String effClassName = PendingSerialNumberEffectivity.class.toString();

	public IxLoggingIfc getLogger() {
		return logger;
	}
		
	protected String getRootTag() { 
        return "PendingSerialNumberEffectivity"; 
    }
	 
	public Object createObject(IxbElement xmlObject, Importer importer) throws WTException {
		// Timing starts only when isPerformanceEnabled is set, and both return paths add the
		// elapsed milliseconds; for example, a start of 1000 and an end of 1004 add 4. If the
		// helper throws, nothing is added.
		long start = 0;
		if (isPerformanceEnabled) {
			start = System.currentTimeMillis();
		}
		if (EffectivityIxbHelper.isEffValidForImport(xmlObject, EffType.SERIAL_NUMBER, effClassName, logger, objectFromUfidCache)) 
		{       
			PendingSerialNumberEffectivity eff = PendingSerialNumberEffectivity.newPendingSerialNumberEffectivity();
			EffectivityIxbHelper.initializeEffChangeAuditValue(eff, xmlObject);
			if (isPerformanceEnabled) {
				performanceImportTime += System.currentTimeMillis() - start;
			}
			return eff;
		}
		if (isPerformanceEnabled) {
			performanceImportTime += System.currentTimeMillis() - start;
		}
		return null;
	}
	
    public void prepareForExport(WTCollection ctx, Exporter exporter) throws WTException {
        super.prepareForExport(ctx, exporter);
        setCacheForExport(ctx.subCollection(PendingSerialNumberEffectivity.class), exporter);
    }

}
