/*
 * Restricts EPMDocument queries to an as-stored configuration: documents that are members of one
 * EPMAsStoredConfig, plus seed documents that have no such configuration. When
 * allowLatestSubstitutes is set, it can also add other iterations of masters that the
 * configuration lacks. The static factories fill the shared state: the configuration references, a
 * map from each unconfigured seed's oid to its master id, and a preferred container.
 * appendSearchCriteria turns that state into SQL conditions. process then filters the fetched rows
 * in memory and hands them to a LatestConfigSpec. The state is written through Externalizable
 * behind a leading version number, and readers exist for older stream layouts.
 */
package wt.epm.workspaces;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import wt.epm.EPMDocument;
import wt.epm.facade.EPMCommonFacade;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.introspection.PropertyDisplayName;
import wt.pds.PDSObjectInput;
import wt.pds.StatementSpec;
import wt.query.ClassAttribute;
import wt.query.ExistsExpression;
import wt.query.KeywordExpression;
import wt.query.NegatedExpression;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SubSelectExpression;
import wt.query.TableExpression;
import wt.query.WhereExpression;
import wt.sandbox.SandboxConfigSpec;
import wt.util.Evolvable;
import wt.util.LocalizableMessage;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;
import wt.vc.config.RelationalConfigSpecBridge;

/**
 * <p>
 * Title: EPM As Stored Config Spec
 * </p>
 * <p>
 * Description: The target of a workspace can be selected as "As Stored", using
 * the EPMDocument that has the "As Stored" flag return a set of EPMDocument
 * based-on any EPMDocument in the "AS Stored" set.
 * </p>
 */

public class EPMAsStoredConfigSpec implements ConfigSpec, Evolvable,
		Externalizable {

	private static final String RESOURCE = "wt.epm.workspaces.workspacesResource";

	/**
	 * Resource bundle for the error that validateSeeds raises when two seeds share one master.
	 */
	private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

	private static final String CLASSNAME = EPMAsStoredConfigSpec.class
			.getName();

	/* Instance data */
	private boolean allowSubstitutes;

	/**
	 * Chosen by the factories from the seed containers, and null after reading an R70 stream;
	 * getPreferredContainer() then works it out by query.
	 */
	private WTContainerRef preferredContainer;

	/**
	 * Defaults to true, and the R70 and X05 readers also force it to true, because those stream
	 * layouts do not carry this flag.
	 */
	private boolean allowLatestSubstitutes = true;

	/**
	 * Holds distinct EPMAsStoredConfig references taken from the seeds, or the single
	 * configuration passed to the factory. Only element 0 is ever read, through
	 * getAsStoredConfigId, so queries consult one configuration even when seeds bring several.
	 */
	private Vector asStoredConfigRefs;

	// Keyed by (long)oid, valued by
	// (long)masterReference.key.id
	private Map<Long, Long> noAsStoredConfigs = new HashMap<Long, Long>();

	static final long serialVersionUID = 1;

	/**
	 * Written first by writeExternal, and readVersion dispatches on it; only this layout carries
	 * the trailing noAsStoredConfigs map.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 556140337186298725L;

	protected static final long OLD_FORMAT_VERSION_UID = -7330592305336011002L;

	/**
	 * Not written to the stream; process creates it lazily, so a deserialized instance gets a
	 * fresh one on first use.
	 */
	private LatestConfigSpec latestConfigSpec;

	/**
	 * Link class whose role A is the as-stored configuration and whose role B is a member document
	 * iteration; both subselects query it.
	 */
	private static final Class BASELINE_MEMBER_LINK = EPMAsStoredMember.class;

	/**
	 * Role A id joins the link to the configuration id, and role B id to the member document's
	 * persisted id.
	 */
	private static final String EPMAS_STORED_CONFIG_ROLE = "roleAObjectRef.key.id";

	private static final String BASELINEABLE_ROLE = "roleBObjectRef.key.id";

	private static final String DATABASE_ID = "thePersistInfo.theObjectIdentifier.id";

	/**
	 * Used to match any iteration of the same master, rather than one specific iteration.
	 */
	private static final String MASTER_ID = "masterReference.key.id";

	/**
	 * Older stream layouts: R70 holds allowSubstitutes and the reference vector, X05 adds the
	 * container, and X20 puts allowLatestSubstitutes first, as the current layout does, but
	 * without the map.
	 */
	public static final long X20_EXTERNALIZATION_VERSION_UID = 476140337186298725L;

	public static final long R70_EXTERNALIZATION_VERSION_UID = -2253200138189088660L;

	public static final long X05_EXTERNALIZATION_VERSION_UID = 3142156648101712484L;

	private static final EPMLogger logger = EPMLogger
			.getLogger(EPMAsStoredConfigSpec.class);

	/**
	 * Field order must match readCurrentVersion exactly: version, allowLatestSubstitutes,
	 * allowSubstitutes, references, container, then the map.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeLong(EXTERNALIZATION_VERSION_UID);
		out.writeBoolean(allowLatestSubstitutes);
		out.writeBoolean(allowSubstitutes);
		out.writeObject(asStoredConfigRefs);
		out.writeObject(preferredContainer);
		out.writeObject(noAsStoredConfigs);
	}

	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		long externalizationVersionUID = input.readLong();
		readVersion(this, input, externalizationVersionUID, false, false);
	}

	/**
	 * Returns the sub-reader's flag, which each reader sets to true. The EvolvableHelper call runs
	 * for every PDSObjectInput read, even when the incoming version is already current.
	 */
	protected boolean readVersion(EPMAsStoredConfigSpec target,
			ObjectInput input, long incomingVersion, boolean skipPersistable,
			boolean skipProperties) throws IOException, ClassNotFoundException {
		boolean readSuccessful = true;
		if (incomingVersion == EXTERNALIZATION_VERSION_UID) {
			readSuccessful = readCurrentVersion(input, incomingVersion,
					skipProperties);
		} else {
			readSuccessful = readOldVersion(input, incomingVersion,
					skipPersistable, skipProperties);
		}
		if (input instanceof PDSObjectInput) {
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return readSuccessful;
	}

	/**
	 * Used for any version other than the current one. Because the default constructor already
	 * ran, noAsStoredConfigs keeps its empty map for these layouts, so specs read this way have no
	 * seeds without a configuration. An unrecognised version throws InvalidClassException and
	 * stops the read.
	 */
	private boolean readOldVersion(ObjectInput input, long incomingVersion,
			boolean skipPersistable, boolean skipProperties) throws IOException,
			ClassNotFoundException {
		boolean readSuccessful = true;
		if (incomingVersion == R70_EXTERNALIZATION_VERSION_UID) {
			// The R70 layout has no container field, so preferredContainer stays null until
			// getPreferredContainer() queries for it.
			allowLatestSubstitutes = true;
			allowSubstitutes = input.readBoolean();
			asStoredConfigRefs = (Vector) input.readObject();
		} else if (incomingVersion == X05_EXTERNALIZATION_VERSION_UID) {
			allowLatestSubstitutes = true;
			allowSubstitutes = input.readBoolean();
			asStoredConfigRefs = (Vector) input.readObject();
			preferredContainer = (WTContainerRef) input.readObject();
		} else if (incomingVersion == X20_EXTERNALIZATION_VERSION_UID) {
			readX20Version(input, incomingVersion, skipProperties);
		} else {
			throw new InvalidClassException(CLASSNAME,
					"Local class not compatible: "
							+ "stream classdesc externalizationVersionUID="
							+ incomingVersion
							+ " local class externalizationVersionUID="
							+ EXTERNALIZATION_VERSION_UID);
		}
		return readSuccessful;
	}

	/**
	 * The same field order as readCurrentVersion, minus the final map.
	 */
	private boolean readX20Version(ObjectInput input, long incomingVersion,
			boolean skipProperties) throws IOException, ClassNotFoundException {
		boolean readSuccessful = true;
		allowLatestSubstitutes = input.readBoolean();
		allowSubstitutes = input.readBoolean();
		asStoredConfigRefs = (Vector) input.readObject();
		preferredContainer = (WTContainerRef) input.readObject();

		return readSuccessful;
	}

	private boolean readCurrentVersion(ObjectInput input, long incomingVersion,
			boolean skipProperties) throws IOException, ClassNotFoundException {

		boolean readSuccessful = true;
		allowLatestSubstitutes = input.readBoolean();
		allowSubstitutes = input.readBoolean();
		asStoredConfigRefs = (Vector) input.readObject();
		preferredContainer = (WTContainerRef) input.readObject();
		// Unchecked cast: the stream must hold the Map<Long, Long> that writeExternal wrote.
		noAsStoredConfigs = (Map<Long, Long>) input.readObject();

		return readSuccessful;
	}

	/**
	 * Indicates if non-"asStored" EPMDocument are to be considered.
	 * 
	 * @return true if non-"asStored" EPMDocument are to be considered for
	 *         qualification, otherwise not.
	 */
	public boolean isAllowSubstitutes() {
		return allowSubstitutes;
	}

	/**
	 * Enables non-"asStored" EPMDocument for qualification. The argument is
	 * ignored; substitutes are always allowed once this is called.
	 * 
	 * @param allow
	 *            ignored.
	 * @exception WTPropertyVetoException
	 *                Thrown if this property cannot be set at the current time,
	 *                or the value is not in the accepted range.
	 */
	public void setAllowSubstitutes(boolean allow)
			throws WTPropertyVetoException {
		allowSubstitutes = true;
	}

	/**
	 * Indicates whether non-"asStored" EPMDocument's latest versions are to be
	 * considered.
	 * 
	 * @return true if non-"asStored" EPMDocument's latest version is to be
	 *         considered for qualification, otherwise not.
	 */
	public boolean isAllowLatestSubstitutes() {
		return allowLatestSubstitutes;
	}

	/**
	 * Sets whether non-"asStored" EPMDocument's latest version is to be
	 * considered for qualification.
	 * 
	 * @param allow
	 *            true if non-"asStored" EPMDocument's latest versions are to be
	 *            considered for qualification, otherwise not.
	 * @exception WTPropertyVetoException
	 *                Thrown if this property cannot be set at the current time,
	 *                or the value is not in the accepted range.
	 */
	public void setAllowLatestSubstitutes(boolean allow)
			throws WTPropertyVetoException {
		allowLatestSubstitutes = allow;
	}

	/**
	 * Records each seed whose as-stored reference is null or has a null key, mapping its oid to
	 * its master id. For example, seed oid 100 on master 50 gives {100=50}. validateSeeds has
	 * already rejected shared masters, so the values are distinct.
	 */
	private void setSeedsWithoutAsStoredConfigs(List<EPMDocument> seeds)
			throws WTException {
		for (EPMDocument seed : seeds) {
			ObjectReference asStoredConfigReference = seed
					.getAsStoredConfigReference();
			if (asStoredConfigReference == null
					|| asStoredConfigReference.getKey() == null) {
				this.noAsStoredConfigs.put(EPMHelper.getOID(seed),
						((ObjectIdentifier) seed.getMasterReference().getKey())
								.getId());
			}
		}
	}

	private boolean hasSeedsWithoutAsStoredConfig() {
		return this.noAsStoredConfigs.size() > 0;
	}

	/**
	 * The IN-list of unconfigured seed oids for appendSearchCriteria; the element order follows
	 * HashMap iteration and does not matter.
	 */
	private long[] getSeedsWithoutAsStoredConfig() {
		return toArray(this.noAsStoredConfigs.keySet());
	}

	/**
	 * The matching master ids, used to admit other iterations of those masters.
	 */
	private long[] getSeedMastersWithoutAsStoredConfig() {
		return toArray(this.noAsStoredConfigs.values());
	}

	private long[] toArray(Collection<Long> source) {
		long[] ret = new long[source.size()];
		int nxt = 0;
		for (Long elem : source) {
			ret[nxt++] = elem.longValue();
		}
		return ret;
	}

	/**
	 * process uses this to keep the exact seed iteration that has no configuration.
	 */
	private boolean isSeedWithoutAsStoredConfig(EPMDocument seed) {
		return this.noAsStoredConfigs.containsKey(EPMHelper.getOID(seed));
	}

	/**
	 * containsValue scans every entry, so it matches any iteration whose master belongs to an
	 * unconfigured seed.
	 */
	private boolean isSeedMasterWithoutAsStoredConfig(
			ObjectReference seedMasterReference) {
		return this.noAsStoredConfigs.containsValue(((ObjectIdentifier) seedMasterReference
				.getKey()).getId());
	}

	/**
	 * WTHashSet removes duplicates, so many seeds sharing one configuration yield a single
	 * reference. The vector is empty, not null, when no seed has a configuration.
	 */
	private void setAsStoredConfigRefs(List<EPMDocument> seeds)
			throws WTException {
		WTSet uniqueAsStoredRefs = new WTHashSet();
		for (EPMDocument seed : seeds) {
			ObjectReference asStoredConfigReference = seed
					.getAsStoredConfigReference();
			if (asStoredConfigReference != null
					&& asStoredConfigReference.getKey() != null) {
				uniqueAsStoredRefs.add(asStoredConfigReference);
			}
		}
		WTReference[] array = new WTReference[uniqueAsStoredRefs.size()];
		this.asStoredConfigRefs = new Vector<WTReference>(Arrays
				.asList((WTReference[]) uniqueAsStoredRefs.toArray(array)));
	}

	private boolean hasAsStoredConfig() {
		return this.asStoredConfigRefs.size() > 0;
	}

	/**
	 * Reads element 0 only, so callers need a non-empty vector; elementAt(0) on an empty Vector
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private long getAsStoredConfigId() {
		return ((ObjectIdentifier) ((ObjectReference) asStoredConfigRefs
				.elementAt(0)).getKey()).getId();
	}

	/**
	 * A null or non-persistent argument is turned into a WTPropertyVetoException. The event's old
	 * value is the display identity of any single reference already held, and its new value is the
	 * argument's identity.
	 */
	private void setAsStoredConfig(EPMAsStoredConfig asStoredConfig)
			throws WTPropertyVetoException, WTException {
		try {
			if (asStoredConfig == null
					|| !PersistenceHelper.isPersistent(asStoredConfig))
				throw new WTException();
			ObjectReference asStoredConfigRef = ObjectReference
					.newObjectReference(asStoredConfig);
			this.asStoredConfigRefs = new Vector<WTReference>();
			this.asStoredConfigRefs.add(asStoredConfigRef);
		} catch (WTException wte) {
			Object params[] = { new PropertyDisplayName(CLASSNAME,
					"asStoredConfig") };
			// Picks a different fcResource message key for a null argument than for one that is
			// not persisted.
			String rk = asStoredConfig == null ? "22" : "7";
			LocalizableMessage oldValue = null;

			// Only a vector with exactly one element gives an old value. A refresh or lookup
			// failure is swallowed, so the veto is still thrown with a null old value.
			if (asStoredConfigRefs != null) {
				try {
					if (asStoredConfigRefs.size() == 1) {
						ObjectReference asStoredConfigRef = (ObjectReference) asStoredConfigRefs
								.firstElement();
						asStoredConfigRef.refresh();
						oldValue = IdentityFactory
								.getDisplayIdentifier(asStoredConfigRef
										.getObject());
					}
				} catch (WTException wtex) {
				}
			}
			throw new WTPropertyVetoException("wt.fc.fcResource", rk,
					params, new PropertyChangeEvent(this, "EPMAsStoredConfig",
							oldValue,
							(asStoredConfig == null ? (Object) null
									: IdentityFactory
											.getDisplayIdentifier(asStoredConfig))));
		}
	}

	/**
	 * Get the preferred container. When none has been set, it is derived from
	 * the containers of the documents in the as-stored configuration.
	 * 
	 * @return A preferred container for the results of a configuration (search
	 *         results).
	 */
	public WTContainerRef getPreferredContainer() throws WTException {
		// The fallback queries the containers of every EPMDocument stored in the first
		// configuration, and it runs again on each call while the field is null.
		return preferredContainer == null ? getPreferredContainer(getContainers(getAsStoredConfigId()))
				: preferredContainer;
	}

	private void setPreferredContainer(WTSet containers) throws WTException {
		this.preferredContainer = getPreferredContainer(containers);
	}

	/**
	 * Walks the set and returns the first project container it finds, otherwise the last one
	 * visited. For example, {library L, project P} gives P whatever the iteration order. An empty
	 * set throws, which is how a factory call with no seeds fails.
	 */
	private static WTContainerRef getPreferredContainer(WTSet containers)
			throws WTException {
		if (containers.size() == 0) {
			throw new WTException("Internal Error: no container");
		}
		WTContainerRef preferredContainer = null;
		for (Iterator localIterator = containers.referenceIterator(); localIterator
				.hasNext();) {
			preferredContainer = (WTContainerRef) localIterator.next();
			if (EPMCommonFacade.getFacade().isProject(preferredContainer)) {
				break;
			}
		}
		return preferredContainer;
	}

	/**
	 * One reference per distinct container among the seeds.
	 */
	protected static WTSet getContainers(Collection<EPMDocument> seeds)
			throws WTException {
		WTSet uniqueContainers = new WTHashSet();
		for (EPMDocument input : seeds) {
			uniqueContainers.add(WTContainerHelper.getContainerRef(input));
		}
		return uniqueContainers;
	}

	/**
	 * Selects only the container class name and id of each document stored in the configuration.
	 * The append order puts the class name at column 0 and the id at column 1, the pair that
	 * newWTContainerRef(fields, 0) reads.
	 */
	private static WTSet getContainers(long asStoredConfigId)
			throws WTException {
		QuerySpec qs = new QuerySpec();
		int idx = qs.addClassList(EPMDocument.class, false);
		ClassAttribute cn = new ClassAttribute(EPMDocument.class,
				"containerReference.key.classname");
		ClassAttribute ciId = new ClassAttribute(EPMDocument.class,
				"containerReference.key.id");
		qs.appendSelect(cn, new int[] { idx }, false);
		qs.appendSelect(ciId, new int[] { idx }, false);
		qs.appendWhere(EPMQueryHelper.buildExpression(EPMDocument.class,
				"asStoredConfigReference.key.id",
				new long[] { asStoredConfigId }), new int[] { idx });
		WTSet uniqueContainers = new WTHashSet();
		for (QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs); qr
				.hasMoreElements();) {
			Object[] fields = (Object[]) qr.nextElement();
			uniqueContainers.add(WTContainerRef.newWTContainerRef(fields, 0));
		}
		return uniqueContainers;
	}

	/**
	 * Builds ( A OR B [ OR ( (C AND D) AND E ) ] ). A is "oid in unconfigured seeds", B is "oid
	 * among configuration members", C is "master among unconfigured seed masters" and D is "master
	 * absent from the configuration". E is the latest or project condition. For example, seed 100
	 * on master 50 plus configuration 900 gives (oid IN (100) OR oid IN members of 900) OR
	 * ((master IN (50) AND NOT EXISTS a member of 900 on the same master) AND E).
	 */
	public QuerySpec appendSearchCriteria(QuerySpec qs) throws WTException,
			QueryException {
		// Works on a clone, so the caller's QuerySpec is left unchanged.
		QuerySpec result = (QuerySpec) qs.clone();
		result.setAdvancedQueryEnabled(true);
		// The AND is added only when conditions already exist; otherwise the clause would start
		// with a dangling AND.
		if (result.getConditionCount() > 0) {
			result.appendAnd();
		}
		boolean hasSeedsWithoutAsStoredConfig = hasSeedsWithoutAsStoredConfig();
		boolean hasAsStoredConfig = hasAsStoredConfig();
		// Read before any parenthesis is appended, because it may run its own container query.
		WTContainerRef preferredContainer = getPreferredContainer();
		result.appendOpenParen();
		// Each condition is built only when its state is non-empty, and the branches below append
		// only the built ones.
		WhereExpression noAsStoredConfigCondition = hasSeedsWithoutAsStoredConfig ? EPMQueryHelper
				.buildExpression(result.getClassAt(0), DATABASE_ID,
						getSeedsWithoutAsStoredConfig())
				: null;
		SearchCondition hasAsStoredConfigCondition = hasAsStoredConfig ? new SearchCondition(
				new ClassAttribute(result.getClassAt(0), DATABASE_ID),
				"IN",
				inBaseline()) : null;
		// With both kinds of seed, the two memberships are joined by OR in their own parentheses;
		// otherwise only the one present is appended.
		if (hasSeedsWithoutAsStoredConfig && hasAsStoredConfig) {
			result.appendOpenParen();
			result.appendWhere(noAsStoredConfigCondition, new int[] { 0 });
			result.appendOr();
			result.appendWhere(hasAsStoredConfigCondition, new int[] { 0 });
			result.appendCloseParen();
		} else {
			if (hasSeedsWithoutAsStoredConfig) {
				result.appendWhere(noAsStoredConfigCondition, new int[] { 0 });
			} else if (hasAsStoredConfig) {
				result.appendWhere(hasAsStoredConfigCondition, new int[] { 0 });
			}
		}
		// This group adds substitute rows on top of the exact members selected above.
		if (allowLatestSubstitutes) {
			result.appendOr();
			result.appendOpenParen();
			WhereExpression noAsStoredConfigMasterCondition = hasSeedsWithoutAsStoredConfig ? EPMQueryHelper
					.buildExpression(result.getClassAt(0), MASTER_ID,
							getSeedMastersWithoutAsStoredConfig(), false)
					: null;
			// Correlated against the outer query's first table and alias, so NOT EXISTS is
			// evaluated per candidate row's master.
			NegatedExpression masterExistsInAsStoredConfigBaselineCondition = hasAsStoredConfig ? new NegatedExpression(
					masterExistsInBaseline(
							result.getClassAt(0),
							result.getFromClause().getTableExpressionAt(0),
							result.getFromClause().getAliasAt(0),
							new ClassAttribute(result.getClassAt(0), MASTER_ID)))
					: null;
			if (hasSeedsWithoutAsStoredConfig && hasAsStoredConfig) {
				result.appendOpenParen();
				result.appendWhere(noAsStoredConfigMasterCondition,
						new int[] { 0 });
				result.appendAnd();
				result.appendWhere(
						masterExistsInAsStoredConfigBaselineCondition,
						new int[] { 0 });
				result.appendCloseParen();
			} else {
				if (hasSeedsWithoutAsStoredConfig) {
					result.appendWhere(noAsStoredConfigMasterCondition,
							new int[] { 0 });
				} else if (hasAsStoredConfig) {
					result.appendWhere(
							masterExistsInAsStoredConfigBaselineCondition,
							new int[] { 0 });
				}
			}
			// The latest or project restriction applies to the whole substitute group, not to the
			// exact members.
			result.appendAnd();
			// Outside a project, substitutes are limited to latest iterations, combined with a
			// condition on the one-off version identifier.
			if (!EPMCommonFacade.getFacade().isProject(preferredContainer)) {
				result.appendWhere(new SearchCondition(result.getClassAt(0),
						"iterationInfo.latest", "TRUE"), new int[] { 0 });
				result
						.appendAnd();
				result.appendWhere(
						new SearchCondition(result.getClassAt(0),
								"oneOffVersionInfo.identifier.oneOffVersionId",
								true), new int[] { 0 });
			} else {
				// Inside a project, substitutes are limited to ids that a SandboxConfigSpec for
				// that project selects.
				result.appendWhere(new SearchCondition(new ClassAttribute(
						result.getClassAt(0), DATABASE_ID), "IN",
						inProject(preferredContainer, result.getClassAt(0))),
						new int[] { 0 });
			}
			result.appendCloseParen();
		}
		result.appendCloseParen();
		return result;
	}

	/**
	 * Subselect of the role B ids of link rows whose role A is the configuration id; the 'K'
	 * prefix keeps its aliases apart from the outer query's.
	 */
	protected SubSelectExpression inBaseline() throws QueryException {
		QuerySpec subselect = newSubSelect();
		int asStoredConfigClassIndex = subselect.appendClassList(
				BASELINE_MEMBER_LINK, false);
		subselect.appendSelectAttribute(BASELINEABLE_ROLE,
				asStoredConfigClassIndex, false);
		subselect.appendWhere(new SearchCondition(BASELINE_MEMBER_LINK,
				EPMAS_STORED_CONFIG_ROLE, "=", getAsStoredConfigId()),
				new int[] { asStoredConfigClassIndex });
		return new SubSelectExpression(subselect);
	}

	/**
	 * EXISTS subquery over the link and a second copy of the seed class. A row exists when a link
	 * of the configuration points at an iteration whose master equals the outer row's master. It
	 * selects NULL because EXISTS only tests whether rows are present.
	 */
	protected ExistsExpression masterExistsInBaseline(Class seedClass,
			TableExpression seedTable, String seedAlias,
			ClassAttribute seedMasterId) throws QueryException {
		QuerySpec subselect = newSubSelect();
		int asStoredConfigClassIndex = subselect.appendClassList(
				BASELINE_MEMBER_LINK, false);
		int nthSeedClassIndex = subselect.appendClassList(seedClass, false);
		subselect.appendSelect(KeywordExpression.NULL,
				new int[] { nthSeedClassIndex }, false);
		subselect.appendWhere(new SearchCondition(BASELINE_MEMBER_LINK,
				EPMAS_STORED_CONFIG_ROLE, "=", getAsStoredConfigId()),
				new int[] { asStoredConfigClassIndex });
		subselect.appendAnd();
		// Pairs the inner table with the caller's outer table, so the master condition compares
		// the inner column with the outer row's column.
		TableExpression[] seedTableList = {
				subselect.getFromClause().getTableExpressionAt(
						nthSeedClassIndex), seedTable };
		String[] seedAliasList = { subselect.getFromClause().getAliasAt(
				nthSeedClassIndex), seedAlias };
		subselect.appendWhere(new SearchCondition(new ClassAttribute(
				seedClass, MASTER_ID), "=", seedMasterId), seedTableList,
				seedAliasList);
		subselect.appendAnd();
		// Joins link role B to the inner copy's persisted id, tying the member link to that
		// iteration.
		int[] indexList = { asStoredConfigClassIndex, nthSeedClassIndex };
		subselect.appendWhere(new SearchCondition(new ClassAttribute(
				BASELINE_MEMBER_LINK, BASELINEABLE_ROLE), "=",
				new ClassAttribute(seedClass, DATABASE_ID)), indexList);
		return new ExistsExpression(subselect);
	}

	/**
	 * Generate new QuerySpec to use as a sub-select. The resulting QuerySpec's
	 * aliases include a alias prefix 'K'.
	 * 
	 * @return QuerySpec to use as a sub-select.
	 * @exception QueryException
	 *                if the alias prefix cannot be set.
	 */
	protected QuerySpec newSubSelect() throws QueryException {
		QuerySpec subselect = new QuerySpec();
		try {
			subselect.getFromClause().setAliasPrefix("K");
		} catch (WTPropertyVetoException e) {
			throw new QueryException(e);
		}
		return subselect;
	}

	/**
	 * Builds a subselect of qualifiedClass ids and lets the sandbox spec add its criteria; a
	 * property veto is rethrown as WTException.
	 */
	private SubSelectExpression inProject(WTContainerRef targetProject,
			Class qualifiedClass) throws WTException {
		try {
			QuerySpec subselect = new QuerySpec();
			int idx = subselect.addClassList(qualifiedClass, false);
			subselect.appendSelectAttribute(DATABASE_ID, idx, false);
			SandboxConfigSpec sandboxSpec = SandboxConfigSpec
					.newSandboxConfigSpec(targetProject, true, true, null);
			return new SubSelectExpression(sandboxSpec
					.appendSearchCriteria(subselect));
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}

	/**
	 * Resets the result and walks it. Each unconfigured seed is kept, any other iteration of that
	 * seed's master is dropped, and every other document and non-document is kept. The survivors
	 * then go through LatestConfigSpec. For example, with seed 100 on master 50, rows 100, 101
	 * (master 50) and 200 (master 60) give 100 and 200.
	 */
	public QueryResult process(QueryResult qr) throws WTException {
		Vector searchResults = new Vector();
		qr.reset();
		while (qr.hasMoreElements()) {
			Object o = qr.nextElement();
			if (o instanceof EPMDocument) {
				EPMDocument document = (EPMDocument) o;
				// Checked before the master test, because the seed itself also matches its master
				// and would otherwise be dropped.
				if (isSeedWithoutAsStoredConfig(document)) {
					searchResults.add(document);
					continue;
				}
				if (isSeedMasterWithoutAsStoredConfig(document
						.getMasterReference())) {
					continue;
				}
				searchResults.add(document);
			} else {
				searchResults.add(o);
			}
		}
		QueryResult finalResults = new QueryResult(new ObjectVector(
				searchResults));
		if (this.latestConfigSpec == null)
			latestConfigSpec = new LatestConfigSpec();
		finalResults = this.latestConfigSpec.process(finalResults);
		return finalResults;
	}

	/**
	 * Returns a RelationalConfigSpecBridge when latest substitutes are allowed, and this object
	 * otherwise.
	 */
	public Object getRelationalConfigSpec() throws WTException {
		return allowLatestSubstitutes ? new RelationalConfigSpecBridge(this)
				: this;
	}

	/**
	 * Create an EPMAsStoredConfigSpec. The passed EPMDocument is the seed
	 * EPMDocument to use as the basis for this search.
	 * 
	 * @param seed
	 *            The seed object is used as the substitution "criteria" for the
	 *            query.
	 * @return an EPMAsStoredConfigSpec.
	 * @exception WTPropertyVetoException
	 *                Thrown if this property cannot be set at the current time,
	 *                or the value is not in the accepted range.
	 */
	public static EPMAsStoredConfigSpec newEPMAsStoredConfigSpec(
			EPMDocument seed) throws WTPropertyVetoException, WTException {
		// Wraps the seed in a one-element list so that the List factory does the filtering,
		// validation and container choice.
		List seeds = Arrays.asList(new Object[] { seed });
		return newEPMAsStoredConfigSpec(seeds);
	}

	/**
	 * noAsStoredConfigs stays empty here, and the container is taken from the documents stored in
	 * the configuration.
	 */
	public static EPMAsStoredConfigSpec newEPMAsStoredConfigSpec(
			EPMAsStoredConfig asStoredConfig) throws WTPropertyVetoException,
			WTException {
		EPMAsStoredConfigSpec asStoredConfigSpec = new EPMAsStoredConfigSpec();
		asStoredConfigSpec.setAsStoredConfig(asStoredConfig);
		asStoredConfigSpec
				.setPreferredContainer(getContainers(asStoredConfigSpec
						.getAsStoredConfigId()));
		return asStoredConfigSpec;
	}

	/**
	 * Create an EPMAsStoredConfigSpec. The passed array of EPMDocument objects
	 * act as the seed object list used as the substitution "criteria" for the
	 * query.
	 * 
	 * @param seeds
	 *            The seed objects are used as the substitution "criteria" for
	 *            the query.
	 * @return an EPMAsStoredConfigSpec.
	 * @exception WTPropertyVetoException
	 *                Thrown if this property cannot be set at the current time,
	 *                or the value is not in the accepted range.
	 */
	public static EPMAsStoredConfigSpec newEPMAsStoredConfigSpec(List seeds)
			throws WTPropertyVetoException, WTException {
		// Non-EPMDocument entries are filtered out first. An empty result reaches
		// getPreferredContainer with no containers, which throws.
		List filtered = EPMHelper.filterObjects(seeds, EPMDocument.class);
		List<EPMDocument> documentSeeds = filtered;
		validateSeeds(documentSeeds);
		EPMAsStoredConfigSpec asStoredConfigSpec = new EPMAsStoredConfigSpec();
		asStoredConfigSpec.setAsStoredConfigRefs(documentSeeds);
		asStoredConfigSpec.setSeedsWithoutAsStoredConfigs(documentSeeds);
		asStoredConfigSpec.setPreferredContainer(getContainers(documentSeeds));
		return asStoredConfigSpec;
	}

	/**
	 * Rejects seeds that share a master. For example, two iterations of master M throw with key
	 * "374" before any state is set.
	 */
	private static void validateSeeds(Collection<EPMDocument> seeds)
			throws WTException {
		boolean haveCopies = false;
		WTCollection items = new WTArrayList();
		for (EPMDocument object : seeds) {
			if (items.contains(object.getMasterReference())) {
				haveCopies = true;
				break;
			}
			items.add(object.getMasterReference());
		}
		if (haveCopies) {
			throw new WTException(EPMRESOURCE, "374", new Object[0]);
		}
	}

	/**
	 * Default constructor. Exists for externalizable.
	 */
	public EPMAsStoredConfigSpec() throws WTPropertyVetoException {
	}

	/**
	 * Compares the first configuration id, the sets of unconfigured seed oids, whether each
	 * preferred container is a project (not container identity), and both flags. A WTException
	 * from the container lookup is rethrown unchecked.
	 */
	public boolean equals(Object anotherObject) {
		if (!(anotherObject instanceof EPMAsStoredConfigSpec)) {
			return false;
		}
		EPMAsStoredConfigSpec asStoredConfigSpec = (EPMAsStoredConfigSpec) anotherObject;
		boolean theResult = true;
		// If this spec has a configuration, the other must have one with the same first id; if
		// not, the other must have none.
		theResult = hasAsStoredConfig() ? theResult
				&& asStoredConfigSpec.hasAsStoredConfig()
				&& getAsStoredConfigId() == asStoredConfigSpec
						.getAsStoredConfigId()
				: !asStoredConfigSpec.hasAsStoredConfig();

		logger.trace("equals: same as-stored baseline reference="
				+ theResult);
		if (theResult) {
			if ((hasSeedsWithoutAsStoredConfig())
					&& (asStoredConfigSpec.hasSeedsWithoutAsStoredConfig())) {
				if (this.noAsStoredConfigs.size() != asStoredConfigSpec.noAsStoredConfigs
						.size()) {
					theResult = false;
				} else {
					// The sizes already match, so sorting both key arrays lets a positional
					// compare test set equality regardless of HashMap order. For example, {3, 1}
					// and {1, 3} both become [1, 3].
					Long[] localKeys = (Long[]) this.noAsStoredConfigs.keySet()
							.toArray(new Long[noAsStoredConfigs.size()]);

					Long[] passedKeys = (Long[]) asStoredConfigSpec.noAsStoredConfigs
							.keySet()
							.toArray(
									new Long[asStoredConfigSpec.noAsStoredConfigs
											.size()]);

					Arrays.sort(localKeys);
					Arrays.sort(passedKeys);
					for (int r = 0; r < localKeys.length; r++) {
						if (localKeys[r].longValue() != passedKeys[r]
								.longValue()) {
							theResult = false;
							break;
						}
					}
					logger.trace("equals: same docs with no as-stored list="
							+ theResult);
				}
			} else if (hasSeedsWithoutAsStoredConfig() != asStoredConfigSpec
					.hasSeedsWithoutAsStoredConfig()) {
				theResult = false;
			}
		}
		if (theResult) {
			try {
				// Either call may query for a container when the field is null.
				WTContainerRef localContainer = getPreferredContainer();
				WTContainerRef passedContainer = asStoredConfigSpec
						.getPreferredContainer();
				theResult = EPMCommonFacade.getFacade().isProject(
						localContainer) == EPMCommonFacade.getFacade()
						.isProject(passedContainer);

				logger.trace("equals: preferred container="
						+ theResult);
			} catch (WTException wtex) {
				throw new RuntimeException(wtex);
			}
		}
		if (theResult) {
			theResult = isAllowLatestSubstitutes() == asStoredConfigSpec
					.isAllowLatestSubstitutes();
			logger.trace("equals: same allowLatestSubstitutes="
					+ theResult);
		}
		if (theResult) {
			theResult = isAllowSubstitutes() == asStoredConfigSpec
					.isAllowSubstitutes();
			logger.trace("equals: same allowSubstitutes="
					+ theResult);
		}

		logger.debug("equals(Object) returns "
				+ theResult);
		return theResult;
	}
}
