/*
 * Splits model item seeds into latest and non-latest sets, based on the container each seed maps
 * to. getSeeds(types) returns a new union of the requested sets. The no-argument getSeeds, which
 * the parent class uses to build queries, unions both sets, so every seed takes part.
 */
package wt.epm.navigator.seedsource;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemContainer;
import wt.epm.util.log.EPMLogHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.sandbox.SandboxHelper;
import wt.util.WTException;

public class ModelItemSeeds extends AbstractSeedSource {

    public enum SeedType {
        LATEST,
        NON_LATEST
    }

    /**
     * One set per SeedType, all created in the constructor, so a lookup here never returns null.
     */
    private Map<SeedType, WTSet> typeToSeeds;

    public ModelItemSeeds(WTValuedMap seeds) throws WTException {
        typeToSeeds = new EnumMap<>(SeedType.class);
        for (SeedType t : SeedType.values()) {
            typeToSeeds.put(t, new WTHashSet());
        }

        // The raw cast is needed because entrySet() is not generically typed.
        for (WTValuedMap.WTValuedEntry entry : (Set<WTValuedMap.WTValuedEntry>) (Set) seeds.entrySet()) {

            ModelItem seed = (ModelItem) entry.getKeyAsPersistable();
            ModelItemContainer container = (ModelItemContainer) entry.getValueAsPersistable();

            // A seed with no container is placed in both sets, so it is selected whichever type is
            // requested.
            if (null == container) {
                typeToSeeds.get(SeedType.LATEST).add(seed);
                typeToSeeds.get(SeedType.NON_LATEST).add(seed);
            } else if (!container.isLatestIteration() || SandboxHelper.isObjectTerminal(container) || SandboxHelper.isObjectAbandoned(container)) {
                typeToSeeds.get(SeedType.NON_LATEST).add(seed);
            } else {
                typeToSeeds.get(SeedType.LATEST).add(seed);
            }
        }
    }

    /**
     * Passing no types gives an empty set. Overlapping seeds collapse, so a container-less seed
     * appears once in getSeeds().
     */
    public WTSet getSeeds(SeedType... seedTypes) {
        WTSet retval = new WTHashSet();
        for (SeedType type : seedTypes) {
            retval.addAll(typeToSeeds.get(type));
        }
        return retval;
    }

    @Override
    public WTCollection getSeeds() {
        return getSeeds(SeedType.LATEST, SeedType.NON_LATEST);
    }

    @Override
    public String toString() {
        StringBuilder retval = new StringBuilder();
        for (SeedType type : SeedType.values()) {
            retval.append(' ').append(type).append(": ").append(EPMLogHelper.toString(typeToSeeds.get(type)));
        }
        return retval.toString();
    }
}
