/*
 * Imports and exports PendingMSNEffectivity objects through the shared pending-effectivity
 * handler. On import, an element is first validated against the MANUFACTURING_SEQUENCE_NUMBER
 * type, and a new object is then made with its change-audit value set from the element; a failed
 * check returns null. On export, the parent's preparation runs before the cache gets the
 * PendingMSNEffectivity members of the context.
 */
package wt.effectivity.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.eff.EffRecord;
import wt.eff.PendingEff;
import wt.eff.PendingMSNEffectivity;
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
        className = PendingMSNEffectivity.class,
        rootTag = "PendingMSNEffectivity",
        generateCode = false,
        preStoreAttributes = {PendingEff.class, EffRecord.class, Federatable.class},
        postStoreAttributes = {Persistable.class}
		  )
public class ExpImpForPendingMSNEffectivity extends ExpImpForPendingEffectivity {
    
	private static IxLoggingIfc logger = LogHelper.getLogger(ExpImpForPendingMSNEffectivity.class);
	private static String effClassName = PendingMSNEffectivity.class.toString();
	
	public IxLoggingIfc getLogger() {
		return logger;
	}
	
	protected String getRootTag() { 
        return "PendingMSNEffectivity"; 
    }
		        
    public Object createObject(IxbElement xmlObject, Importer importer) throws WTException {
		// Besides the type, the check receives the class name, this handler's logger and
		// objectFromUfidCache, which is inherited from the base handler rather than declared here.
		if (EffectivityIxbHelper.isEffValidForImport(xmlObject, EffType.MANUFACTURING_SEQUENCE_NUMBER, effClassName, logger, objectFromUfidCache)) 
    	{
    		PendingMSNEffectivity eff = PendingMSNEffectivity.newPendingMSNEffectivity();
    		EffectivityIxbHelper.initializeEffChangeAuditValue(eff, xmlObject);
    		return eff;
    	}
		return null;
    }

        
    public void prepareForExport(WTCollection ctx, Exporter exporter) throws WTException {
        super.prepareForExport(ctx, exporter);
        setCacheForExport(ctx.subCollection(PendingMSNEffectivity.class), exporter);
    }

}
