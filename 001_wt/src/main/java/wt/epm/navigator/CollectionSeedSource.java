package wt.epm.navigator;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import wt.epm.navigator.query.FromClass;
import wt.epm.navigator.query.JoinAttribute;
import wt.epm.navigator.query.KeyType;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.QueryBuilder;
import wt.epm.query.StringQueryBuilder;
import wt.epm.util.EPMHelper;
import wt.epm.util.log.EPMLogHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.util.WTException;

/**
 * wt.epm.navigator.EPMNavigator uses seed sources to provide a list of object
 * identifiers on which to apply the navigation criteria.
 * 
 * CollectionSeedSource provides a seed source based on a given
 * wt.fc.collection object.
 * 
 * @see SeedSource
 * @see EPMNavigator
 */
public class CollectionSeedSource implements SeedSource {
	/**
	 * Either the caller's WTCollection used as given, or a WTHashSet copy of a plain collection.
	 */
	protected WTCollection seeds;
	private KeyType seedType;
	private boolean inflated;
	/**
	 * Caches keyType.isSupported(seeds) per key type for the life of this source.
	 */
	private EnumMap<KeyType, Boolean> supportedKeyTypes;

	/**
	 * Constructor. It initializes all required member variables.
	 * 
	 * @param seeds
	 *            Collection of seed objects. It cannot be null.
	 */
	public CollectionSeedSource(Collection<?> seeds) {
		this.supportedKeyTypes = new EnumMap<KeyType, Boolean>(KeyType.class);
		// A WTCollection is stored by reference, so later changes by the caller are visible here.
		// Any other collection is copied into a set, which collapses duplicates.
		this.seeds = seeds instanceof WTCollection ? (WTCollection) seeds
				: new WTHashSet((Collection) seeds);
		// Computed once at construction; later changes to the collection do not update it.
		this.inflated = EPMHelper.isInflated(this.seeds);
	}

	/**
	 * {@inheritDoc}
	 */
	public WTCollection getSeeds() throws WTException {
		return seeds;
	}

	/**
	 * isInflated is used by Navigator in deciding which key type to use in the
	 * seed query. Use this information to avoid re-joins when possible.
	 * 
	 * @return boolean flag indicating if the wt.fc.collection is inflated
	 */
	public boolean isInflated() {
		return inflated;
	}

	/**
	 * {@inheritDoc}
	 */
	public String build(BuildContext buildContext) throws WTException {
		StringQueryBuilder builder = buildContext.getBuilder();
		String paramName = builder.generateParamaterName();
		builder.addParameterValue(paramName, getSeeds());
		// The ":name" placeholder is bound to the whole seed collection.
		return ":" + paramName;
	}

	/**
	 * {@inheritDoc}
	 */
	public void build(NavigatorQuery query) throws WTException {
		// seedType must be resolved before getAttribute is called on it below.
		resolveSeedType(query);
		QueryBuilder builder = query.getBuilder();
		String paramName = builder.generateParamaterName();
		StringBuilder condition = new StringBuilder();
		condition
				.append(seedType.getAttribute(ClassAlias.SEED).build(query))
				.append(seeds.size() > 1 ? " IN (:" : " = :")
				.append(paramName)
				.append(seeds.size() > 1 ? ")" : "");
		builder.addCondition(condition.toString());
		WTCollection parameterValue = seedType.getIdentifiers(seeds);
		// A single identifier is bound as a scalar for "="; otherwise the whole collection is
		// bound.
		builder.addParameterValue(paramName, 1 == parameterValue.size() ? parameterValue.iterator()
				.next() : parameterValue);
		restrictSeedClass(query);
	}

	private void restrictSeedClass(NavigatorQuery query) throws WTException {
		FromClass seedClass = query.getFromClass(ClassAlias.SEED);
		// Applies only when the seed class is joined, not yet restricted, and has subclasses. It
		// is then limited to the concrete classes present in the seeds.
		if (seedClass.isNeeded() && !seedClass.isRestricted()
				&& NavigatorUtils.hasSubClasses(seedClass.getObjectClass())) {
			Set<Class<?>> classes = new HashSet<Class<?>>();
			for (Iterator classIterator = getSeeds().classIterator(); classIterator.hasNext();) {
				classes.add((Class<?>) classIterator.next());
			}
			seedClass.restrict(classes, true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void resolveAttributes(NavigatorQuery query) throws WTException {
		query.resolveAttribute(resolveSeedType(query).getAttribute(ClassAlias.SEED));
	}

	private KeyType resolveSeedType(NavigatorQuery query) throws WTException {
		// The default is VERSION_ID for version-keyed seeds (mask 2) and OBJECT_ID otherwise. This
		// call overwrites any earlier value.
		seedType = isVersionBased(seeds) ? KeyType.VERSION_ID : KeyType.OBJECT_ID;
		FromClass fromClass = query.getFromClass(ClassAlias.SEED);
		// Only an optional, unneeded seed class can be skipped. In that case the key type is
		// matched to its primary join so that seed ids compare directly with the joined column.
		if (fromClass.isOptional() && !fromClass.isNeeded()) {
			JoinAttribute primaryJoin = fromClass.getPrimaryJoin();
			if (JoinAttribute.MASTER_REF.equals(primaryJoin)) {
				if (isInflated() && isSupported(KeyType.MASTER_ID)) {
					seedType = KeyType.MASTER_ID;
				}
			} else if (JoinAttribute.VERSION.equals(primaryJoin)) {
				if (isInflated() && isSupported(KeyType.VERSION_ID)) {
					seedType = KeyType.VERSION_ID;
				}
			} else if (JoinAttribute.BRANCH.equals(primaryJoin)) {
				// Version-based seeds always switch to BRANCH_ID, even when the collection is not
				// inflated.
				if (isVersionBased(seeds) || (isInflated() && isSupported(KeyType.BRANCH_ID))) {
					seedType = KeyType.BRANCH_ID;
				}
			} else if (JoinAttribute.OBJECT.equals(primaryJoin)) {
				if (isObjectBased(seeds) || (isInflated() && isSupported(KeyType.OBJECT_ID))) {
					seedType = KeyType.OBJECT_ID;
				}
			}
		}
		return seedType;
	}

	private boolean isSupported(KeyType keyType) throws WTException {
		if (!supportedKeyTypes.containsKey(keyType)) {
			// Evaluated once per key type, then served from the cache.
			supportedKeyTypes.put(keyType, keyType.isSupported(seeds));
		}
		return supportedKeyTypes.get(keyType).booleanValue();
	}

	private static boolean isObjectBased(WTCollection collection) {
		// Mask 1 means object-keyed and mask 2 means version-keyed; any other mask matches
		// neither.
		return 1 == collection.getKeyMask();
	}

	private static boolean isVersionBased(WTCollection collection) {
		return 2 == collection.getKeyMask();
	}

	/**
	 * Formats the current state for logging.
	 * 
	 * @return String representation for logging purposes.
	 */
	@Override
	public String toString() {
		return EPMLogHelper.toString(seeds);
	}
}
