package wt.epm.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wt.epm.EPMDocSubType;
import wt.epm.alternaterep.EPMDefinitionRule;
import wt.epm.alternaterep.EPMResultRule;
import wt.epm.alternaterep.RuleProcessorUtil;
import wt.epm.occurrence.EPMPathToOccurrence;
import wt.epm.structure.EPMReferenceType;
import wt.epm.util.log.EPMLogger;
import wt.navigation.NavigationUnit;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Constants and helpers of the definition rule marker and the rule delegates.
 */
public class EPMMarkerUtility {
	private static final EPMLogger logger = EPMLogger.getLogger(EPMMarkerUtility.class);

	public static final String ROOTNODEPATH = RuleProcessorUtil.ROOTNODEPATH;

	/** The sub type of an external simplified representation document. */
	public static final EPMDocSubType DST_EXT_SIMP_REP = EPMDocSubType.toEPMDocSubType("EXTERNALSIMPREP");

	/** The reference type from an external simplified representation to the assembly it represents. */
	public static final EPMReferenceType RT_SIMP_REP_MASTER = EPMReferenceType.toEPMReferenceType("SIMP_REP_MASTER");

	/** A result rule with the definition rule's action, representation and substitute. */
	public static EPMResultRule createResultRuleFromDefinition(EPMDefinitionRule definition, Integer componentID,
			String identifierSpaceName, String uniqueNDID) throws WTException, WTPropertyVetoException {
		EPMResultRule rule = EPMResultRule.newEPMResultRule(definition.getActionType(), definition.getRepresentationType(),
				componentID, uniqueNDID);
		rule.setIdentifierSpaceName(identifierSpaceName);
		rule.setSubstituteNDId(definition.getSubstituteNdID());
		return rule;
	}

	public static EPMResultRule createResultRuleFromDefinition(EPMDefinitionRule definition, Integer componentID,
			String identifierSpaceName, Integer substituteCompID, String uniqueNDID) throws WTException, WTPropertyVetoException {
		EPMResultRule rule = createResultRuleFromDefinition(definition, componentID, identifierSpaceName, uniqueNDID);
		rule.setSubstituteCompID(substituteCompID);
		return rule;
	}

	/** The component id of the member link the path ends in. */
	public static Integer getComponentID(EPMPathToOccurrence path) {
		return path == null ? null : Integer.valueOf((int) path.getComponentId());
	}

	/** The unique ND ids of the path from the root, the root first as ROOTNODEPATH. */
	public static String[] getUniqueNDIDSeq(EPMPathToOccurrence path) {
		List<String> ids = new ArrayList<String>();
		ids.add(ROOTNODEPATH);
		if (path.getUniqueNDIdSequence() != null)
			for (String id : path.getUniqueNDIdSequence())
				if (!ROOTNODEPATH.equals(id))
					ids.add(id);
		return ids.toArray(new String[ids.size()]);
	}

	/** The component ids of the path from the root, the root first as -1. */
	public static Integer[] getComponentIDPath(EPMPathToOccurrence path) {
		long[] ids = path.getComponentIdSequence();
		List<Integer> result = new ArrayList<Integer>();
		result.add(Integer.valueOf(-1));
		if (ids != null)
			for (long id : ids)
				if (id != -1)
					result.add(Integer.valueOf((int) id));
		return result.toArray(new Integer[result.size()]);
	}

	/** The unique ND ids of the path from the root as one string. */
	public static String getUniqueNDIDPath(EPMPathToOccurrence path) {
		return getPathAsString(getUniqueNDIDSeq(path));
	}

	public static String getPathAsString(String[] path) {
		return RuleProcessorUtil.getPathAsString(path);
	}

	/** The scope of a definition rule as one string. */
	public static String getScopePath(String[] scope) {
		return getPathAsString(scope);
	}

	/** Logs (at trace level) each unit with the filtered status of its paths. */
	public static void printNavigationUnits(Collection<NavigationUnit> units) {
		for (NavigationUnit unit : units) {
			logger.trace("NavigationUnit " + unit.getStartNode() + " -> " + unit.getEndNode());
			for (EPMPathToOccurrence path : unit.getElements(EPMPathToOccurrence.class, true))
				logger.trace("  " + getUniqueNDIDPath(path) + ": " + unit.getFilteredStatus(path) + " " + unit.getTags(path, wt.navigation.NavigationTag.class, true));
		}
	}
}
