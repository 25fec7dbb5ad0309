/*
 * Resets the tags on an occurrence path, or on the root of a navigation unit, once that node has
 * been updated. Each node is marked NOT_FILTERED, every EPMRepRuleType tag is replaced with
 * ASSEMBLY_ONLY_REP, and RuleExistsTag markers are removed. For a path, those markers are kept
 * only when the cache's path-to-rule map holds a SUBSTITUTE or SUBSTITUTE_BY_ENVELOPE result rule
 * for it. With a null cache, both methods return without touching the unit.
 */
package wt.epm.filter;

import java.util.Map;
import java.util.Set;

import wt.alternaterep.AlternateRepResultRule;
import wt.epm.alternaterep.EPMRepRuleType;
import wt.epm.alternaterep.EPMResultRule;
import wt.epm.alternaterep.EPMRuleActionType;
import wt.epm.util.log.EPMLogger;
import wt.fc.Persistable;
import wt.filter.FilteredStatus;
import wt.navigation.NavigationUnit;
import wt.navigation.UpdatePathTag;
import wt.occurrence.PathToOccurrence;

public class EPMUpdatePathTag implements UpdatePathTag {

	private static final EPMLogger logger = EPMLogger.getLogger(EPMUpdatePathTag.class);

	/**
	 * May be null. Both update methods then do nothing.
	 */
	EPMDefinitionRuleMarkerCache cache = null;

	public EPMUpdatePathTag(EPMDefinitionRuleMarkerCache cache) {
		this.cache = cache;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void update(PathToOccurrence path, NavigationUnit dataSet) {
		if (logger.isDebugEnabled()) {
			logger.debug("Entered EPMUpdatePathTag.update.....\n\npath: " + path + "\n\neditor: " + dataSet + "\n\ncache: "
					+ cache);
		}
		if (cache == null) {
			return;
		}

		// The filtered status is reset before the tags are touched, so the node stays visible
		// whatever tags it had before.
		dataSet.setFilteredStatus(path, FilteredStatus.NOT_FILTERED, null);

		// All existing representation-type tags are removed first, so the node ends with exactly
		// one, ASSEMBLY_ONLY_REP.
		Set<EPMRepRuleType> existingTags = dataSet.getTags(path, EPMRepRuleType.class, true);
		for (EPMRepRuleType eachTag : existingTags) {
			dataSet.removeTag(path, eachTag);
		}
		dataSet.addTag(path, EPMRepRuleType.toEPMRepRuleType("ASSEMBLY_ONLY_REP"));

		// remove rule exists marker unless a substitute rule is on the path
		Map<PathToOccurrence, AlternateRepResultRule> pathToRule = cache.getPath2RuleMap();
		if (logger.isDebugEnabled()) {
			logger.debug("update::pathToRule: " + pathToRule);
		}
		// A path with no rule, or with a rule that is not an EPMResultRule, leaves
		// removeRuleExists true. Its markers are then dropped.
		AlternateRepResultRule epmResultRule = pathToRule.get(path);
		boolean removeRuleExists = true;
		if (epmResultRule instanceof EPMResultRule) {
			EPMRuleActionType actionType = ((EPMResultRule) epmResultRule).getActionType();
			// Example: a rule with action ENABLED_ENVELOPE does not match either type, so the
			// RuleExistsTag markers on the path are removed. A SUBSTITUTE rule keeps them.
			if ((actionType == EPMRuleActionType.toEPMRuleActionType("SUBSTITUTE"))
					|| (actionType == EPMRuleActionType.toEPMRuleActionType("SUBSTITUTE_BY_ENVELOPE"))) {
				removeRuleExists = false;
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("update::removeRuleExists: " + removeRuleExists);
		}
		if (removeRuleExists) {
			Set<RuleExistsTag> existingTagsex = dataSet.getTags(path, RuleExistsTag.class, true);
			for (RuleExistsTag eachTag : existingTagsex) {
				dataSet.removeTag(path, eachTag);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Exiting EPMUpdatePathTag.update.....\n\npath: " + path + "\n\neditor: " + dataSet);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateRoot(Persistable root, NavigationUnit dataSet) {
		if (logger.isDebugEnabled()) {
			logger.debug("Entered EPMUpdatePathTag.updateRoot.....\n\nroot: " + root + "\n\nnavUnit: " + dataSet
					+ "\n\ncache: " + cache);
		}
		if (cache == null) {
			return;
		}

		dataSet.setFilteredStatus(root, FilteredStatus.NOT_FILTERED, null);

		Set<EPMRepRuleType> existingTags = dataSet.getTags(root, EPMRepRuleType.class, true);
		for (EPMRepRuleType eachTag : existingTags) {
			dataSet.removeTag(root, eachTag);
		}
		dataSet.addTag(root, EPMRepRuleType.toEPMRepRuleType("ASSEMBLY_ONLY_REP"));

		// remove rule exists marker
		Set<RuleExistsTag> existingTagsex = dataSet.getTags(root, RuleExistsTag.class, true);
		for (RuleExistsTag eachTag : existingTagsex) {
			dataSet.removeTag(root, eachTag);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Exiting EPMUpdatePathTag.updateRoot.....\n\nroot: " + root + "\n\nnavUnit: " + dataSet);
		}
	}
}
