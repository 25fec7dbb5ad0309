/*
 * Imports and exports VarianceBlockEffectivity objects. Unlike the product and pending handlers,
 * this class extends ExpImpForEffectivity directly. On import, the element must pass the BLOCK
 * type check before a new object is created and its change-audit value is initialized from the
 * element; otherwise null is returned. On export, the parent's preparation runs first, and then
 * the cache receives only the VarianceBlockEffectivity members of the context.
 */
package wt.effectivity.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.change2.VarianceBlockEffectivity;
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
        className = VarianceBlockEffectivity.class,
        rootTag = "VarianceBlockEffectivity",
        generateCode = false,
        preStoreAttributes = {EffRecord.class, Federatable.class},
        postStoreAttributes = {Persistable.class}
)
public class ExpImpForVarianceBlockEffectivity extends ExpImpForEffectivity {
	
	private static IxLoggingIfc logger = LogHelper.getLogger(ExpImpForVarianceBlockEffectivity.class);
	// Class.toString form, with the type-kind prefix, used by the import check to name the
	// expected class.
	private static String effClassName = VarianceBlockEffectivity.class.toString();

	// start of methods to extend ExpImpForEffectivity
	public Object createObject(IxbElement xmlObject, Importer importer) throws WTException {
		if (EffectivityIxbHelper.isEffValidForImport(xmlObject, EffType.BLOCK, effClassName, logger, objectFromUfidCache)) {        
			VarianceBlockEffectivity eff = VarianceBlockEffectivity.newVarianceBlockEffectivity();       	        	       		        	        
			EffectivityIxbHelper.initializeEffChangeAuditValue(eff, xmlObject);        	
			return eff;
		}	        
		return null;
	}        

	// Returns the same tag as the annotation's rootTag, so the two must stay in step.
	protected String getRootTag() { 
		return "VarianceBlockEffectivity"; 
	}

	public IxLoggingIfc getLogger() {
		return logger;
	}

	public void prepareForExport(WTCollection ctx, Exporter exporter) throws WTException {
		super.prepareForExport(ctx, exporter);
		setCacheForExport(ctx.subCollection(VarianceBlockEffectivity.class), exporter);
	}

	// end of methods to extend ExpImpForEffectivity
}
