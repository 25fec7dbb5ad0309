/*
 * Keeps, for the result rule filter delegate, a map from each ESR's object identifier to the
 * identifier of the assembly that ESR represents. The map is filled once from the filter's bounds
 * and then read for each navigation unit. Only this map is serialized, so it travels with the
 * cache.
 */
package wt.epm.filter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTValuedMap;
import wt.util.WTException;

/**
 * Filter cache of EPMResultRuleFilterDelegate: the assembly each ESR represents, by identifiers.
 */
public class EPMResultRuleFilterCache implements wt.filter.FilterCache {

    private static final long serialVersionUID = 1L;

    /**
     * Keyed by object identifier rather than by object, so a lookup matches any in-memory instance
     * of the same persisted ESR.
     */
    private Map<ObjectIdentifier, ObjectIdentifier> esrToAssembly = new HashMap<>();

    /** The bounds map each ESR to its assembly. */
    public void initialize(WTValuedMap bounds) throws WTException {
        for (Iterator<?> i = bounds.entrySet().iterator(); i.hasNext();) {
            WTValuedMap.WTValuedEntry e = (WTValuedMap.WTValuedEntry) i.next();
            esrToAssembly.put(PersistenceHelper.getObjectIdentifier(e.getKeyAsPersistable()),
                    PersistenceHelper.getObjectIdentifier(e.getValueAsPersistable()));
        }
    }

    /** The assembly the ESR represents, or null. */
    public ObjectIdentifier getAssembly(Persistable esr) {
        // A start node that is not a mapped ESR gives null, and the delegate leaves such a unit
        // alone.
        return esrToAssembly.get(PersistenceHelper.getObjectIdentifier(esr));
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(esrToAssembly);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        esrToAssembly = (Map<ObjectIdentifier, ObjectIdentifier>) in.readObject();
    }
}
