/*
 * Narrows a map of navigated seeds down to the latest other-side objects per version or per
 * master, and returns each seed with what survives. When onlyOtherSide is set, the map values are
 * already other-side objects and are paired directly with their seed. Otherwise the values are
 * EPMBuildRule collections: their other-side role references are inflated first, then each rule
 * yields a (seed, other side) pair and is recorded in a seed → other side → rules cache. The pairs
 * go through LatestPerVersion or LatestPerMaster, and the surviving pairs are turned back into a
 * seed-keyed map, holding either the other-side objects or the build rules behind them.
 */
package wt.epm.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import wt.epm.build.EPMBuildRule;
import wt.epm.navigator.configuration.resultfilter.LatestPerMaster;
import wt.epm.navigator.configuration.resultfilter.LatestPerVersion;
import wt.epm.util.log.EPMLogger;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.identity.IdentityFactory;
import wt.util.WTException;

class BuildRulesFilter {
    private static final EPMLogger logger;
    /**
     * Keys are seeds. Values are either other-side objects or EPMBuildRule collections, depending
     * on onlyOtherSide. A value may be null, and such seeds are skipped.
     */
    private WTKeyedMap navigatedMap;
    private boolean onlyOtherSide;
    /**
     * Chooses LatestPerVersion (true) or LatestPerMaster (false) as the filter applied to the
     * collected pairs.
     */
    private boolean latestPerVersion;
    /**
     * In build-rule mode, decides whether a rule's role A or role B object counts as the other
     * side of the seed.
     */
    private boolean isOtherSideRoleA;

    BuildRulesFilter(WTKeyedMap navigatedMap, boolean onlyOtherSide, boolean latestPerVersion, boolean isOtherSideRoleA) {
        this.navigatedMap = navigatedMap;
        this.onlyOtherSide = onlyOtherSide;
        this.latestPerVersion = latestPerVersion;
        this.isOtherSideRoleA = isOtherSideRoleA;
    }

    /**
     * The result map holds only seeds that have at least one surviving pair. Seeds with a null or
     * empty value, or whose pairs were all filtered away, are absent rather than mapped to an
     * empty set.
     */
    WTKeyedMap filterBuildRules() throws WTException {
        if (logger.isTraceEnabled())
            logger.trace("filterBuildRules(): START >>> onlyOtherSide: " + onlyOtherSide + " latestPerVersion: " + latestPerVersion + " isOtherSideRoleA: " + isOtherSideRoleA);
        List<Object[]> objectPairs = null;
        // seed -> other side object -> build rules; stays null when only the other side is wanted
        WTKeyedHashMap buildRuleCache = null;
        if (onlyOtherSide) {
            objectPairs = collectAssociatedPairs(navigatedMap);
            if (logger.isTraceEnabled())
                logger.trace("filterBuildRules(): Printing object pairs when onlyOtherSide is true");
            if (logger.isTraceEnabled())
                printObjectPairs(objectPairs);
        } else {
            // Runs before the pair collection below so that the role references of every rule are
            // inflated together, ahead of the per-rule getRoleAObject/getRoleBObject calls.
            collectOtherSideVersions(navigatedMap, isOtherSideRoleA);
            buildRuleCache = new WTKeyedHashMap();
            objectPairs = collectAssociatedPairs(navigatedMap, isOtherSideRoleA, buildRuleCache);
            if (logger.isTraceEnabled())
                logger.trace("filterBuildRules(): Printing object pairs when onlyOtherSide is false");
            if (logger.isTraceEnabled())
                printObjectPairs(objectPairs);
        }
        // Each pair is {seed, otherSide}, so 1 and 0 are the other-side and seed positions in the
        // arrays handed to the filter. Example: seed S with rules to B.1, B.2 and C gives three
        // pairs; if the filter keeps (S,B.2) and (S,C), only those reach the result.
        List<Object[]> filteredPairs = latestPerVersion ? LatestPerVersion.filter(objectPairs, 1, 0) : LatestPerMaster.filter(objectPairs, 1, 0);
        if (logger.isTraceEnabled())
            logger.trace("filterBuildRules(): Printing filtered object pairs");
        if (logger.isTraceEnabled())
            printObjectPairs(filteredPairs);
        // A null cache makes the result hold other-side objects. A non-null cache makes it hold
        // the build rules whose other side survived.
        WTKeyedMap resultMap = constructResultMap(filteredPairs, buildRuleCache);
        if (logger.isTraceEnabled())
            logger.trace("filterBuildRules(): END >>>");
        return resultMap;
    }

    private List<Object[]> collectAssociatedPairs(WTKeyedMap navigatedMap) throws WTException {
        List<Object[]> associatedPairs = new ArrayList<>();
        if (logger.isTraceEnabled())
            logger.trace("collectAssociatedPairs(): START >>>");
        // The raw Set cast is needed because WTKeyedMap exposes an untyped entry set.
        for (WTKeyedMap.WTEntry entry : (Set<WTKeyedMap.WTEntry>) (Set) navigatedMap.entrySet()) {
            Persistable seed = (Persistable) entry.getKeyAsPersistable();
            if (logger.isTraceEnabled())
                logger.trace("collectAssociatedPairs(): seed: " + IdentityFactory.getDisplayIdentity(seed));
            WTCollection otherSideObjects = (WTCollection) entry.getValue();
            // A seed with a null value contributes no pairs and therefore cannot appear in the
            // result.
            if (otherSideObjects == null) {
                if (logger.isTraceEnabled())
                    logger.trace("collectAssociatedPairs(): No other side objects found for seed");
                continue;
            }
            if (logger.isTraceEnabled())
                logger.trace("collectAssociatedPairs(): otherSideObjects: " + Arrays.toString(IdentityFactory.getDisplayIdentities(otherSideObjects)));
            Iterator<Persistable> iterator = otherSideObjects.persistableIterator();
            while (iterator.hasNext()) {
                Persistable otherSide = iterator.next();
                // No dedup happens here. An object listed twice for one seed produces two equal
                // pairs, and the result's WTHashSet absorbs the repeat later.
                associatedPairs.add(new Object[]{seed, otherSide});
                if (logger.isTraceEnabled())
                    logger.trace("collectAssociatedPairs(): seed: " + IdentityFactory.getDisplayIdentity(seed) + " otherSide: " + IdentityFactory.getDisplayIdentity(otherSide));
            }
        }
        if (logger.isTraceEnabled())
            logger.trace("collectAssociatedPairs(): END >>>");
        return associatedPairs;
    }

    private void collectOtherSideVersions(WTKeyedMap navigatedMap, boolean isOtherSideRoleA) throws WTException {
        if (logger.isTraceEnabled())
            logger.trace("collectOtherSideVersions(): START >>> isOtherSideRoleA: " + isOtherSideRoleA);
        WTCollection otherSideVersions = new WTHashSet(navigatedMap.size(), 2);
        for (WTKeyedMap.WTEntry entry : (Set<WTKeyedMap.WTEntry>) (Set) navigatedMap.entrySet()) {
            WTCollection buildRules = (WTCollection) entry.getValue();
            if (logger.isTraceEnabled())
                logger.trace("collectOtherSideVersions(): seed: " + IdentityFactory.getDisplayIdentity(entry.getKeyAsPersistable()));
            if (buildRules == null) {
                if (logger.isTraceEnabled())
                    logger.trace("collectOtherSideVersions(): No other side objects found for seed");
                continue;
            }
            if (logger.isTraceEnabled())
                logger.trace("collectOtherSideVersions(): otherSideObjects: " + Arrays.toString(IdentityFactory.getDisplayIdentities(buildRules)));
            Iterator<Persistable> iterator = buildRules.persistableIterator();
            while (iterator.hasNext()) {
                EPMBuildRule buildRule = (EPMBuildRule) iterator.next();
                // Only the references are gathered here; the resolved objects are read later in
                // collectAssociatedPairs.
                otherSideVersions.add(isOtherSideRoleA ? buildRule.getRoleAObjectRef() : buildRule.getRoleBObjectRef());
                if (logger.isTraceEnabled())
                    logger.trace("collectOtherSideVersions(): buildRule: " + IdentityFactory.getDisplayIdentity(buildRule));
            }
        }
        // The set itself is discarded after logging. Its only effect is this inflate over the
        // references taken from the rules.
        otherSideVersions.inflate();
        if (logger.isTraceEnabled())
            logger.trace("collectOtherSideVersions(): otherSideVersions: " + Arrays.toString(IdentityFactory.getDisplayIdentities(otherSideVersions)));
        if (logger.isTraceEnabled())
            logger.trace("collectOtherSideVersions(): END >>>");
    }

    private List<Object[]> collectAssociatedPairs(WTKeyedMap navigatedMap, boolean isOtherSideRoleA, WTKeyedMap buildRuleCache) throws WTException {
        if (logger.isTraceEnabled())
            logger.trace("collectAssociatedPairs(): START >>> isOtherSideRoleA: " + isOtherSideRoleA);
        List<Object[]> associatedPairs = new ArrayList<>();
        for (WTKeyedMap.WTEntry entry : (Set<WTKeyedMap.WTEntry>) (Set) navigatedMap.entrySet()) {
            Persistable seed = (Persistable) entry.getKeyAsPersistable();
            WTCollection buildRules = (WTCollection) entry.getValue();
            if (logger.isTraceEnabled())
                logger.trace("collectAssociatedPairs(): seed: " + IdentityFactory.getDisplayIdentity(entry.getKeyAsPersistable()));
            if (buildRules == null) {
                if (logger.isTraceEnabled())
                    logger.trace("collectAssociatedPairs(): No other side objects found for seed");
                continue;
            }
            if (logger.isTraceEnabled())
                logger.trace("collectAssociatedPairs(): otherSideObjects: " + Arrays.toString(IdentityFactory.getDisplayIdentities(buildRules)));
            Iterator<Persistable> iterator = buildRules.persistableIterator();
            while (iterator.hasNext()) {
                EPMBuildRule buildRule = (EPMBuildRule) iterator.next();
                if (logger.isTraceEnabled())
                    logger.trace("collectAssociatedPairs(): buildRule: " + IdentityFactory.getDisplayIdentity(buildRule));
                // The object read here is what the filter compares, so rules on different versions
                // of one master produce competing pairs.
                Persistable otherSide = isOtherSideRoleA ? buildRule.getRoleAObject() : buildRule.getRoleBObject();
                associatedPairs.add(new Object[]{seed, otherSide});
                if (logger.isTraceEnabled())
                    logger.trace("collectAssociatedPairs(): seed: " + IdentityFactory.getDisplayIdentity(seed) + " otherSide: " + IdentityFactory.getDisplayIdentity(otherSide));
                // Two rules from the same seed to the same other side produce two identical pairs
                // but share one cache entry. That entry holds both rules, so both return together
                // if the pair survives.
                updateBuildRuleCache(buildRuleCache, seed, otherSide, buildRule);
            }
        }
        if (logger.isTraceEnabled())
            logger.trace("collectAssociatedPairs(): END >>> isOtherSideRoleA: " + isOtherSideRoleA);
        return associatedPairs;
    }

    private void updateBuildRuleCache(WTKeyedMap buildRuleCache, Persistable seed, Persistable otherSide, EPMBuildRule buildRule) {
        if (logger.isTraceEnabled())
            logger.trace("updateBuildRuleCache(): START >>> seed: " + IdentityFactory.getDisplayIdentity(seed) + " otherSide: " + IdentityFactory.getDisplayIdentity(otherSide) +
                    " buildRule: " + IdentityFactory.getDisplayIdentity(buildRule));
        // The two-level map is created lazily. The first rule for a seed creates its inner map,
        // and the first rule for a (seed, other side) creates the rule set.
        WTKeyedMap otherSidePerSeed = (WTKeyedMap) buildRuleCache.get(seed);
        if (otherSidePerSeed == null) {
            otherSidePerSeed = new WTKeyedHashMap();
            buildRuleCache.put(seed, otherSidePerSeed);
        }
        WTCollection buildRules = (WTCollection) otherSidePerSeed.get(otherSide);
        if (buildRules == null) {
            buildRules = new WTHashSet();
            otherSidePerSeed.put(otherSide, buildRules);
        }
        // The rule set is a WTHashSet, so adding the same rule twice keeps a single entry.
        buildRules.add(buildRule);
        if (logger.isTraceEnabled())
            logger.trace("updateBuildRuleCache(): END >>> seed: " + IdentityFactory.getDisplayIdentity(seed) + " otherSide: " + IdentityFactory.getDisplayIdentity(otherSide) +
                    " buildRule: " + IdentityFactory.getDisplayIdentity(buildRule));
    }

    /**
     * Pairs are rebuilt into seed → set. For S with surviving (S,B.2) and (S,C) and cache entries
     * B.2→{R2} and C→{R3}, the result is S→{R2,R3}.
     */
    private WTKeyedMap constructResultMap(List<Object[]> filteredPairs, WTKeyedMap buildRuleCache) throws WTException {
        if (logger.isTraceEnabled())
            logger.trace("constructResultMap(): START >>>");
        WTKeyedMap resultMap = new WTKeyedHashMap();
        for (Object[] pair : filteredPairs) {
            WTCollection buildRules = null;
            Persistable seed = (Persistable) pair[0];
            Persistable otherSide = (Persistable) pair[1];
            if (logger.isTraceEnabled())
                logger.trace("constructResultMap(): seed: " + IdentityFactory.getDisplayIdentity(seed) + " otherSide: " + IdentityFactory.getDisplayIdentity(otherSide));
            // With a cache, every pair from collectAssociatedPairs was recorded in it, so the
            // inner lookups are expected to find the seed and the other side of any pair the
            // filter returns.
            if (buildRuleCache != null) {
                WTKeyedMap otherSideBuildRuleCache = (WTKeyedMap) buildRuleCache.get(seed);
                buildRules = (WTCollection) otherSideBuildRuleCache.get(otherSide);
                if (logger.isTraceEnabled())
                    logger.trace("constructResultMap(): rules: " + Arrays.toString(IdentityFactory.getDisplayIdentities(buildRules)));
            }
            WTCollection otherSideObjects = (WTCollection) resultMap.get(seed);
            // A seed's set is created only when one of its pairs survives filtering, which is why
            // seeds with no surviving pairs are left out.
            if (otherSideObjects == null) {
                otherSideObjects = new WTHashSet();
                resultMap.put(seed, otherSideObjects);
            }
            if (buildRuleCache != null) {
                // In build-rule mode the caller gets the rules rather than the resolved objects.
                // The other side only served to decide which rules to keep.
                otherSideObjects.addAll(buildRules);
            } else {
                otherSideObjects.add(otherSide);
            }
            if (logger.isTraceEnabled())
                logger.trace("constructResultMap(): otherSideObjects: " + Arrays.toString(IdentityFactory.getDisplayIdentities(otherSideObjects)));
        }
        if (logger.isTraceEnabled())
            logger.trace("constructResultMap(): END >>>");
        return resultMap;
    }

    /**
     * Logs at trace level without checking isTraceEnabled, so every caller wraps it in that check
     * to avoid building display identities needlessly.
     */
    private void printObjectPairs(List<Object[]> objectPairs) {
        int i = 0;
        for (Object[] pair : objectPairs) {
            logger.trace("printObjectPairs(): seed[" + i + "]: " + IdentityFactory.getDisplayIdentity(pair[0]) + " otherside[" + i + "]: " + IdentityFactory.getDisplayIdentity(pair[1]));
            i++;
        }
    }

    static {
        // The shared logger is set once at class load. Every trace call above is guarded so that
        // identity strings are built only when tracing is on.
        logger = EPMLogger.getLogger(BuildRulesFilter.class);
    }
}
