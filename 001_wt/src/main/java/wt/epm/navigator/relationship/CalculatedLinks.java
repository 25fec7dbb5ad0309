/*
 * Navigates from parts (WTPart) to CAD documents (EPMDocument) or back through a CAD model that is
 * joined to the part by a build-type or describe link and joined to the document by an
 * EPMReferenceLink. The constructors derive or check the other side from the seed class, and
 * constructHandler picks a part-to-document or document-to-part handler. Each handler sorts its
 * seeds by kind, runs one query per association type built from buildSkeletonQuery plus
 * AssociationType filters and the relationship's general and per-type filters, then merges build
 * and content rows with filterResults or combineResults. Document-to-part navigation first
 * computes CalculatedModel iteration ranges and turns them into OR-ed query filters. The selected
 * link types and per-type filters are per-instance state, and the copy constructor copies them.
 */
package wt.epm.navigator.relationship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildHistory;
import wt.epm.build.EPMBuildRule;
import wt.epm.build.EPMBuildRuleAssociationLink;
import wt.epm.facade.EPMCommonFacade;
import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.CollectItem;
import wt.epm.navigator.CollectionSeedSource;
import wt.epm.navigator.Constant;
import wt.epm.navigator.EPMNavigateHelper;
import wt.epm.navigator.ExecutionContext;
import wt.epm.navigator.Filter;
import wt.epm.navigator.Filters;
import wt.epm.navigator.NavigatorUtils;
import wt.epm.navigator.Relationship;
import wt.epm.navigator.SQLFunction;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.Selector;
import wt.epm.navigator.configuration.MatchUsingAsStoredConfigRule;
import wt.epm.navigator.configuration.NotButCouldBeCompatibleConfigRule;
import wt.epm.navigator.configuration.StandardConfigRule;
import wt.epm.navigator.configuration.resultfilter.LatestPerMaster;
import wt.epm.navigator.configuration.resultfilter.LatestPerVersion;
import wt.epm.navigator.query.AbstractRelationshipHandler;
import wt.epm.navigator.query.FromClass;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultCollector;
import wt.epm.structure.EPMDescribeLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.structure.EPMReferenceType;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.part.WTPart;
import wt.sandbox.IOPState;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressState;

/**
 * Relationship whose query is built in code rather than read from one link table; by default only
 * BUILD links are followed and results are reduced per version.
 */
public class CalculatedLinks extends Relationship {

	/**
	 * Value that OWNERS_ONLY compares the build link's buildType against.
	 */
	private static final int OWNER = 7;
	/**
	 * Private aliases used inside the generated queries: CAD_MODEL is the EPMDocument between part
	 * and result, BUILD_LINK holds whichever build-type link class an AssociationType joins, and
	 * CONTENT_LINK holds the describe link.
	 */
	public static final ClassAlias CAD_MODEL = createPrivateAlias("MODEL", "MDL");
	public static final ClassAlias BUILD_LINK = createPrivateAlias("BUILDLINK", "BL");
	public static final ClassAlias CONTENT_LINK = createPrivateAlias("CONTENTLINK", "CL");
	/**
	 * Ready-made filters for callers to pass to filterByType or filterBy; OWNERS_ONLY and
	 * OWNERS_AND_IMAGES test buildType on the BUILD_LINK alias, so they only make sense on BUILD
	 * queries.
	 */
	public static final Filter OWNERS_ONLY = new Filter(BUILD_LINK, "buildType", Filter.Condition.EQUAL, OWNER);
	public static final Filter OWNERS_AND_IMAGES = Filters.bitAND(BUILD_LINK, "buildType", 4);
	/**
	 * Restricts the EPMReferenceLink between the CAD model and the result document to the DRAWING
	 * reference type.
	 */
	public static final Filter DRAWINGS_ONLY = new Filter(ClassAlias.LINK, "referenceType", Filter.Condition.EQUAL,
			EPMReferenceType.toEPMReferenceType("DRAWING"));
	
	private static final EPMLogger logger = EPMLogger.getLogger(CalculatedLinks.class);

	/**
	 * Derives the other side: an EPMDocument seed (or subclass) gives WTPart, a WTPart seed gives
	 * EPMDocument, and any other class throws IllegalArgumentException before the superclass is
	 * built.
	 */
	public CalculatedLinks(Class<? extends Persistable> seedClass) {
		this(seedClass, getOtherSideClass(seedClass));
	}

	/**
	 * Accepts a narrower other side as long as it is assignable to the derived one; for example
	 * WTPart with an EPMDocument subclass passes, while WTPart with WTPart throws
	 * IllegalArgumentException from validate.
	 */
	public CalculatedLinks(Class<? extends Persistable> seedClass,
			Class<? extends Persistable> otherSideClass) {
		super(seedClass, otherSideClass);
		typeSpecificFilters = new EnumMap<Type, List<Filter>>(Type.class);
		validate();
	}

	/**
	 * Copies the type set and each per-type filter list into new collections, so filters added
	 * later to the duplicate do not change the source; base-class state is copied by super.
	 */
	protected CalculatedLinks(CalculatedLinks calculatedLinks) {
		super(calculatedLinks);
		returnLatestPerVersion = calculatedLinks.returnLatestPerVersion;
		types = EnumSet.copyOf(calculatedLinks.types);
		typeSpecificFilters = new EnumMap<Type, List<Filter>>(Type.class);
		for (Map.Entry<Type, List<Filter>> entry : calculatedLinks.typeSpecificFilters
				.entrySet()) {
			typeSpecificFilters.put(entry.getKey(), new ArrayList<Filter>(
					entry.getValue()));
		}
	}

	public CalculatedLinks duplicate() {
		return new CalculatedLinks(this);
	}

	public enum Type {
		BUILD, CONTENT
	}

	/**
	 * Default link types; EnumSet iterates in declaration order, so handlers always process BUILD
	 * before CONTENT.
	 */
	private Set<Type> types = EnumSet.of(Type.BUILD);

	/**
	 * Replaces rather than adds to the selection; duplicates collapse, and an empty argument list
	 * makes EnumSet.copyOf throw IllegalArgumentException because the list is not an EnumSet.
	 */
	public void setTypes(Type... types) {
		this.types = EnumSet.copyOf(Arrays.asList(types));
	}

	/**
	 * Read-only view; handlers iterate it to decide which row lists to fill.
	 */
	public Set<Type> getTypes() {
		return Collections.unmodifiableSet(types);
	}

	/**
	 * Chooses LatestPerVersion (true) or LatestPerMaster (false) reduction in filterResults when
	 * the other side is selected.
	 */
	private boolean returnLatestPerVersion = true;
	/**
	 * Filters added to queries of one link type only, on top of the general filters from
	 * getFilters.
	 */
	private Map<Type, List<Filter>> typeSpecificFilters;
	/**
	 * Attribute paths used by the BUILD_RULE and BUILD_HISTORY filter conditions.
	 */
	private static final String LATEST = "iterationInfo.latest";
	private static final String IOP_STATE = "interopInfo.iopState";
	private static final String WIP_STATE = "checkoutInfo.state";

	public void setReturnLatestPerVersion(boolean returnLatestPerVersion) {
		this.returnLatestPerVersion = returnLatestPerVersion;
	}

	public boolean isReturnLatestPerVersion() {
		return returnLatestPerVersion;
	}

	/**
	 * Appends to the list for the type, creating it on first use; repeated calls accumulate and
	 * identical filters are kept twice.
	 */
	public void filterByType(Type type, Filter... filters) {
		List<Filter> filtersForType = typeSpecificFilters.get(type);
		if (null == filtersForType) {
			filtersForType = new ArrayList<Filter>();
			typeSpecificFilters.put(type, filtersForType);
		}
		filtersForType.addAll(Arrays.asList(filters));
	}

	/**
	 * Returns an empty list for a type with no filters so callers can pass it to addFilters
	 * without a null check.
	 */
	protected List<Filter> getFiltersByType(Type type) {
		List<Filter> filtersForType = typeSpecificFilters.get(type);
		return null == filtersForType ? Collections.<Filter> emptyList()
				: Collections.unmodifiableList(filtersForType);
	}

	/**
	 * The constructors guarantee the seed is a WTPart or an EPMDocument, so every non-part seed
	 * here is a document.
	 */
	protected RelationshipHandler constructHandler(Selector selector)
			throws WTException {
		return isWTPart(getSeedClass()) ? new PartToDocHandler(this, selector)
				: new DocToPartHandler(this, selector);
	}

	protected List<? extends Object[]> process(ExecutionContext context)
			throws WTException {
		return super.process(context);
	}

	/**
	 * Base options come first and are followed by ", " only when non-empty, giving for example
	 * "types=..., returnLatestPerVersion=true" when the base has none.
	 */
	protected String optionsToString() {
		StringBuilder ret = new StringBuilder();
		String baseOptions = super.optionsToString();
		if (!baseOptions.isEmpty()) {
			ret.append(baseOptions).append(", ");
		}
		ret.append("types=").append(EPMLogHelper.toString(types)).append(
				", returnLatestPerVersion=").append(returnLatestPerVersion);
		return ret.toString();
	}

	/**
	 * Adds one entry per type-specific filter, tagged with its type, such as "[ CONTENT ] "
	 * followed by the filter text.
	 */
	protected List<String> filtersToString() {
		List<String> strings = super.filtersToString();
		for (Map.Entry<Type, List<Filter>> entry : typeSpecificFilters
				.entrySet()) {
			for (Filter filter : entry.getValue()) {
				StringBuilder str = new StringBuilder();
				str.append("[ ").append(entry.getKey()).append(" ] ").append(
						filter.toString());
				strings.add(str.toString());
			}
		}
		return strings;
	}

	/**
	 * EPMDocument is tested first; a class assignable to neither side throws
	 * IllegalArgumentException.
	 */
	private static Class<? extends Persistable> getOtherSideClass(
			Class<? extends Persistable> seedClass) {
		if (isEPMDocument(seedClass)) {
			return WTPart.class;
		}
		else if (isWTPart(seedClass)) {
			return EPMDocument.class;
		}
		throw new IllegalArgumentException("ERROR: " + seedClass.getName()
				+ " is not a valid seed class for " + CalculatedLinks.class.getName());
	}

	private void validate() {
		validateEndPoints(getSeedClass(), getOtherSideClass());
	}

	/**
	 * The given other side must be the derived class or a subclass of it.
	 */
	private static void validateEndPoints(Class<? extends Persistable> seedClass,
			Class<? extends Persistable> otherSideClass) {
		if (!getOtherSideClass(seedClass).isAssignableFrom(otherSideClass)) {
			throw new IllegalArgumentException("ERROR: " + otherSideClass.getName()
					+ " is NOT a valid other side class for " + seedClass.getName());
		}
	}

	private static boolean isEPMDocument(Class<? extends Persistable> clazz) {
		return EPMDocument.class.isAssignableFrom(clazz);
	}

	private static boolean isWTPart(Class<? extends Persistable> clazz) {
		return WTPart.class.isAssignableFrom(clazz);
	}

	/**
	 * Builds the shared join chain part, build or describe link, CAD model, EPMReferenceLink,
	 * document. The part end is the seed for part seeds and the other side otherwise, and the
	 * reference link attaches the document end to CAD_MODEL. The other side is optional, and both
	 * handlers pass false so the seed is optional too; the CAD model and reference link are
	 * required.
	 */
	private NavigatorQuery buildSkeletonQuery(AssociationType associationType,
			boolean requireBothSides) throws WTException {
		Class<? extends Persistable> seedClass = getSeedClass();
		Class<? extends Persistable> otherSideClass = getOtherSideClass();
		NavigatorQuery query = new NavigatorQuery();
		FromClass seed = query.newFromClass(ClassAlias.SEED, seedClass,
				(requireBothSides ? FromClass.Type.REQUIRED
						: FromClass.Type.OPTIONAL));
		FromClass otherSide = query.newFromClass(ClassAlias.OTHERSIDE,
				otherSideClass, FromClass.Type.OPTIONAL);
		FromClass cadModel = query.newFromClass(CAD_MODEL, EPMDocument.class,
				FromClass.Type.REQUIRED);
		associationType.joinModelToPart(query, cadModel, (isWTPart(seedClass) ? seed : otherSide));
		FromClass link = query.newFromClass(ClassAlias.LINK,
				EPMReferenceLink.class, FromClass.Type.REQUIRED);
		query.join((isEPMDocument(seedClass) ? seed : otherSide), link, cadModel);
		return query;
	}

	/**
	 * Each constant names the link class between CAD model and part, adds that link to the query
	 * under its alias, and adds its own extra conditions through applyFilters.
	 */
	private enum AssociationType {

		BUILD_RULE(EPMBuildRule.class) {
			// Requires modelItemMasterReference id 0 on the build rule link; for part seeds, a CAD
			// model in WORKING state is kept only when the seed part is itself WORKING, so a
			// checked-in part never reaches another user's working model.
			public void applyFilters(NavigatorQuery query) throws WTException {
				query.addFilters(new Filter(BUILD_LINK,
						"modelItemMasterReference.key.id",
						Filter.Condition.EQUAL, 0));
				if (isWTPart(getSeedClass(query))) {
					query
							.addFilters(new Filter(
									new Filter(CAD_MODEL, WIP_STATE,
											Filter.Condition.NOT_EQUAL, WorkInProgressState.WORKING),
									Filter.Condition.OR, new Filter(ClassAlias.SEED,
											WIP_STATE, Filter.Condition.EQUAL,
											WorkInProgressState.WORKING)));
				}
			}

			public FromClass joinModelToPart(NavigatorQuery query,
					FromClass cadModel, FromClass part) throws WTException {
				FromClass link = query.newFromClass(BUILD_LINK,
						getLinkClass(), FromClass.Type.REQUIRED);
				query.join(cadModel, link, part);
				return link;
			}
		},
		BUILD_HISTORY(EPMBuildHistory.class) {
			// Applies to the part seed for part seeds and to the CAD model for document seeds:
			// keeps rows where that object is not latest or its interop state is IOP_TERMINAL or
			// IOP_ABANDONED.
			public void applyFilters(NavigatorQuery query) throws WTException {
				ClassAlias classAlias = (isWTPart(getSeedClass(query)) ?
						ClassAlias.SEED : CAD_MODEL);
				query.addFilters(new Filter(new Filter(classAlias, LATEST, false),
						Filter.Condition.OR, new Filter(new Filter(classAlias,
								IOP_STATE, Filter.Condition.EQUAL, IOPState.IOP_TERMINAL),
								Filter.Condition.OR, new Filter(classAlias, IOP_STATE,
										Filter.Condition.EQUAL, IOPState.IOP_ABANDONED))));
			}

			public FromClass joinModelToPart(NavigatorQuery query,
					FromClass cadModel, FromClass part) throws WTException {
				FromClass link = query.newFromClass(BUILD_LINK,
						getLinkClass(), FromClass.Type.REQUIRED);
				query.join(cadModel, link, part);
				return link;
			}
		},
		/**
		 * No conditions beyond the join for association links.
		 */
		BUILD_ASSOCIATION(EPMBuildRuleAssociationLink.class) {
			public void applyFilters(NavigatorQuery query) throws WTException {
			}

			public FromClass joinModelToPart(NavigatorQuery query,
					FromClass cadModel, FromClass part) throws WTException {
				FromClass link = query.newFromClass(BUILD_LINK,
						getLinkClass(), FromClass.Type.REQUIRED);
				query.join(cadModel, link, part);
				return link;
			}
		},
		/**
		 * The describe link is joined with the part first, reversing the argument order the
		 * build-type constants use.
		 */
		DESCRIBE_LINK(EPMDescribeLink.class) {
			public void applyFilters(NavigatorQuery query) throws WTException {
			}

			public FromClass joinModelToPart(NavigatorQuery query,
					FromClass cadModel, FromClass part) throws WTException {
				FromClass link = query.newFromClass(CONTENT_LINK,
						getLinkClass(), FromClass.Type.REQUIRED);
				query.join(part, link, cadModel);
				return link;
			}
		};

		AssociationType(Class<? extends BinaryLink> linkClass) {
			this.linkClass = linkClass;
		}

		public Class<? extends BinaryLink> getLinkClass() {
			return linkClass;
		}

		public abstract void applyFilters(NavigatorQuery query) throws WTException;

		public abstract FromClass joinModelToPart(NavigatorQuery query,
				FromClass cadModel, FromClass part) throws WTException;

		/**
		 * Reads the class registered under SEED, so applyFilters must run after buildSkeletonQuery
		 * has created that from-class.
		 */
		private static Class<? extends Persistable> getSeedClass(NavigatorQuery query) {
			return query.getFromClass(ClassAlias.SEED).getObjectClass();
		}

		Class<? extends BinaryLink> linkClass;
	}

	/**
	 * Handles part seeds and returns CAD documents on the other side.
	 */
	private static class PartToDocHandler extends AbstractRelationshipHandler {
		
		public PartToDocHandler(CalculatedLinks relationship, Selector selector)
				throws WTException {
			super(relationship, selector);
		}

		/**
		 * Each selected type fills its own row list; an unselected type leaves its list empty.
		 * When the other side is selected the rows are reduced with filterResults, keyed by the
		 * other-side and seed column indexes; otherwise they are concatenated with build rows
		 * first. Rows reach the collector in that final order.
		 */
		public <T extends ResultCollector> T process(SeedSource seedSource,
				T collector) throws WTException {
			List<Object[]> buildRows = new ArrayList<Object[]>();
			List<Object[]> contentRows = new ArrayList<Object[]>();
			Seeds seeds = new Seeds(seedSource.getSeeds());
			logger.trace("PartToDocHandler - seeds: %1$s", seeds);
			for (Type type : ((CalculatedLinks) getRelationship()).getTypes()) {
				switch (type) {
				case BUILD:
					buildRows = getBuildLinksResults(seeds);
					logger.trace("PartToDocHandler - build link results: %1$s", buildRows);
					break;
				case CONTENT:
					contentRows = getContentLinkResults(seeds);
					logger.trace("PartToDocHandler - content link results: %1$s", contentRows);
					break;
				}
			}
			List<Object[]> results;
			Selector select = getSelector();
			List<Object[]> filteredOut = Collections.emptyList();
			if (select.isSelected(ClassAlias.OTHERSIDE)) {
				results = filterResults(contentRows, buildRows,
						select.getIndexOf(ClassAlias.OTHERSIDE), select.searchFor(ClassAlias.SEED),
						((CalculatedLinks) getRelationship()).isReturnLatestPerVersion());
			} else {
				results = combineResults(contentRows, buildRows);
			}
			logger.trace("PartToDocHandler - filtered results: %1$s", results);
			for (Object[] values : results) {
				collector.addRow(values);
			}
			return collector;
		}

		/**
		 * Runs up to three passes into one list: latest-like seeds over build rules with the
		 * as-stored config rule, non-latest seeds over build history and build associations, then
		 * latest-like seeds again with the could-be-compatible rule. Rows repeated between passes
		 * are not merged here.
		 */
		private List<Object[]> getBuildLinksResults(Seeds seeds) throws WTException {
			List<Object[]> results = new ArrayList<Object[]>();
			WTSet latest = seeds.getSeeds(
					Seeds.SeedType.LATEST, Seeds.SeedType.PRIVATE_WORKING, Seeds.SeedType.RESERVED_WORKING);
			// Skipping empty seed sets avoids running a query with no seeds.
			if (!latest.isEmpty()) {
				buildQuery(Type.BUILD, AssociationType.BUILD_RULE,
						new MatchUsingAsStoredConfigRule(CAD_MODEL,
								MatchUsingAsStoredConfigRule.LATEST_MATCH_LATEST)).
						execute(new CollectionSeedSource(latest), NavigatorUtils.asCollector(results));
			}
			WTSet nonLatest = seeds.getSeeds(Seeds.SeedType.NON_LATEST);
			if (!nonLatest.isEmpty()) {
				for (AssociationType at : new AssociationType [] {
						AssociationType.BUILD_HISTORY, AssociationType.BUILD_ASSOCIATION }) {
					buildQuery(Type.BUILD, at,
							new MatchUsingAsStoredConfigRule(CAD_MODEL,
									MatchUsingAsStoredConfigRule.LATEST_MATCH_LATEST)).
							execute(new CollectionSeedSource(nonLatest), NavigatorUtils.asCollector(results));
				}
			}
			// Could-be-compatible rows are kept only when the resulting document would be created
			// as stored; the check needs the document column, so without the other side selected
			// all rows are kept.
			if (!latest.isEmpty()) {
				NavigatorQuery query = buildQuery(Type.BUILD, AssociationType.BUILD_RULE,
						new NotButCouldBeCompatibleConfigRule(CAD_MODEL,
								NotButCouldBeCompatibleConfigRule.LATEST_MATCH_LATEST));
				List<Object[]> all = new ArrayList<Object[]>();
				query.execute(new CollectionSeedSource(latest), NavigatorUtils.asCollector(all));
				results.addAll((getSelector().isSelected(ClassAlias.OTHERSIDE) ?
						filterCouldBeCompatibles(all) : all));
			}
			return results;
		}

		/**
		 * Describe links are queried for every seed kind with the as-stored rule, then latest-like
		 * seeds are queried again with the could-be-compatible rule; NON_LATEST seeds take no part
		 * in the second pass.
		 */
		private List<Object[]> getContentLinkResults(Seeds seeds) throws WTException {
			List<Object[]> results = new ArrayList<Object[]>();
			WTSet all = seeds.getSeeds(Seeds.SeedType.values());
			if (!all.isEmpty()) {
				buildQuery(Type.CONTENT, AssociationType.DESCRIBE_LINK,
						new MatchUsingAsStoredConfigRule(CAD_MODEL,
								MatchUsingAsStoredConfigRule.LATEST_MATCH_LATEST)).
					execute(new CollectionSeedSource(all), NavigatorUtils.asCollector(results));
			}
			WTSet latest = seeds.getSeeds(Seeds.SeedType.LATEST, Seeds.SeedType.PRIVATE_WORKING,
					Seeds.SeedType.RESERVED_WORKING);
			if (latest.size() > 0) {
				NavigatorQuery query = buildQuery(Type.CONTENT, AssociationType.DESCRIBE_LINK,
						new NotButCouldBeCompatibleConfigRule(CAD_MODEL,
								NotButCouldBeCompatibleConfigRule.LATEST_MATCH_LATEST));
				List<Object[]> all2 = new ArrayList<Object[]>();
				query.execute(new CollectionSeedSource(latest), NavigatorUtils.asCollector(all2));
				results.addAll((getSelector().isSelected(ClassAlias.OTHERSIDE) ?
						filterCouldBeCompatibles(all2) : all2));
			}
			return results;
		}

		/**
		 * Order matters: applyFilters reads the SEED alias that buildSkeletonQuery creates, and
		 * the config rule applies to the other-side document, not to the CAD model.
		 */
		private NavigatorQuery buildQuery(Type type,
				AssociationType association, StandardConfigRule configRule)
				throws WTException {
			CalculatedLinks relationship = (CalculatedLinks) getRelationship();
			NavigatorQuery query = relationship
					.buildSkeletonQuery(association, false);
			association.applyFilters(query);
			query.addFilters(relationship.getFilters());
			query.addFilters(relationship.getFiltersByType(type));
			query.setConfigurationRule(configRule, ClassAlias.OTHERSIDE);
			query.setSelector(getSelector());
			return query;
		}

		/**
		 * Callers invoke this only when OTHERSIDE is selected, so the index points at a real
		 * column; the cast holds because part seeds always have EPMDocument on the other side.
		 */
		private List<Object[]> filterCouldBeCompatibles(List<Object[]> unfiltered) throws WTException {
			List<Object[]> filtered = new ArrayList<Object[]>();
			int index = getSelector().getIndexOf(ClassAlias.OTHERSIDE);
			for (Object[] row : unfiltered) {
				EPMDocument epmDocument = (EPMDocument) row[index];
				if (isAsStoredCreationEnabled(epmDocument)) {
					filtered.add(row);
				}
			}
			return filtered;
		}

		/**
		 * Asks the facade once per row, using the document's container and authoring application.
		 */
		private boolean isAsStoredCreationEnabled(EPMDocument epmDocument) throws WTException {
			return EPMCommonFacade.getFacade().willCreateAsStored(
					epmDocument.getContainerReference(), 
					epmDocument.getAuthoringApplication());
		}
	}

	/**
	 * Handles document seeds and returns parts; in place of a config rule, it limits CAD model
	 * iterations with CalculatedModel filters.
	 */
	private static class DocToPartHandler extends AbstractRelationshipHandler {
		public DocToPartHandler(CalculatedLinks relationship, Selector selector)
				throws WTException {
			super(relationship, selector);
		}

		/**
		 * Same merge shape as the part-to-document handler: each selected type fills its row list,
		 * then rows are reduced or concatenated and passed to the collector.
		 */
		public <T extends ResultCollector> T process(SeedSource seedSource,
				T collector) throws WTException {
			Seeds seeds = new Seeds(seedSource.getSeeds());
			logger.trace("DocToPartHandler - seeds: %1$s", seeds);
			List<Object[]> buildRows = new ArrayList<Object[]>();
			List<Object[]> contentRows = new ArrayList<Object[]>();
			for (Type type : ((CalculatedLinks) getRelationship()).getTypes()) {
				switch (type) {
				case BUILD:
					buildRows = processBuildLinks(seeds);
					logger.trace("DocToPartHandler - build rows: %1$s", buildRows);
					break;
				case CONTENT:
					contentRows = processContentLinks(seeds);
					logger.trace("DocToPartHandler - content rows: %1$s", contentRows);
					break;
				}
			}
			List<Object[]> results;
			Selector select = getSelector();
			List<Object[]> filteredOut = Collections.emptyList();
			if (select.isSelected(ClassAlias.OTHERSIDE)) {
				results = filterResults(contentRows, buildRows,
						select.getIndexOf(ClassAlias.OTHERSIDE), select.searchFor(ClassAlias.SEED),
						((CalculatedLinks) getRelationship()).isReturnLatestPerVersion());
			} else {
				results = combineResults(contentRows, buildRows);
			}
			logger.trace("DocToPartHandler - filtered rows: %1$s", results);
			for (Object[] values : results) {
				collector.addRow(values);
			}
			return collector;
		}

		/**
		 * Compatible models are computed before any query; when none exist the BUILD_RULE query is
		 * skipped, which also keeps buildQuery from calling next on an empty iterator. Non-latest
		 * and private working seeds then use only their own models for build history and build
		 * association queries.
		 */
		private List<Object[]> processBuildLinks(Seeds seeds) throws WTException {
			List<Object[]> buildRows = new ArrayList<Object[]>();
			List<CalculatedModel> compatibleModels =
					CalculatedModel.findCompatibleModels(seeds, (CalculatedLinks) getRelationship(), Type.BUILD);
			WTSet allSeeds = seeds.getSeeds(Seeds.SeedType.values());
			if (!allSeeds.isEmpty() && !compatibleModels.isEmpty()) {
				buildQuery(Type.BUILD, AssociationType.BUILD_RULE, compatibleModels).
					execute(new CollectionSeedSource(allSeeds), NavigatorUtils.asCollector(buildRows));
			}
			WTSet nonLatest = seeds.getSeeds(Seeds.SeedType.NON_LATEST, Seeds.SeedType.PRIVATE_WORKING);
			if (!nonLatest.isEmpty()) {
				List<CalculatedModel> nonLatestModels = CalculatedModel.getModels(compatibleModels, nonLatest);
				if (!nonLatestModels.isEmpty()) {
					for (AssociationType at : new AssociationType [] {
							AssociationType.BUILD_HISTORY, AssociationType.BUILD_ASSOCIATION }) {
						buildQuery(Type.BUILD, at, nonLatestModels).
							execute(new CollectionSeedSource(nonLatest), NavigatorUtils.asCollector(buildRows));
					}
				}
			}
			return buildRows;
		}

		/**
		 * Content links take a single pass over every seed kind, limited to the models found
		 * compatible for CONTENT.
		 */
		private List<Object[]> processContentLinks(Seeds seeds) throws WTException {
			List<Object[]> contentRows = new ArrayList<Object[]>();
			List<CalculatedModel> compatibleModels =
				CalculatedModel.findCompatibleModels(seeds, (CalculatedLinks) getRelationship(), Type.CONTENT);
			WTSet allSeeds = seeds.getSeeds(Seeds.SeedType.values());
			if (!allSeeds.isEmpty() && !compatibleModels.isEmpty()) {
				buildQuery(Type.CONTENT, AssociationType.DESCRIBE_LINK, compatibleModels).
					execute(new CollectionSeedSource(allSeeds), NavigatorUtils.asCollector(contentRows));
			}
			return contentRows;
		}

		/**
		 * Requires a non-empty model list. Each model becomes seed-and-branch-and-iteration
		 * conditions, and these are OR-ed left to right, so models A, B and C give ((A OR B) OR
		 * C).
		 */
		private NavigatorQuery buildQuery(Type type,
				AssociationType association, List<CalculatedModel> models)
				throws WTException {
			CalculatedLinks relationship = (CalculatedLinks) getRelationship();
			NavigatorQuery query = relationship
					.buildSkeletonQuery(association, false);
			association.applyFilters(query);
			query.addFilters(relationship.getFilters());
			query.addFilters(relationship.getFiltersByType(type));
			Iterator<CalculatedModel> iter = models.iterator();
			Filter compoundFilter = ((CalculatedModel) iter.next()).toFilter(ClassAlias.SEED, CAD_MODEL);
			while (iter.hasNext()) {
				compoundFilter = new Filter(compoundFilter,
						Filter.Condition.OR, ((CalculatedModel) iter.next()).toFilter(
								ClassAlias.SEED, CAD_MODEL));
			}
			query.addFilters(compoundFilter);
			query.setSelector(getSelector());
			return query;
		}
	}

	/**
	 * One compatible CAD model range for one seed: a branch with a lower iteration bound and an
	 * optional exclusive upper bound. Version, one-off version, CAD name and master id are carried
	 * for tracing and lookup.
	 */
	private static class CalculatedModel {

		/**
		 * Reads columns by position in the order of the CollectItem arrays in the query methods
		 * (seed id, branch, iteration, version, one-off version, CAD name, master id); reordering
		 * those arrays breaks this. A null maxIteration means no upper bound until
		 * setMaxIterations fills it.
		 */
		private CalculatedModel(Object[] values) {
			int i = 0;
			seed = (ObjectIdentifier) values[i++];
			branchId = ((Number) values[i++]).longValue();
			minIteration = (String) values[i++];
			maxIteration = null;
			version = (String) values[i++];
			oneOffVersion = (String) values[i++];
			cadName = (String) values[i++];
			othersideMasterId = ((Number) values[i++]).longValue();
		}

		private ObjectIdentifier seed;
		private long branchId;
		private String minIteration, maxIteration;
		private long othersideMasterId;
		private String cadName, version, oneOffVersion;

		/**
		 * Attribute paths shared by the model queries and toFilter.
		 */
		private static String ITERATION_ID = "iterationInfo.identifier.iterationId";
		private static String VERSION_ID = "versionInfo.identifier.versionId";
		private static String ONE_OFF_VERSION_ID = "oneOffVersionInfo.identifier.oneOffVersionId";

		/**
		 * Builds seed id equal AND branch equal AND an iteration test. The iteration test is
		 * equality when min equals max, otherwise min inclusive and max exclusive. A null max
		 * fails the equals check and gives only the lower bound.
		 */
		Filter toFilter(ClassAlias seedAlias, ClassAlias cadModelAlias) {
			Filter seedFilter = new Filter(seedAlias, "thePersistInfo.theObjectIdentifier.id",
					Filter.Comparison.EQUAL, Long.valueOf(seed.getId()));
			Filter branchFilter = new Filter(cadModelAlias,
					"iterationInfo.branchId", Filter.Comparison.EQUAL, Long.valueOf(branchId));
			Filter iterationFilter = null;
			if (minIteration.equals(maxIteration)) {
				iterationFilter = new Filter(new AttributeAlias(cadModelAlias, ITERATION_ID),
						Filter.Comparison.EQUAL, minIteration);
			} else {
				// Iteration ids are left-padded so that string comparison orders them numerically
				Filter lowIterationFilter = new Filter(
						new SQLFunction(SQLFunction.LPAD, new AttributeAlias(cadModelAlias, ITERATION_ID), new Constant(
								Integer.valueOf(60))), Filter.Comparison.GREATER_THAN_EQUAL,
						String.format("%60s", minIteration));
				iterationFilter = lowIterationFilter;
				// With min "3" and max "7", iteration "10" pads to 58 spaces then "10", which
				// sorts above 59 spaces then "7" and is excluded; unpadded, "10" would sort below
				// "7".
				if (maxIteration != null) {
					Filter highIterationFilter = new Filter(
							new SQLFunction(SQLFunction.LPAD,
									new AttributeAlias(cadModelAlias, ITERATION_ID), new Constant(Integer
											.valueOf(60))), Filter.Comparison.LESS_THAN, String.format(
									"%60s", maxIteration));
					iterationFilter = new Filter(lowIterationFilter,
							Filter.LogicalCondition.AND, highIterationFilter);
				}
			}
			iterationFilter = new Filter(branchFilter, Filter.Condition.AND, iterationFilter);
			return new Filter(seedFilter, Filter.Condition.AND, iterationFilter);
		}

		/**
		 * Could-be-compatible models come only from LATEST seeds and are filtered by link type,
		 * while compatible models come from LATEST and NON_LATEST seeds. Only filters passed by
		 * Filter.includeOnly for the link, seed and seed-master aliases are sent to these
		 * navigations. Upper bounds are set only on models of non-latest or private working seeds,
		 * and the returned list holds compatible models followed by could-be-compatible ones.
		 */
		public static List<CalculatedModel> findCompatibleModels(Seeds seeds, CalculatedLinks calculatedLinks, Type linkType)
				throws WTException {
			List<Filter> filters = new ArrayList<Filter>();
			filters.addAll(calculatedLinks.getFilters());
			filters.addAll(calculatedLinks.getFiltersByType(linkType));
			List<Filter> filtersToUse = Filter.includeOnly(filters, ClassAlias.LINK, ClassAlias.SEED, ClassAlias.SEED_MASTER);
			List<CalculatedModel> results = queryCouldBeCompatibleModels(seeds.getSeeds(Seeds.SeedType.LATEST), filtersToUse, linkType);
			List<CalculatedModel> compatible = queryCompatibleModels(
					seeds.getSeeds(Seeds.SeedType.LATEST, Seeds.SeedType.NON_LATEST), filtersToUse);
			WTSet nonLatest = seeds.getSeeds(Seeds.SeedType.NON_LATEST, Seeds.SeedType.PRIVATE_WORKING);
			if (!nonLatest.isEmpty()) {
				setMaxIterations(getModels(compatible, nonLatest), filtersToUse);
			}
			if (logger.isTraceEnabled()) logger.trace("Could Be Compatible Models (" + linkType + "):", results, 3);
			if (logger.isTraceEnabled()) logger.trace("Compatible Models (" + linkType + "):", compatible, 3);
			compatible.addAll(results);
			if (logger.isTraceEnabled()) logger.trace("Chosen Compatible Models (" + linkType + "):", compatible, 3);
			return compatible;
		}

		/**
		 * An empty seed collection returns an immutable empty list without navigating.
		 */
		private static List<CalculatedModel> queryCouldBeCompatibleModels(WTCollection seeds,
				List<Filter> filtersToUse, Type linkType) throws WTException {
			if (seeds.isEmpty()) {
				return Collections.emptyList();
			}
			CouldBeCompatibleModels relationship = new CouldBeCompatibleModels();
			relationship.filterBy(filtersToUse);
			relationship.setTypes(linkType);
			List<? extends Object[]> rawResults = EPMNavigateHelper.navigate(
					seeds, relationship, new CollectItem [] {
							CollectItem.SEED_ID,
							CollectItem.attribute(ClassAlias.OTHERSIDE, "iterationInfo.branchId"),
							CollectItem.attribute(ClassAlias.OTHERSIDE, ITERATION_ID),
							CollectItem.attribute(ClassAlias.OTHERSIDE, VERSION_ID),
							CollectItem.attribute(ClassAlias.OTHERSIDE, ONE_OFF_VERSION_ID),
							CollectItem.attribute(ClassAlias.OTHERSIDE_MASTER, "CADName"),
							CollectItem.attribute(ClassAlias.OTHERSIDE_MASTER,
									"thePersistInfo.theObjectIdentifier.id"), }).getRawResults();
			List<CalculatedModel> results = new ArrayList<CalculatedModel>(rawResults.size());
			for (Object[] values : rawResults) {
				results.add(new CalculatedModel(values));
			}
			return results;
		}

		/**
		 * Collects the same columns as queryCouldBeCompatibleModels so both feed the positional
		 * constructor, but passes no link type.
		 */
		private static List<CalculatedModel> queryCompatibleModels(WTCollection seeds,
				List<Filter> filtersToUse) throws WTException {
			if (seeds.isEmpty()) {
				return Collections.emptyList();
			}
			CompatibleModels relationship = new CompatibleModels();
			relationship.filterBy(filtersToUse);
			List<? extends Object[]> rawResults = EPMNavigateHelper.navigate(
					seeds, relationship, new CollectItem [] {
							CollectItem.SEED_ID,
							CollectItem.attribute(ClassAlias.OTHERSIDE, "iterationInfo.branchId"),
							CollectItem.attribute(ClassAlias.OTHERSIDE, ITERATION_ID),
							CollectItem.attribute(ClassAlias.OTHERSIDE, VERSION_ID),
							CollectItem.attribute(ClassAlias.OTHERSIDE, ONE_OFF_VERSION_ID),
							CollectItem.attribute(ClassAlias.OTHERSIDE_MASTER, "CADName"),
							CollectItem.attribute(ClassAlias.OTHERSIDE_MASTER,
									"thePersistInfo.theObjectIdentifier.id"), }).getRawResults();
			List<CalculatedModel> results = new ArrayList<CalculatedModel>(rawResults.size());
			for (Object[] values : rawResults) {
				results.add(new CalculatedModel(values));
			}
			return results;
		}

		/**
		 * Navigates to successor models of each model's seed and, for rows on the same branch,
		 * stores the successor's iteration as the exclusive upper bound. For example, a model at
		 * branch 5 from iteration "2" with a successor row at branch 5 iteration "4" becomes 2 ≤
		 * iteration < 4. If several rows match, the last one wins.
		 */
		private static void setMaxIterations(Collection<CalculatedModel> models, List<Filter> filtersToUse) throws WTException {
			if (models.isEmpty()) {
				return;
			}
			CompatibleModels relationship = new CompatibleModels();
			relationship.setSuccessor(true);
			relationship.filterBy(filtersToUse);
			List<? extends Object[]> rawResults = EPMNavigateHelper.navigate(
					getSeeds(models), relationship, new CollectItem [] {
							CollectItem.SEED_ID,
							CollectItem.attribute(ClassAlias.OTHERSIDE, "iterationInfo.branchId"),
							CollectItem.attribute(ClassAlias.OTHERSIDE, ITERATION_ID), }).getRawResults();
			Map<ObjectIdentifier, Set<CalculatedModel>> modelsBySeed = sortBySeed(models);
			for (Object[] values : rawResults) {
				// Every navigated seed was taken from models, so the grouped map has a set for it.
				Set<CalculatedModel> modelsForSeed = modelsBySeed.get((ObjectIdentifier) values[0]);
				for (CalculatedModel seedModel : modelsForSeed) {
					if (seedModel.branchId == ((Number) values[1]).longValue()) {
						seedModel.maxIteration = (String) values[2];
					}
				}
			}
		}

		/**
		 * Linear search by other-side master id; returns null for a null collection or no match.
		 */
		private static CalculatedModel find(Collection<CalculatedModel> models, long masterId) {
			if (models == null) return null;
			for (CalculatedModel model : models) {
				if (model.othersideMasterId == masterId) {
					return model;
				}
			}
			return null;
		}

		/**
		 * For example, CAD name "bracket.prt", version "B", no one-off version, min "2" and no max
		 * print as "bracket.prt B.2+" followed by branch and seed.
		 */
		public String toString() {
			StringBuilder out = new StringBuilder();
			out.append(cadName).append(' ').append(version);
			if (oneOffVersion != null) {
				out.append('-').append(oneOffVersion);
			}
			out.append('.').append(minIteration);
			if (maxIteration != null) {
				out.append('-').append(maxIteration);
			} else {
				out.append('+');
			}
			out.append(" branch: ").append(branchId).append(" seed: ").append(EPMLogHelper.toString(seed));
			return out.toString();
		}

		/**
		 * Groups models by seed id. CalculatedModel does not override equals, so the sets use
		 * identity and distinct objects with the same values are all kept.
		 */
		private static Map<ObjectIdentifier, Set<CalculatedModel>> sortBySeed(Collection<CalculatedModel> models) {
			Map<ObjectIdentifier, Set<CalculatedModel>> results = new HashMap<ObjectIdentifier, Set<CalculatedModel>>();
			for (CalculatedModel model : models) {
				Set<CalculatedModel> list = results.get(model.seed);
				if (null == list) {
					list = new HashSet<CalculatedModel>();
					results.put(model.seed, list);
				}
				list.add(model);
			}
			return results;
		}

		/**
		 * Keeps the models whose seed is in the set, in their original order.
		 */
		private static List<CalculatedModel> getModels(Collection<CalculatedModel> models, WTSet seeds) {
			List<CalculatedModel> matches = new ArrayList<CalculatedModel>(models.size());
			for (CalculatedModel model : models) {
				if (seeds.contains(model.seed)) {
					matches.add(model);
				}
			}
			return matches;
		}

		/**
		 * Collects the distinct seed ids of the models to use as navigation seeds.
		 */
		private static WTSet getSeeds(Collection<CalculatedModel> models) {
			WTSet seeds = new WTHashSet();
			for (CalculatedModel model : models) {
				seeds.add(model.seed);
			}
			return seeds;
		}
	}

	/**
	 * Content rows are first reduced against the build rows by the two-list filter, then appended
	 * after all build rows and reduced again as one list. The latest flag picks per-version or
	 * per-master reduction for both steps.
	 */
	private static List<Object[]> filterResults(List<Object[]> contentRows, List<Object[]> buildRows,
			int otherIndex, int seedIndex, boolean latest) throws WTException {
		List<Object[]> contentResults = (latest ?
				LatestPerVersion.filter(contentRows, buildRows, otherIndex, seedIndex) :
				LatestPerMaster.filter(contentRows, buildRows, otherIndex, seedIndex));
		List<Object[]> all = new ArrayList<Object[]>(buildRows.size() + contentResults.size());
		all.addAll(buildRows);
		all.addAll(contentResults);
		return (latest ? LatestPerVersion.filter(all, otherIndex, seedIndex) :
			LatestPerMaster.filter(all, otherIndex, seedIndex));
	}

	/**
	 * Plain concatenation with build rows first, used when no other-side column exists to reduce
	 * on.
	 */
	private static List<Object[]> combineResults(List<Object[]> contentRows, List<Object[]> buildRows) throws WTException {
		List<Object[]> all = new ArrayList<Object[]>(buildRows.size() + contentRows.size());
		all.addAll(buildRows);
		all.addAll(contentRows);
		return all;
	}
}
