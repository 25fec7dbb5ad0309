/*
 * Imports and exports WTDatedEffectivity objects through the product-effectivity handler base and
 * extends its deletion step. createObject validates the element against the DATE type, then
 * creates the object and sets its change-audit value. deleteProductEffectivities first runs the
 * inherited branch-id deletion. It then builds a second WTDatedEffectivity query for the same
 * branch ids and passes it to the inherited query-based delete.
 */
package wt.effectivity.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import org.apache.log4j.Logger;

import wt.eff.Eff;
import wt.eff.EffRecord;
import wt.eff.format.EffType;
import wt.effectivity.WTDatedEffectivity;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.ixb.logging.IxLoggingIfc;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.ConstantExpression;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.ufid.Federatable;
import wt.util.WTException;

@ExportableType(
        handlerType = "Class",
        className = WTDatedEffectivity.class,
        rootTag = "WTDatedEffectivity",
        generateCode = false,
        preStoreAttributes = {EffRecord.class, Federatable.class},
        postStoreAttributes = {Persistable.class}
		  )
public class ExpImpForProductDateEffectivity extends ExpImpForProductEffectivities {
          
	private static IxLoggingIfc logger = LogHelper.getLogger(ExpImpForProductDateEffectivity.class);
	private static String effClassName = WTDatedEffectivity.class.toString();
        
	// Plain log4j logger, used only when writing a warning to ixLog itself throws.
	private static final Logger log = LogR.getLogger(ExpImpForProductDateEffectivity.class.getName());
    public Object createObject(IxbElement xmlObject, Importer importer) throws WTException {
    	
		if (EffectivityIxbHelper.isEffValidForImport (xmlObject, EffType.DATE, effClassName, logger, objectFromUfidCache)) 
		{
    		WTDatedEffectivity eff = WTDatedEffectivity.newWTDatedEffectivity();
    		EffectivityIxbHelper.initializeEffChangeAuditValue(eff, xmlObject);
    		return eff;
    	}
		return null;
    }

        
    protected String getRootTag() { 
        return "WTDatedEffectivity"; 
    }

    public IxLoggingIfc getLogger() {
        return logger;
    }

    public void prepareForExport(WTCollection ctx, Exporter exporter) throws WTException {
        super.prepareForExport(ctx, exporter);
        setCacheForExport(ctx.subCollection(WTDatedEffectivity.class), exporter);
    }
    
    // The order matters: the inherited deletion by branch ids runs first, and then the query below
    // removes the additional WTDatedEffectivity rows for those ids.
    protected void deleteProductEffectivities(long[] branchIds)
    {
        super.deleteProductEffectivities(branchIds);
        
        QuerySpec qs = getQueryToDeleteGlobalDateEffs(branchIds);
        deleteProductEffectivities(qs);
    }
	
	private QuerySpec getQueryToDeleteGlobalDateEffs(long[] branchIds) {

        QuerySpec qs = null;
        
        try {
            qs = new QuerySpec();
            
            qs.setDistinct(true);
            // The second argument marks the class as selected, and distinct results avoid
            // duplicate rows. idx0 is the class's position in the list, and shortCutArray ties
            // each condition below to it.
            int idx0 = qs.addClassList(WTDatedEffectivity.class, true);
            int[] shortCutArray = {idx0};
            
            SearchCondition eachBranchIdSC = new SearchCondition(new ClassAttribute(Eff.class, "targetReference.key.branchId"), "IN", new ArrayExpression(branchIds));
            SearchCondition scProductEff = new SearchCondition(new ClassAttribute(Eff.class, "administrativeLock"), "IS NULL");
            // The three conditions are joined with AND: effContextReference id equals 0,
            // administrativeLock is null, and the target branchId is one of branchIds.
            qs.appendWhere(new SearchCondition(new ClassAttribute(Eff.class, "effContextReference.key.id"), "=", ConstantExpression.newExpression(0)), shortCutArray);
            qs.appendAnd();
            qs.appendWhere(scProductEff, shortCutArray);            
            qs.appendAnd();
            qs.appendWhere(eachBranchIdSC, shortCutArray);
                   
        } catch(Exception e) {
            // Failures are logged, not rethrown, and qs is returned as it stood. If the ixLog
            // warning also throws, both exceptions go to log.
            try {
                ixLog.warn(e.getLocalizedMessage());
            } catch (WTException e1) {
            	log.error(e.getMessage(),e);
            	log.error(e1.getMessage(),e1);
            }
        }
        
        return qs;
    }
}
