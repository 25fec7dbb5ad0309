/*
 * Holds one definition rule's working state for the simple rule delegate. It maps scope path
 * strings to the envelope result rule placed on each path, and it keeps a queue of substitute
 * rules, each waiting on its envelope path. Substitute rules are added, listed as a copy and
 * removed once processed. Both maps are serialized but the time total is not, so after a read the
 * total starts from zero.
 */
package wt.epm.filter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wt.epm.alternaterep.EPMDefinitionRule;
import wt.epm.alternaterep.EPMResultRule;

/**
 * State of the simple rule delegate for one definition rule: the envelope result rule on each
 * path (as a scope string), and the substitute rules whose envelope path has no result rule yet,
 * with that path.
 */
public class EPMSimpleRuleCache implements EPMRuleCache {
	private static final long serialVersionUID = 1L;

	private Map<String, EPMResultRule> path2Rule = new HashMap<String, EPMResultRule>();
	/**
	 * Keyed by the result rule, so a rule queued twice keeps only its latest envelope path.
	 */
	private Map<EPMResultRule, String> substituteRule2Path = new HashMap<EPMResultRule, String>();
	private long cumulativeTimeInFilter = 0;

	EPMResultRule getRuleOnPath(String path) {
		return path2Rule.get(path);
	}

	void addPath2Rule(String path, EPMResultRule rule) {
		path2Rule.put(path, rule);
	}

	void addSubstituteRule(EPMResultRule rule, String envelopePath) {
		substituteRule2Path.put(rule, envelopePath);
	}

	/**
	 * Returns a copy, so callers may remove processed rules while walking the list.
	 */
	List<EPMResultRule> getAllSubstiRuleNeedProcessing() {
		return new ArrayList<EPMResultRule>(substituteRule2Path.keySet());
	}

	String getSubstituePathForRule(EPMResultRule rule) {
		return substituteRule2Path.get(rule);
	}

	void removedProcessedSubstituteRule(EPMResultRule rule) {
		substituteRule2Path.remove(rule);
	}

	long getCumulativeTimeInFilter() {
		return cumulativeTimeInFilter;
	}

	void addCumulativeTimeInFilter(long time) {
		cumulativeTimeInFilter += time;
	}

	@Override
	public void resetCacheForRemark(Long ruleID, EPMDefinitionRule definitionRule) {
		// A remark keeps the path rules and the pending substitutes; only the time total restarts.
		cumulativeTimeInFilter = 0;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(path2Rule);
		out.writeObject(substituteRule2Path);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		path2Rule = (Map<String, EPMResultRule>) in.readObject();
		substituteRule2Path = (Map<EPMResultRule, String>) in.readObject();
	}
}
