/*
 * Imports and exports ProductMSNEffectivity objects through the product-effectivity handler base.
 * createObject checks the element against the MANUFACTURING_SEQUENCE_NUMBER type. Only on success
 * does it create the object and initialize its change-audit value from the element; otherwise it
 * returns null. prepareForExport lets the parent prepare first and then caches the
 * ProductMSNEffectivity members of the context.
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
import wt.part.ProductMSNEffectivity;
import wt.ufid.Federatable;
import wt.util.WTException;

@ExportableType(
        handlerType = "Class",
        className = ProductMSNEffectivity.class,
        rootTag = "ProductMSNEffectivity",
        generateCode = false,
        preStoreAttributes = {EffRecord.class, Federatable.class},
        postStoreAttributes = {Persistable.class}
		  )
public class ExpImpForProductMSNEffectivity extends ExpImpForProductEffectivities {
        
	private static IxLoggingIfc logger = LogHelper.getLogger(ExpImpForProductMSNEffectivity.class);
	private static String effClassName = ProductMSNEffectivity.class.toString();
		
	public Object createObject(IxbElement xmlObject, Importer importer) throws WTException {
		// The inherited objectFromUfidCache is passed so the helper can consult it during the
		// check.
		if (EffectivityIxbHelper.isEffValidForImport (xmlObject, EffType.MANUFACTURING_SEQUENCE_NUMBER, effClassName, logger, objectFromUfidCache)) 
		{
			ProductMSNEffectivity eff = ProductMSNEffectivity.newProductMSNEffectivity();
			EffectivityIxbHelper.initializeEffChangeAuditValue(eff, xmlObject);
			return eff;
		}
		return null;    	
	}    

        
    protected String getRootTag() { 
        return "ProductMSNEffectivity"; 
    }
    
    public IxLoggingIfc getLogger() {
        return logger;
    }

    // Parent preparation runs first; the cache then receives only ProductMSNEffectivity members,
    // so other classes in ctx stay out of it.
    public void prepareForExport(WTCollection ctx, Exporter exporter) throws WTException {
        super.prepareForExport(ctx, exporter);
        setCacheForExport(ctx.subCollection(ProductMSNEffectivity.class), exporter);
    }
}
