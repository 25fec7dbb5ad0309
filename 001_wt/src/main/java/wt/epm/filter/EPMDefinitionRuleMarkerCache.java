package wt.epm.filter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.alternaterep.AlternateRepDefinitionRule;
import wt.alternaterep.AlternateRepResultRule;
import wt.alternaterep.FilterInstruction;
import wt.epm.EPMDocument;
import wt.epm.alternaterep.EPMDefinitionRule;
import wt.epm.alternaterep.ResultRulePathInfo;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTValuedMap;
import wt.filter.FilteredStatus;
import wt.navigation.NavigationMarkerCache;
import wt.occurrence.PathToOccurrence;
import wt.query.QuerySpec;
import wt.util.WTException;

/**
 * State of the definition rule marker between markings. It is initialized from the external
 * simplified representations (ESR documents) of the root assemblies: the definition rules of each
 * ESR, in rule order, become the rules of its assembly, by id. It then keeps the result rules each
 * definition rule gave (per assembly), the result rule and filtered status of each marked path,
 * the substitute paths met, the cache of each rule's delegate, and, when re-marking, the rule
 * changes of a filter instruction.
 */
public class EPMDefinitionRuleMarkerCache implements NavigationMarkerCache, java.io.Externalizable {
	private static final long serialVersionUID = 1L;

	private boolean initialized;
	private Map<WTReference, ObjectReference> assemblyToESR = new HashMap<WTReference, ObjectReference>();
	private Map<WTReference, List<Long>> assemblyToDefRule = new LinkedHashMap<WTReference, List<Long>>();
	private Map<Long, EPMDefinitionRule> definitionRules = new HashMap<Long, EPMDefinitionRule>();
	private Map<WTReference, Map<Long, Map>> results = new HashMap<WTReference, Map<Long, Map>>();
	private Map<PathToOccurrence, AlternateRepResultRule> path2Rule = new HashMap<PathToOccurrence, AlternateRepResultRule>();
	private Map<PathToOccurrence, ResultRulePathInfo> path2Info = new HashMap<PathToOccurrence, ResultRulePathInfo>();
	private Map<PathToOccurrence, FilteredStatus> path2Status = new HashMap<PathToOccurrence, FilteredStatus>();
	private Set<String> activeSubstitutePaths = new HashSet<String>();
	private Set<String> processedSubstitutePaths = new HashSet<String>();
	private Map<EPMDocument, PathToOccurrence> annotatedAssemblies = new HashMap<EPMDocument, PathToOccurrence>();
	private Map<Long, EPMRuleCache> innerCaches = new HashMap<Long, EPMRuleCache>();
	private long cumulativeTimeInFilter;

	public boolean isInitialized() {
		return initialized;
	}

	/** Reads the definition rules of each ESR (key) for its assembly (value). */
	public void initialize(WTValuedMap esrToAssembly) throws WTException {
		List<EPMDefinitionRule> allRules = new ArrayList<EPMDefinitionRule>();
		for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(EPMDefinitionRule.class)); qr.hasMoreElements();)
			allRules.add((EPMDefinitionRule) qr.nextElement());
		for (Iterator i = esrToAssembly.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			Persistable esr = key instanceof WTReference ? ((WTReference) key).getObject() : (Persistable) key;
			Object value = esrToAssembly.get(key);
			Persistable assembly = value instanceof WTReference ? ((WTReference) value).getObject() : (Persistable) value;
			ObjectReference assemblyRef = ObjectReference.newObjectReference(assembly);
			ObjectReference esrRef = ObjectReference.newObjectReference(esr);
			assemblyToESR.put(assemblyRef, esrRef);
			List<EPMDefinitionRule> rules = new ArrayList<EPMDefinitionRule>();
			for (EPMDefinitionRule rule : allRules)
				if (esrRef.equals(rule.getRepresentationReference()))
					rules.add(rule);
			Collections.sort(rules, Comparator.comparingInt(EPMDefinitionRule::getRuleOrder));
			List<Long> ids = new ArrayList<Long>();
			for (EPMDefinitionRule rule : rules)
				ids.add(register(rule));
			assemblyToDefRule.put(assemblyRef, ids);
		}
		initialized = true;
	}

	private Long register(AlternateRepDefinitionRule rule) {
		Long id = Long.valueOf(PersistenceHelper.getObjectIdentifier((Persistable) rule).getId());
		definitionRules.put(id, (EPMDefinitionRule) rule);
		return id;
	}

	public Map<WTReference, List<Long>> getAssemblyToDefRule() {
		return assemblyToDefRule;
	}

	/** The ids of the assembly's definition rules, in rule order. */
	public List<Long> getDefinitionRuleIds(WTReference assembly) {
		List<Long> ids = assemblyToDefRule.get(assembly);
		return ids == null ? new ArrayList<Long>() : ids;
	}

	public EPMDefinitionRule getDefinitionRule(Long id) {
		return definitionRules.get(id);
	}

	/** The ESR document of the assembly. */
	public ObjectReference getRepresentation(WTReference assembly) {
		return assemblyToESR.get(assembly);
	}

	public Map getResultRulesForDefRule(WTReference assembly, Long definitionRuleID) {
		Map<Long, Map> byRule = results.get(assembly);
		return byRule == null ? null : byRule.get(definitionRuleID);
	}

	/**
	 * Records the result rules a definition rule gave (when assembly and rule are given) and
	 * makes them the rules of their paths; a later rule replaces an earlier one on a path.
	 */
	public void addResult(WTReference assembly, Long definitionRuleID, Map p2Rule, Map pathInfo, boolean defaultRule) {
		if (assembly != null && definitionRuleID != null)
			results.computeIfAbsent(assembly, k -> new HashMap<Long, Map>()).put(definitionRuleID, p2Rule);
		path2Rule.putAll(p2Rule);
		if (pathInfo != null)
			path2Info.putAll(pathInfo);
	}

	public Map<PathToOccurrence, AlternateRepResultRule> getPath2RuleMap() {
		return path2Rule;
	}

	public AlternateRepResultRule getRule(PathToOccurrence path) {
		return path == null ? null : path2Rule.get(path);
	}

	public FilteredStatus getFilteredStatus(PathToOccurrence path) {
		return path2Status.get(path);
	}

	public void setFilteredStatus(PathToOccurrence path, FilteredStatus status) {
		path2Status.put(path, status);
	}

	public void addActiveSubstitutePath(String path) {
		activeSubstitutePaths.add(path);
	}

	public boolean isActiveSubstitutePath(String path) {
		return activeSubstitutePaths.contains(path);
	}

	public void addProcessedSubstitutePath(String path) {
		processedSubstitutePaths.add(path);
	}

	public boolean isSubstitutePathProcessed(String path) {
		return processedSubstitutePaths.contains(path);
	}

	/** An ESR annotated in the CAD client (a path with a temporary member link id). */
	public void addAnnotatedAssembly(EPMDocument esr, PathToOccurrence path) {
		annotatedAssemblies.put(esr, path);
	}

	/** The cache of the definition rule's delegate: by the rule's statement kind (none: simple rule, SPACE: spatial). */
	public EPMRuleCache getInnerCache(EPMDefinitionRule rule, String definitionRuleType) {
		Long id = Long.valueOf(PersistenceHelper.getObjectIdentifier(rule).getId());
		EPMRuleCache cache = innerCaches.get(id);
		if (cache == null) {
			cache = "SPACE".equals(definitionRuleType) ? new EPMSpatialFilterCache() : new EPMSimpleRuleCache();
			innerCaches.put(id, cache);
		}
		return cache;
	}

	long getCumulativeTimeInFilter() {
		return cumulativeTimeInFilter;
	}

	void addCumulativeTimeInFilter(long time) {
		cumulativeTimeInFilter += time;
	}

	private List<Long> rulesOfTheAssembly() {
		return assemblyToDefRule.values().iterator().next();
	}

	/** Adds the instruction's new rules after the assembly's rules. */
	public void addDefinitionRules(FilterInstruction instruction) {
		for (Object rule : instruction.getRules())
			rulesOfTheAssembly().add(register((AlternateRepDefinitionRule) rule));
	}

	/** Adds the instruction's inserted rules at their rule order. */
	public void insertDefinitionRules(FilterInstruction instruction) {
		List<Long> ids = rulesOfTheAssembly();
		for (Object rule : instruction.getRules()) {
			int order = ((EPMDefinitionRule) rule).getRuleOrder();
			ids.add(Math.max(0, Math.min(order, ids.size())), register((AlternateRepDefinitionRule) rule));
		}
	}

	/** Replaces the edited rules and forgets their results. */
	public void modifyDefinitionRules(FilterInstruction instruction) {
		for (Object rule : instruction.getRules()) {
			Long id = (Long) instruction.getRuleIdentifier((AlternateRepDefinitionRule) rule);
			definitionRules.put(id, (EPMDefinitionRule) rule);
			forgetResults(id);
		}
	}

	/** Removes the deleted rules and their results. */
	public void deleteDefinitionRules(FilterInstruction instruction) {
		for (Object rule : instruction.getRules()) {
			Long id = (Long) instruction.getRuleIdentifier((AlternateRepDefinitionRule) rule);
			rulesOfTheAssembly().remove(id);
			definitionRules.remove(id);
			forgetResults(id);
		}
	}

	/** Puts the assembly's rules in the order of the instruction's rules. */
	public void reorderDefinitionRules(FilterInstruction instruction) {
		List<Long> ids = rulesOfTheAssembly();
		ids.clear();
		for (Object rule : instruction.getRules())
			ids.add((Long) instruction.getRuleIdentifier((AlternateRepDefinitionRule) rule));
	}

	private void forgetResults(Long id) {
		for (Map<Long, Map> byRule : results.values()) {
			Map p2Rule = byRule.remove(id);
			if (p2Rule != null)
				path2Rule.keySet().removeAll(p2Rule.keySet());
		}
		innerCaches.remove(id);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(initialized);
		out.writeObject(assemblyToESR);
		out.writeObject(assemblyToDefRule);
		out.writeObject(definitionRules);
		out.writeObject(path2Rule);
		out.writeObject(path2Status);
		out.writeObject(results);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		initialized = in.readBoolean();
		assemblyToESR = (Map<WTReference, ObjectReference>) in.readObject();
		assemblyToDefRule = (Map<WTReference, List<Long>>) in.readObject();
		definitionRules = (Map<Long, EPMDefinitionRule>) in.readObject();
		path2Rule = (Map<PathToOccurrence, AlternateRepResultRule>) in.readObject();
		path2Status = (Map<PathToOccurrence, FilteredStatus>) in.readObject();
		results = (Map<WTReference, Map<Long, Map>>) in.readObject();
	}

	@Override
	public String toString() {
		return "rules " + assemblyToDefRule + ", results " + path2Rule;
	}
}
