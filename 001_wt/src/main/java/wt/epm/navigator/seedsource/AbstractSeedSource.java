/*
 * Supplies the seed objects that start a navigator query. In a string query the whole seed
 * collection is bound as a single parameter. In a NavigatorQuery the seeds become an equality or
 * IN condition on the seed alias, with their identifiers bound as the value. Subclasses provide
 * only getSeeds(). resolveSeedType chooses which key (object, version, branch or master id) the
 * condition compares and stores it in seedType, which build then reads. The inflation flag and the
 * per-key-type support results are cached after first use, so they reflect the seeds as first
 * seen.
 */
package wt.epm.navigator.seedsource;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import wt.epm.navigator.BuildContext;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.NavigatorUtils;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.query.FromClass;
import wt.epm.navigator.query.JoinAttribute;
import wt.epm.navigator.query.KeyType;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.QueryBuilder;
import wt.epm.query.StringQueryBuilder;
import wt.epm.util.EPMHelper;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public abstract class AbstractSeedSource implements SeedSource {

    /**
     * Written only by resolveSeedType; build(NavigatorQuery) calls that method before reading this
     * field, and resolveAttributes also overwrites it.
     */
    private KeyType seedType;
    /**
     * Boolean rather than boolean so that null can mean "not computed yet".
     */
    private Boolean inflated;
    /**
     * Memo of KeyType.isSupported results for the seeds, filled lazily by isSupported.
     */
    private EnumMap<KeyType, Boolean> supportedKeyTypes = new EnumMap<>(KeyType.class);

    @Override
    public abstract WTCollection getSeeds();

    @Override
    public boolean isInflated() {
        // Computed once from the current seeds and reused afterwards.
        if (null == inflated) {
            inflated = EPMHelper.isInflated(getSeeds());
        }
        return inflated;
    }

    @Override
    public String build(BuildContext context) throws WTException {
        StringQueryBuilder builder = context.getBuilder();
        // The placeholder ":name" is returned for the caller to embed in its own query text, and
        // the seed collection is bound under that name.
        String paramName = builder.generateParamaterName();
        builder.addParameterValue(paramName, getSeeds());
        return ":" + paramName;
    }

    @Override
    public void build(NavigatorQuery query) throws WTException {

        // Must run first, because the condition below is built from seedType.
        resolveSeedType(query);

        QueryBuilder builder = query.getBuilder();
        String paramName = builder.generateParamaterName();
        WTCollection seeds = getSeeds();

        StringBuilder conditionBuilder = new StringBuilder();
        // With three seeds this produces "<attr> IN (:p)"; with one seed it produces "<attr> =
        // :p". The choice depends on the number of seeds, not on the number of identifiers.
        conditionBuilder.append(seedType.getAttribute(ClassAlias.SEED).build(query)).append(seeds.size() > 1 ? " IN (:" : " = :").append(paramName).append(seeds.size() > 1 ? ")" : "");
        builder.addCondition(conditionBuilder.toString());

        WTCollection identifiers = seedType.getIdentifiers(seeds);
        // A single identifier is bound as a scalar to suit the "= :" form; otherwise the whole
        // identifier collection is bound.
        builder.addParameterValue(paramName, 1 == identifiers.size() ? identifiers.iterator().next() : identifiers);

        restrictSeedClass(query);
    }

    private void restrictSeedClass(NavigatorQuery query) throws WTException {

        FromClass fromClass = query.getFromClass(ClassAlias.SEED);
        // Restriction happens only when the seed class is actually joined, is not already
        // restricted, and has subclasses that could widen the match.
        if (fromClass.isNeeded() && !fromClass.isRestricted() && NavigatorUtils.hasSubClasses(fromClass.getObjectClass())) {

            Set<Class<?>> classesToRestrict = new HashSet<>();
            Iterator<Class<?>> classIterator = getSeeds().classIterator();
            while (classIterator.hasNext()) {
                classesToRestrict.add(classIterator.next());
            }

            fromClass.restrict(classesToRestrict, true);
        }
    }

    @Override
    public void resolveAttributes(NavigatorQuery query) throws WTException {
        query.resolveAttribute(resolveSeedType(query).getAttribute(ClassAlias.SEED));
    }

    private KeyType resolveSeedType(NavigatorQuery query) throws WTException {

        WTCollection seeds = getSeeds();

        // Default choice: VERSION_ID when the key mask is exactly 2, otherwise OBJECT_ID.
        seedType = isVersionBased(seeds) ? KeyType.VERSION_ID : KeyType.OBJECT_ID;

        FromClass fromClass = query.getFromClass(ClassAlias.SEED);
        // Only an optional, unneeded seed class switches the key to match its primary join. For
        // example, a MASTER_REF join with inflated seeds that support MASTER_ID yields MASTER_ID.
        if (fromClass.isOptional() && !fromClass.isNeeded()) {

            JoinAttribute primaryJoin = fromClass.getPrimaryJoin();
            if (JoinAttribute.MASTER_REF.equals(primaryJoin)) {
                if (isInflated() && isSupported(KeyType.MASTER_ID, seeds)) {
                    seedType = KeyType.MASTER_ID;
                }
            }
            else if (JoinAttribute.VERSION.equals(primaryJoin)) {
                if (isInflated() && isSupported(KeyType.VERSION_ID, seeds)) {
                    seedType = KeyType.VERSION_ID;
                }
            } else if (JoinAttribute.BRANCH.equals(primaryJoin)) {
                // Version-based seeds take BRANCH_ID without needing inflation or a support check.
                if (isVersionBased(seeds) || (isInflated() && isSupported(KeyType.BRANCH_ID, seeds))) {
                    seedType = KeyType.BRANCH_ID;
                }
            } else if (JoinAttribute.OBJECT.equals(primaryJoin)) {
                if (isObjectBased(seeds) || (isInflated() && isSupported(KeyType.OBJECT_ID, seeds))) {
                    seedType = KeyType.OBJECT_ID;
                }
            }
        }

        return seedType;
    }

    private boolean isSupported(KeyType keyType, WTCollection seeds) throws WTException {

        // The first call for a key type computes and stores the result; later calls reuse it even
        // if the seeds have changed.
        if (!supportedKeyTypes.containsKey(keyType)) {
            supportedKeyTypes.put(keyType, keyType.isSupported(seeds));
        }

        return supportedKeyTypes.get(keyType);
    }

    /**
     * Only a key mask of exactly 1 counts as object based.
     */
    private static boolean isObjectBased(WTCollection coll) {
        return 1 == coll.getKeyMask();
    }

    private static boolean isVersionBased(WTCollection coll) {
        return 2 == coll.getKeyMask();
    }
}
