/*
 * Imports and exports PendingLotNumberEffectivity objects, following the same pattern as the other
 * pending-effectivity handlers. createObject validates the element against the LOT_NUMBER type,
 * using this class's logger and the inherited objectFromUfidCache. It then creates a fresh object
 * and initializes its change-audit value from the element. prepareForExport runs the parent's
 * preparation before caching the matching subset of the context.
 */
package wt.effectivity.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.eff.EffRecord;
import wt.eff.PendingEff;
import wt.eff.PendingLotNumberEffectivity;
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
        className = PendingLotNumberEffectivity.class,
        rootTag = "PendingLotNumberEffectivity",
        generateCode = false,
        preStoreAttributes = {PendingEff.class, EffRecord.class, Federatable.class},
        postStoreAttributes = {Persistable.class}
		  )
public class ExpImpForPendingLotNumberEffectivity extends ExpImpForPendingEffectivity {
            
	private static IxLoggingIfc logger = LogHelper.getLogger(ExpImpForPendingLotNumberEffectivity.class);
	private static String effClassName = PendingLotNumberEffectivity.class.toString();
	
	public IxLoggingIfc getLogger() {
		return logger;
	}
	
	protected String getRootTag() { 
        return "PendingLotNumberEffectivity"; 
    }
	 
	public Object createObject(IxbElement xmlObject, Importer importer) throws WTException {
		if (EffectivityIxbHelper.isEffValidForImport(xmlObject, EffType.LOT_NUMBER, effClassName, logger, objectFromUfidCache)) 
		{        
			// Created only after the LOT_NUMBER check passes; a rejected element creates nothing
			// and the caller gets null.
			PendingLotNumberEffectivity eff = PendingLotNumberEffectivity.newPendingLotNumberEffectivity();
			EffectivityIxbHelper.initializeEffChangeAuditValue(eff, xmlObject);
			return eff;
		}
		return null;
	}

        
    public void prepareForExport(WTCollection ctx, Exporter exporter) throws WTException {
        super.prepareForExport(ctx, exporter);
        setCacheForExport(ctx.subCollection(PendingLotNumberEffectivity.class), exporter);
    }

}
