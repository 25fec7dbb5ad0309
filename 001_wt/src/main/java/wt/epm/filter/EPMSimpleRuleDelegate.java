package wt.epm.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.alternaterep.AlternateRepDefinitionRule;
import wt.alternaterep.AlternateRepResultRule;
import wt.epm.alternaterep.EPMDefinitionRule;
import wt.epm.alternaterep.EPMRepRuleType;
import wt.epm.alternaterep.EPMResultRule;
import wt.epm.alternaterep.EPMRuleActionType;
import wt.epm.alternaterep.RuleProcessorUtil;
import wt.epm.occurrence.EPMPathToOccurrence;
import wt.epm.structure.EPMMemberLink;
import wt.epm.util.log.EPMLogger;
import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.filter.FilterCache;
import wt.navigation.NavigationUnit;
import wt.navigation.PathFinder;
import wt.occurrence.PathToOccurrence;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Rule delegate that processes simple definition rules, i.e. rules without
 * statements.
 */
public class EPMSimpleRuleDelegate implements ARRuleDelegate {

	private static final EPMLogger logger = EPMLogger.getLogger(EPMSimpleRuleDelegate.class);

	private WTReference rootAssembly = null;

	private Long ruleID = null;

	/**
	 * Kept across processRule calls and reset to null for any rule that is not a root SUBSTITUTE
	 * rule.
	 */
	private Integer subsCompId = null;

	private Map<String, Integer> subNdId2CompId = null;

	/**
	 * When non-null, processRule looks only at the unit keyed by the rule's scope path string.
	 */
	private Map<String, NavigationUnit> path2NavUnit = null;

	private EPMSimpleRuleCache simpleRuleCache;

	@Override
	public FilterCache newFilterCache() {
		// Returns no cache of its own, so the caller must pass an EPMSimpleRuleCache to
		// processRule, which throws on null.
		return null;
	}

	/**
	 * Ignored; this delegate finds paths through path2NavUnit or the navigation units it is given.
	 */
	@Override
	public void setPathFinder(PathFinder pathFinder) {
	}

	@Override
	public void setRootAssembly(WTReference rootAssembly) {
		this.rootAssembly = rootAssembly;
	}

	@Override
	public void setRuleID(Long ruleID) {
		this.ruleID = ruleID;
	}

	/**
	 * The keys must have the shape built by getScopePathForDefinitionRule, with the root reference
	 * string first and "|" between parts.
	 */
	void setPathMap(Map<String, NavigationUnit> path2NavUnit) {
		this.path2NavUnit = path2NavUnit;
	}

	/**
	 * This method process One scope/configSpec rule at a time ,for every def rule
	 * it returns a map path2Rule which is filtered paths and their effective
	 * result rule
	 */
	@Override
	public Map<PathToOccurrence, AlternateRepResultRule> processRule(Collection<NavigationUnit> allNavigationUnits,
			AlternateRepDefinitionRule definitionRule, FilterCache filterCache) throws WTException {

		long startTime = 0;
		if (logger.isTimeDebugEnabled()) {
			startTime = logger.starttiming("Starting processRule of SimpleRuleDelegate");
		}

		// map to accumulate path2Rule for each def rule
		Map<PathToOccurrence, AlternateRepResultRule> path2Rule = new HashMap<>();

		// A rule that is not an EPM rule gives an empty map. This check runs before the cache
		// check, so such a rule never throws, even with a null cache.
		if (!(definitionRule instanceof EPMDefinitionRule)) {
			return path2Rule;
		}
		EPMDefinitionRule epmDefinitionRule = (EPMDefinitionRule) definitionRule;

		if (filterCache == null || filterCache instanceof EPMSimpleRuleCache == false) {
			throw new WTException("EPMSimpleSimpleRule cache is not set to EPMSimpleNavigationFilterDelegate");
		}

		if (epmDefinitionRule.getStatement() != null) {
			throw new WTException("EPMSimpleNavigationFilterDelegate can only process simple definition rules.");
		}

		// keep handle on cache provided
		simpleRuleCache = (EPMSimpleRuleCache) filterCache;

		// get scope info
		String[] scopeComps = epmDefinitionRule.getScope();
		// Drops the first scope entry (the root entry), so the rest can be compared with an
		// occurrence's unique ND id sequence. For example, {root, "A", "B"} becomes {"A", "B"}. A
		// zero-length scope throws IllegalArgumentException here.
		String[] configSpecPath = Arrays.copyOfRange(scopeComps, 1, scopeComps.length);

		if (logger.isDebugEnabled()) {
			logger.debug("processRule:: processing def rule with scope path - " + Arrays.toString(configSpecPath));
		}

		// A WTPropertyVetoException from building result rules is rethrown wrapped in a
		// WTException.
		try {
			// if substitute rule then set the substitute comp id if not then set it to null
			if (epmDefinitionRule.getActionType().equals(EPMRuleActionType.toEPMRuleActionType("SUBSTITUTE"))
					&& allNavigationUnits.iterator().next().getStartNode().equals(rootAssembly.getObject())) {

				// build substitute NDId to component id map
				craeteSubsMap(allNavigationUnits, epmDefinitionRule);

				if (epmDefinitionRule.getSubstituteNdID() != null) {
					subsCompId = subNdId2CompId.get(epmDefinitionRule.getSubstituteNdID());

					// An unknown substitute ND id is not an error: subsCompId stays null and the
					// result rules are built with a null substitute component id.
					if (subsCompId == null) {
						if (logger.isDebugEnabled()) {
							logger.debug("Substitute NDId :: " + epmDefinitionRule.getSubstituteNdID());
							logger.debug("SubsNDID2SubsCompID Map :: " + subNdId2CompId);
						}
						logger.warn(
								"Substitute compID information for definition rule not found so it will be set on result rule on path :: "
										+ epmDefinitionRule.getSubstituteNdID());
					}
				} else if (!epmDefinitionRule.getRepresentationType()
						.equals(EPMRepRuleType.toEPMRepRuleType("SUBSTITUTE_BY_ASMREP"))) {
					throw new WTException("Substitute NDId is not set on definition rule");
				}

			} else {
				subsCompId = null;
			}

			if (path2NavUnit != null) {
				// pick navigation unit for the path mentioned in definition rule
				NavigationUnit navigationUnit = path2NavUnit
						.get(getScopePathForDefinitionRule(rootAssembly, scopeComps));

				// If the map has no unit for this scope, the rule gives no result paths.
				if (navigationUnit != null) {
					processNavigationUnit(navigationUnit, epmDefinitionRule, configSpecPath, path2Rule);
				}
			} else {
				// process all navigation units
				for (NavigationUnit navigationUnit : allNavigationUnits) {
					processNavigationUnit(navigationUnit, epmDefinitionRule, configSpecPath, path2Rule);
				}
			}
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("processRule::Returning map path2Rule - " + path2Rule);
		}

		if (logger.isTimeDebugEnabled()) {
			logger.elapsedTime("processRule " + epmDefinitionRule.getStatement() + " for " + allNavigationUnits.size()
					+ " units", startTime);
			// The time is added to the shared cache, so the total spans every rule processed with
			// this cache.
			simpleRuleCache.addCumulativeTimeInFilter(System.currentTimeMillis() - startTime);
			logger.timedebug("processRule Cumulative Elapsed time: " + simpleRuleCache.getCumulativeTimeInFilter());
		}
		return path2Rule;
	}

	/**
	 * Method to process navigation unit passed and add in map whose key is
	 * occurrence and value is result rule
	 */
	@SuppressWarnings("deprecation")
	private void processNavigationUnit(NavigationUnit navigationUnit, EPMDefinitionRule epmDefinitionRule,
			String[] configSpecPath, Map<PathToOccurrence, AlternateRepResultRule> path2Rule)
			throws WTException, WTPropertyVetoException {

		// pick all occurrences from navigation unit
		Set<EPMPathToOccurrence> allOccurrences = navigationUnit.getElements(EPMPathToOccurrence.class, true);
		// An occurrence gets a rule only if it sits under this delegate's root and its ND id
		// sequence equals the scope path element by element.
		for (EPMPathToOccurrence occurrence : allOccurrences) {
			// pick result rule if occurrence is in scope delegate cares for
			if (occurrence.getRoot().equals(rootAssembly)
					&& Arrays.equals(configSpecPath, occurrence.getUniqueNDIdSequence())) {

				if (logger.isDebugEnabled()) {
					logger.debug("processRule::Creating result rule for path - " + occurrence);
				}

				// create result rule from definition rule
				EPMResultRule resultRule = EPMMarkerUtility.createResultRuleFromDefinition(epmDefinitionRule,
						EPMMarkerUtility.getComponentID(occurrence), null, subsCompId, occurrence.getUniqueNDId());

				// set identifier space on result rule
				Set<EPMMemberLink> memberLinks = navigationUnit.getParnts(occurrence, EPMMemberLink.class, true);
				// Every matching occurrence needs at least one parent EPMMemberLink, or this
				// throws NoSuchElementException. If it has several, the link is taken from the set
				// in no fixed order.
				resultRule.setIdentifierSpaceName(memberLinks.iterator().next().getIdentifierSpaceName());

				// if substitute rule then resolve the referenced rule on the substitute path
				if (resultRule.getActionType() == EPMRuleActionType.toEPMRuleActionType("SUBSTITUTE_BY_ENVELOPE")
						&& resultRule.getRepresentationType() == EPMRepRuleType
								.toEPMRepRuleType("SUBSTITUTE_BY_ENVELOPE")) {
					// The referenced rule must be an EPMDefinitionRule, or the cast throws
					// ClassCastException.
					EPMDefinitionRule referencedRule = (EPMDefinitionRule) epmDefinitionRule.getReferencedRule();

					// there should be reference rule if there is substitute rule for that path in
					// definition rule
					if (referencedRule == null) {
						throw new WTException(
								"Envelope rule reference for the subsitute definition rule is not present. Could not process");
					}

					// The envelope rule is looked up by the string form of its full scope. If it
					// has not been processed yet, the substitute rule is parked in the cache and
					// resolved later.
					EPMResultRule referenceToRule = simpleRuleCache
							.getRuleOnPath(RuleProcessorUtil.getPathAsString(referencedRule.getScope()));

					if (referenceToRule != null) {
						// if substitute path rule is already processed then set reference
						resultRule.setReferencedRule(referenceToRule);
					} else {
						// put substitute rule in map till it is processed
						simpleRuleCache.addSubstituteRule(resultRule,
								RuleProcessorUtil.getPathAsString(referencedRule.getScope()));
					}
				} else if (resultRule.getActionType() == EPMRuleActionType.toEPMRuleActionType("ENABLED_ENVELOPE")) {
					// Envelope rules are stored under the root-prefixed path, so their key has the
					// same shape as the scope key that substitute rules use to look them up.
					simpleRuleCache.addPath2Rule(
							RuleProcessorUtil.getPathAsString(getPath(occurrence.getUniqueNDIdSequence())), resultRule);
				}

				// Adding a path a second time replaces its earlier result rule.
				path2Rule.put(occurrence, resultRule);
			}
		}

		// if some substitute path's rules are yet to be processed then process them
		for (EPMResultRule eachSubstitutedRule : simpleRuleCache.getAllSubstiRuleNeedProcessing()) {
			EPMResultRule referenceToRule = simpleRuleCache
					.getRuleOnPath(simpleRuleCache.getSubstituePathForRule(eachSubstitutedRule));
			if (referenceToRule != null) {
				eachSubstitutedRule.setReferencedRule(referenceToRule);
				simpleRuleCache.removedProcessedSubstituteRule(eachSubstitutedRule);
			}
		}
	}

	/**
	 * Puts the root entry back in front of the ND id sequence. For example, {"A", "B"} becomes
	 * {ROOTNODEPATH, "A", "B"}.
	 */
	private String[] getPath(String[] uniqueNDId2PathArray) {
		List<String> path = new ArrayList<>();
		path.add(RuleProcessorUtil.ROOTNODEPATH);
		path.addAll(Arrays.asList(uniqueNDId2PathArray));
		return path.toArray(new String[path.size()]);
	}

	/**
	 * Always replaces the map. It fills the map only from units that start at the root assembly,
	 * and only when the rule names a substitute ND id. A later link with the same ND id overwrites
	 * an earlier one.
	 */
	private void craeteSubsMap(Collection<NavigationUnit> allNavigationUnits,
			EPMDefinitionRule epmDefinitionRule) {
		Persistable persistable = rootAssembly.getObject();
		subNdId2CompId = new HashMap<>();
		for (NavigationUnit navigationUnit : allNavigationUnits) {
			if (epmDefinitionRule.getSubstituteNdID() != null
					&& navigationUnit.getStartNode().equals(persistable)) {
				Set<EPMMemberLink> allMemberLinks = navigationUnit.getElements(EPMMemberLink.class, true);
				for (EPMMemberLink eachMemberLink : allMemberLinks) {
					subNdId2CompId.put(eachMemberLink.getUniqueNDId(), eachMemberLink.getIdentifier());
				}
			}
		}
	}

	/**
	 * Takes the full scope, root entry included, and joins it with "|". A leading root entry
	 * becomes rootAssem.toString(), so {ROOTNODEPATH, "A", "B"} gives "<root ref>|A|B". A null
	 * scope gives null.
	 */
	private static String getScopePathForDefinitionRule(WTReference rootAssem, String[] configSpecPath) {
		StringBuilder configSpecPathWithRoot = new StringBuilder();

		if (configSpecPath == null) {
			return null;
		}

		for (String path : configSpecPath) {
			if (configSpecPathWithRoot.length() < 1) {
				if (path.equals(EPMMarkerUtility.ROOTNODEPATH)) {
					configSpecPathWithRoot.append(rootAssem.toString());
				} else {
					configSpecPathWithRoot.append(path);
				}
			} else {
				configSpecPathWithRoot.append("|").append(path);
			}
		}
		return configSpecPathWithRoot.toString();
	}
}
