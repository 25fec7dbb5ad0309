/*
 * Caches spatial-filter state for one filter run. It holds the transform matrix for each
 * occurrence path, and a map from each iteration reference to its bounding representation, where a
 * null value means the iteration is known to have none. It also keeps the original and expanded
 * proximity bounds, the proximity node-id sequence, the clearance, a container context, an
 * initialized flag and a running timer. All of this state except the timer is written and read
 * through externalization, in one fixed order. Resetting for a remark clears only the timer, so
 * cached transforms and representations carry over from one rule to the next.
 */
package wt.epm.filter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.Bounds;
import javax.vecmath.Matrix4d;

import wt.epm.alternaterep.EPMDefinitionRule;
import wt.epm.occurrence.EPMPathToOccurrence;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.filter.FilterCache;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.vc.Iterated;

public class EPMSpatialFilterCache implements FilterCache, EPMRuleCache {
    @SuppressWarnings("unused")
    private static final String CLASSNAME = EPMSpatialFilterCache.class.getName();
    private static final EPMLogger logger = EPMLogger.getLogger(EPMSpatialFilterCache.class);

    /**
     * Key is the occurrence path and value is its transform. The put method keeps null keys and
     * values out of this map, so a null from get for a non-null path means no transform was
     * recorded.
     */
    Map<EPMPathToOccurrence, Matrix4d> pathToTransforms = new HashMap<EPMPathToOccurrence, Matrix4d>();

    private WTContainerRef context = null;

    private BoundsWithOctree origenalProximityBounds = null;
    private BoundsWithOctree expandedProximityBounds = null;

    /**
     * Only stored and serialized here. Callers set it and test it to decide whether the cache has
     * been filled.
     */
    private boolean initialized = false;
    private String[] proximityUniqueNdIdSeq = null;
    private double clearance;

    private Map<ObjectReference, BoundsWithOctree> iterated2rep = new HashMap<ObjectReference, BoundsWithOctree>();

    // time spent in this filter, used for timing logs
    private long cumulativeTimeInFilter = 0;

    public boolean isInitialized() {
        return this.initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * A null path yields a fresh identity matrix rather than a lookup, so callers can use it as
     * the transform for a path-less case. Any non-null path not yet stored yields null.
     */
    public Matrix4d get(EPMPathToOccurrence path) throws WTException {
        if (path == null) {
            Matrix4d matix4d = new Matrix4d();
            matix4d.setIdentity();
            return matix4d;
        }

        return pathToTransforms.get(path);
    }

    /**
     * A pair with a null path or a null transform is dropped without any error.
     */
    public void put(EPMPathToOccurrence path, Matrix4d transform) throws WTException {
        if (path != null && transform != null) {
            pathToTransforms.put(path, transform);
        }
    }

    /**
     * isEmpty and size count only the path transforms. Representation entries and bounds are not
     * included.
     */
    public boolean isEmpty() {
        return pathToTransforms.isEmpty();
    }

    public int size() {
        return pathToTransforms.size();
    }

    /**
     * The write order here must match the read order in readExternal exactly: transforms, context,
     * flag, representation map, both bounds, sequence, clearance. cumulativeTimeInFilter is not
     * written, so a deserialized cache starts its timer at zero.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("writeExternal :: Serialization of Spatial filter cache");
            logger.debug("before Serialization status of cache - ");
        }

        out.writeObject(pathToTransforms);
        out.writeObject(context);
        out.writeBoolean(initialized);
        out.writeObject(iterated2rep);
        out.writeObject(origenalProximityBounds);
        out.writeObject(expandedProximityBounds);
        out.writeObject(proximityUniqueNdIdSeq);
        out.writeDouble(clearance);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        // The casts rely on the writer having stored HashMap instances. Both map fields are
        // created and replaced only as HashMaps in this class.
        pathToTransforms = (HashMap<EPMPathToOccurrence, Matrix4d>) in.readObject();
        context = (WTContainerRef) in.readObject();
        initialized = in.readBoolean();
        iterated2rep = (HashMap<ObjectReference, BoundsWithOctree>) in.readObject();
        origenalProximityBounds = (BoundsWithOctree) in.readObject();
        expandedProximityBounds = (BoundsWithOctree) in.readObject();
        proximityUniqueNdIdSeq = (String[]) in.readObject();
        clearance = in.readDouble();

        if (logger.isDebugEnabled()) {
            logger.debug("readExternal :: de-Serialization of Spatial filter cache");
            logger.debug("after Serialization status of cache - ");
        }
    }

    public WTContainerRef getContext() {
        return this.context;
    }

    public void setContext(WTContainerRef context) {
        this.context = context;
    }

    /**
     * Every reference in allIterations that is missing from repReferences is stored with a null
     * value. This marks it as looked up but without a representation, and overwrites any earlier
     * entry. Example: iterations {A, B, C} with repReferences {B} gives A→null and C→null, while B
     * is left for addItr2Rep.
     */
    void setNoRepInfo(Collection repReferences, WTCollection allIterations) {
        // mark iterations without a representation reference
        Iterator itr = allIterations.referenceIterator();
        while (itr.hasNext()) {
            ObjectReference objRef = (ObjectReference) itr.next();
            if (!repReferences.contains(objRef)) {
                iterated2rep.put(objRef, null);
            }
        }
    }

    /**
     * Returns only the references that have no entry at all, whether null or bounds, meaning they
     * still need a lookup. The result is empty once every iteration has been recorded.
     */
    WTCollection getIterationsWithNoRepInfo(WTCollection allIterations) throws WTException {
        WTCollection iterationsWithNoRepInfo = new WTHashSet();
        Set<ObjectReference> keys = iterated2rep.keySet();

        Iterator itr = allIterations.referenceIterator();
        while (itr.hasNext()) {
            ObjectReference objRef = (ObjectReference) itr.next();
            if (!keys.contains(objRef)) {
                iterationsWithNoRepInfo.add(objRef);
            }
        }
        return iterationsWithNoRepInfo;
    }

    /**
     * Returns null both for an iteration marked as having no representation and for one never
     * recorded. Use isInfoAvailable to tell the two apart.
     */
    BoundsWithOctree getRepresentation(Iterated iterated) throws WTException {
        return iterated2rep.get(ObjectReference.newObjectReference(iterated));
    }

    boolean isInfoAvailable(Iterated iterated) throws WTException {
        ObjectReference objRef = ObjectReference.newObjectReference(iterated);
        Set<ObjectReference> keys = iterated2rep.keySet();
        return keys.contains(objRef);
    }

    void addItr2Rep(Iterated iterated, BoundsWithOctree boundsWithOctree) throws WTException {
        iterated2rep.put(ObjectReference.newObjectReference(iterated), boundsWithOctree);
    }

    /**
     * Only the timer is reset. The ruleID and definitionRule arguments are ignored, and all cached
     * geometry stays in place.
     */
    @Override
    public void resetCacheForRemark(Long ruleID, EPMDefinitionRule definitionRule) throws WTException {
        this.cumulativeTimeInFilter = 0;
    }

    long getCumulativeTimeInFilter() {
        return cumulativeTimeInFilter;
    }

    /**
     * Adds to a running total with no overflow check. The only way to zero it is
     * resetCacheForRemark.
     */
    void addCumulativeTimeInFilter(long time) {
        this.cumulativeTimeInFilter += time;
    }

    void setUniqueNdIdSeq(String[] uniqueNdIdSeq) {
        this.proximityUniqueNdIdSeq = uniqueNdIdSeq;

    }

    String[] getUniqueNdIdSeq() {
        return proximityUniqueNdIdSeq;

    }

    void setClearance(double clearance) {
        this.clearance = clearance;

    }

    double getClearance() {
        return clearance;

    }

    /**
     * Each call builds a new BoundsWithOctree from the three arguments and replaces the previous
     * one.
     */
    void setOrigenalProximityBounds(Bounds bounds, BoundingBox[] bbox, Matrix4d transform) {
        origenalProximityBounds = new BoundsWithOctree(bounds, bbox, transform);

    }

    BoundsWithOctree getOrigenalProximityBounds() {
        return this.origenalProximityBounds;

    }

    /**
     * Same replacement behaviour as the original bounds, kept separately so both the unexpanded
     * and the clearance-expanded versions stay available.
     */
    void setExpandedProximityBounds(Bounds bounds, BoundingBox[] bbox, Matrix4d transform) {
        expandedProximityBounds = new BoundsWithOctree(bounds, bbox, transform);

    }

    BoundsWithOctree getExpandedProximityBounds() {
        return this.expandedProximityBounds;

    }

    /**
     * Leaves out the initialized flag and the cumulative time.
     */
    @Override
    public String toString() {
        StringBuilder toStr = new StringBuilder();
        toStr.append("\npathToTransforms :: " + pathToTransforms);
        toStr.append("\ncontext :: " + context);
        toStr.append("\niterated2rep :: " + iterated2rep);
        toStr.append("\norigenalProximityBounds :: " + origenalProximityBounds);
        toStr.append("\nexpandedProximityBounds :: " + expandedProximityBounds);
        toStr.append("\nproximityUniqueNdIdSeq :: " + Arrays.toString(proximityUniqueNdIdSeq));
        toStr.append("\nclearance :: " + clearance);
        return toStr.toString();
    }
}
