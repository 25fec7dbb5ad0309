/*
 * Imports and exports ProductLotNumberEffectivity objects through the product-effectivity handler
 * base. On import, the element must pass the LOT_NUMBER type check before a new object is created
 * and its change-audit value is initialized from the element; a rejected element returns null. On
 * export, the parent's preparation runs before this class's subset of the context is cached.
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
import wt.part.ProductLotNumberEffectivity;
import wt.ufid.Federatable;
import wt.util.WTException;

@ExportableType(
        handlerType = "Class",
        className = ProductLotNumberEffectivity.class,
        rootTag = "ProductLotNumberEffectivity",
        generateCode = false,
        preStoreAttributes = {EffRecord.class, Federatable.class},
        postStoreAttributes = {Persistable.class}
		  )
public class ExpImpForProductLotEffectivity extends ExpImpForProductEffectivities {
    
	private static IxLoggingIfc logger = LogHelper.getLogger(ExpImpForProductLotEffectivity.class);
	// Made with Class.toString, so it includes the type-kind prefix; it names the expected class
	// in the import check.
	private static String effClassName = ProductLotNumberEffectivity.class.toString();
        
    public Object createObject(IxbElement xmlObject, Importer importer) throws WTException {
    	
    	if (EffectivityIxbHelper.isEffValidForImport (xmlObject, EffType.LOT_NUMBER, effClassName, logger, objectFromUfidCache)) 
    	{
    		ProductLotNumberEffectivity eff = ProductLotNumberEffectivity.newProductLotNumberEffectivity();
    		EffectivityIxbHelper.initializeEffChangeAuditValue(eff, xmlObject);
    		return eff;
    	}
		return null;
    }

        
    // Must match the rootTag in the class annotation, since both name the same XML element.
    protected String getRootTag() { 
        return "ProductLotNumberEffectivity"; 
    }
    
    public IxLoggingIfc getLogger() {
        return logger;
    }

    public void prepareForExport(WTCollection ctx, Exporter exporter) throws WTException {
        super.prepareForExport(ctx, exporter);
        setCacheForExport(ctx.subCollection(ProductLotNumberEffectivity.class), exporter);
    }
}
