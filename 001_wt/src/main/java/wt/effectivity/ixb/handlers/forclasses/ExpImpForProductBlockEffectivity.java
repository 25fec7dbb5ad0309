/*
 * Imports and exports ProductBlockEffectivity objects through the product-effectivity handler
 * base. Its annotation lists only EffRecord and Federatable as pre-store attributes, with no
 * PendingEff. On import, the element must pass the BLOCK type check before a new object is created
 * and its change-audit value is initialized from the element; otherwise null is returned. On
 * export, the parent prepares the context and the cache then receives only the
 * ProductBlockEffectivity members.
 */
package wt.effectivity.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.eff.EffRecord;
import wt.eff.format.EffType;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.ixb.logging.IxLoggingIfc;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.LogHelper;
import wt.part.ProductBlockEffectivity;
import wt.ufid.Federatable;
import wt.util.WTException;

@ExportableType(
        handlerType = "Class",
        className = ProductBlockEffectivity.class,
        rootTag = "ProductBlockEffectivity",
        generateCode = false,
        preStoreAttributes = {EffRecord.class, Federatable.class},
        postStoreAttributes = {Persistable.class}
)
public class ExpImpForProductBlockEffectivity extends ExpImpForProductEffectivities {
        
    private static IxLoggingIfc logger = LogHelper.getLogger(ExpImpForProductBlockEffectivity.class);
    private static String effClassName = ProductBlockEffectivity.class.toString();
    
    public Object createObject(IxbElement xmlObject, Importer importer) throws WTException {      	
        if (EffectivityIxbHelper.isEffValidForImport(xmlObject, EffType.BLOCK, effClassName, logger, objectFromUfidCache)) 
        {   
        	ProductBlockEffectivity eff = ProductBlockEffectivity.newProductBlockEffectivity();
        	EffectivityIxbHelper.initializeEffChangeAuditValue(eff, xmlObject);
        	return eff;
        }
        return null;
    }
        
    protected String getRootTag() { 
        return "ProductBlockEffectivity"; 
    }

	public IxLoggingIfc getLogger() {
		return logger;
	}
	
    public void prepareForExport(WTCollection ctx, Exporter exporter) throws WTException {
        super.prepareForExport(ctx, exporter);
        // The subCollection filter keeps other classes in ctx out of this cache; running super
        // first means the inherited preparation is already done before this step.
        setCacheForExport(ctx.subCollection(ProductBlockEffectivity.class), exporter);
    }
}
