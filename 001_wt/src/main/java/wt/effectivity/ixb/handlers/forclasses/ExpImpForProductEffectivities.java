/*
 * Before storing imported effectivities, collects the distinct branch ids of their iterated
 * targets. It then deletes the effectivities of this handler's class on those branches that have
 * no administrative lock, and only then stores the new ones through the superclass. A WTException
 * while building the query is only logged. A WTException from the find or delete is logged and
 * then rethrown as a RuntimeException, which stops the store.
 */
package wt.effectivity.ixb.handlers.forclasses;

import java.util.ArrayList;
import java.util.List;

import wt.eff.Eff;
import wt.eff.EffRecord;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.vc.Iterated;

/**
 * The base of the handlers of product effectivities (those in force): the imported effectivities
 * of a target replace the ones its branch had, so those are deleted before the new ones are
 * stored.
 */
public abstract class ExpImpForProductEffectivities extends ExpImpForEffectivity {

    /**
     * Suppose three pairs target two iterations on branch 101 and one on branch 202; branches
     * becomes [101, 202]. A pair that is not an EffRecord, or has no target reference, adds
     * nothing.
     */
    public List<ElementObjectPair> storeObjects(List<ElementObjectPair> pairs, Importer importer) throws WTException {
        List<Long> branches = new ArrayList<Long>();
        for (ElementObjectPair pair : pairs) {
            Object target = pair.object instanceof EffRecord && ((EffRecord)pair.object).getTargetReference() != null
                    ? ((EffRecord)pair.object).getTargetReference().getObject() : null;
            if (target instanceof Iterated && !branches.contains(((Iterated)target).getBranchIdentifier()))
                branches.add(((Iterated)target).getBranchIdentifier());
        }
        long[] branchIds = new long[branches.size()];
        for (int i = 0; i < branchIds.length; i++)
            branchIds[i] = branches.get(i);
        // No query is run when no target is Iterated.
        if (branchIds.length > 0)
            deleteProductEffectivities(branchIds);
        // The delete runs first, so the effectivities stored here are not removed by it.
        return super.storeObjects(pairs, importer);
    }

    /** Deletes this handler's kind of effectivities (not locked) on the branches. */
    protected void deleteProductEffectivities(long[] branchIds) {
        try {
            QuerySpec qs = new QuerySpec();
            // The class list is selectable, and idx ties both conditions to the handler's own
            // effectivity class.
            int idx = qs.addClassList(getEffectivityClass(), true);
            qs.appendWhere(new SearchCondition(new ClassAttribute(Eff.class, "targetReference.key.branchId"), "IN", new ArrayExpression(branchIds)),
                    new int[] { idx });
            qs.appendAnd();
            // Effectivities with an administrative lock are kept next to the imported ones.
            qs.appendWhere(new SearchCondition(new ClassAttribute(Eff.class, "administrativeLock"), "IS NULL"), new int[] { idx });
            deleteProductEffectivities(qs);
        } catch (WTException e) {
            warn(e);
        }
    }

    /** Deletes what the query finds. */
    protected void deleteProductEffectivities(QuerySpec qs) {
        try {
            QueryResult found = PersistenceHelper.manager.find(qs);
            WTHashSet effs = new WTHashSet();
            while (found.hasMoreElements()) {
                Object row = found.nextElement();
                // A row may come back as an Object[] of the selected classes; its first column
                // holds the effectivity.
                effs.add(row instanceof Object[] ? ((Object[])row)[0] : row);
            }
            if (!effs.isEmpty())
                PersistenceHelper.manager.delete(effs);
        } catch (WTException e) {
            warn(e);
            // Logging alone would let the superclass store the new effectivities next to the old
            // ones; the RuntimeException ends storeObjects instead.
            throw new RuntimeException(e);
        }
    }

    /** The class of effectivities this handler imports: the one named by its ExportableType. */
    private Class getEffectivityClass() {
        // Every concrete subclass must carry an ExportableType annotation, because type is
        // dereferenced without a null check.
        com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType type =
                getClass().getAnnotation(com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType.class);
        return type.className();
    }

    private static void warn(WTException e) {
        try {
            // If logging the warning fails, the original exception goes to LogHelper.devExc
            // instead.
            ixLog.warn(e.getLocalizedMessage());
        } catch (WTException e1) {
            wt.ixb.publicforhandlers.LogHelper.devExc(e, "deleting product effectivities");
        }
    }
}
