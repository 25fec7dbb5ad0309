/*
 * Imports and exports PendingDateEffectivity objects for the XML exchange framework, building on
 * the shared pending-effectivity handler. On import, createObject asks EffectivityIxbHelper
 * whether the element is valid for the DATE effectivity type. Only if it is does it build a new
 * object and initialize its change-audit value from the element; otherwise it returns null. On
 * export, the parent's preparation runs first, and then the export cache is filled with only the
 * PendingDateEffectivity members of the context.
 */
package wt.effectivity.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.eff.EffRecord;
import wt.eff.PendingDateEffectivity;
import wt.eff.PendingEff;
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
        className = PendingDateEffectivity.class,
        rootTag = "PendingDateEffectivity",
        generateCode = false,
        preStoreAttributes = {PendingEff.class, EffRecord.class, Federatable.class},
        postStoreAttributes = {Persistable.class}
)
public class ExpImpForPendingDateEffectivity extends ExpImpForPendingEffectivity {
    
    private static IxLoggingIfc logger = LogHelper.getLogger(ExpImpForPendingDateEffectivity.class);
    // Built with Class.toString, so the text carries the "class " or "interface " prefix rather
    // than the bare name; it is passed to the import check as the expected class name.
    private static String effClassName = PendingDateEffectivity.class.toString();
    
    public IxLoggingIfc getLogger() {
        return logger;
    }
        
    protected String getRootTag() { 
        return "PendingDateEffectivity"; 
    }
         
    public Object createObject(IxbElement xmlObject, Importer importer) throws WTException {
        if (EffectivityIxbHelper.isEffValidForImport(xmlObject, EffType.DATE, effClassName, logger, objectFromUfidCache)) 
        {   
        	PendingDateEffectivity eff = PendingDateEffectivity.newPendingDateEffectivity();
        	EffectivityIxbHelper.initializeEffChangeAuditValue(eff, xmlObject);
        	return eff;
        }
        return null;
    }

        
    public void prepareForExport(WTCollection ctx, Exporter exporter) throws WTException {
        super.prepareForExport(ctx, exporter);
        setCacheForExport(ctx.subCollection(PendingDateEffectivity.class), exporter);
   }

}
