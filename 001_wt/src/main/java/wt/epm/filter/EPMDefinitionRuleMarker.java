/*
 * Marks each occurrence path, and the root assembly node, of the given navigation units as
 * filtered or not filtered, using the definition rules kept per root assembly in an
 * EPMDefinitionRuleMarkerCache. mark first makes one pass that collects root assemblies and paths,
 * and initializes the cache on the first call from the units whose ESR start node has a
 * SIMP_REP_MASTER reference. It then turns each definition rule into result rules keyed by path,
 * either directly for default and top-node rules or through an ARRuleDelegate, and stores them in
 * the cache. A second pass picks a status for each path from its own rule, its substitute link or
 * its nearest ancestor rule, adds tags, and hands an EPMRuleInfo to every registered tag handler.
 * For re-filtering, setNavigationMarkerInstruction and updateCacheForReMark run before mark, so
 * that only the rules named by the instruction are evaluated again. setPathFinder must be called
 * before mark, because getIDSpaceNameSequences throws without a PathFinder.
 */
package wt.epm.filter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Matrix4d;

import wt.alternaterep.AlternateRepDefinitionRule;
import wt.alternaterep.AlternateRepResultRule;
import wt.alternaterep.FilterInstruction;
import wt.alternaterep.RuleOperationType;
import wt.epm.EPMDocument;
import wt.epm.alternaterep.EPMAlternateRepRuleProcessor;
import wt.epm.alternaterep.EPMDefinitionRule;
import wt.epm.alternaterep.EPMRepRuleType;
import wt.epm.alternaterep.EPMResultRule;
import wt.epm.alternaterep.EPMRuleActionType;
import wt.epm.alternaterep.ResultRulePathInfo;
import wt.epm.alternaterep.RuleProcessorUtil;
import wt.epm.annotation.EPMClientAnnotationHelper;
import wt.epm.occurrence.EPMPathToOccurrence;
import wt.epm.occurrence.EPMPathToOccurrenceIdEncoder;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.filter.FilteredStatus;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.navigation.AbstractNavigationMarker;
import wt.navigation.NavigationMarkerCache;
import wt.navigation.NavigationMarkerInstruction;
import wt.navigation.NavigationMarkerWorker;
import wt.navigation.NavigationUnit;
import wt.navigation.NavigationUnitChangeListener;
import wt.navigation.PathFinder;
import wt.navigation.QuestionMarkTag;
import wt.navigation.RuleInfo;
import wt.navigation.TagHandler;
import wt.occurrence.PathToOccurrence;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.util.Evolvable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A  marker class for filtering ESR documents.
 *
 */

public class EPMDefinitionRuleMarker extends AbstractNavigationMarker implements NavigationMarkerWorker {

	/**
	 * Calls are wrapped in isDebugEnabled, isTimeDebugEnabled or isTraceEnabled checks, so the
	 * message strings, some of which print whole units or maps, are only built when that level is
	 * on.
	 */
	private static final EPMLogger logger = EPMLogger.getLogger(EPMDefinitionRuleMarker.class);

	/**
	 * Each action type is looked up once from its string key. mark compares result-rule action
	 * types against these constants with ==, while childExcludedByParentRule compares them with
	 * equals.
	 */
	private static final EPMRuleActionType INCLUDE = EPMRuleActionType.toEPMRuleActionType("INCLUDE");
	private static final EPMRuleActionType EXCLUDE = EPMRuleActionType.toEPMRuleActionType("EXCLUDE");
    private static final EPMRuleActionType INCLUDE_THIS_ONLY = EPMRuleActionType.toEPMRuleActionType("INCLUDE_THIS_ONLY");
    private static final EPMRuleActionType SUBSTITUTE = EPMRuleActionType.toEPMRuleActionType("SUBSTITUTE");
    private static final EPMRuleActionType SUBSTITUTE_BY_ENVELOPE = EPMRuleActionType.toEPMRuleActionType("SUBSTITUTE_BY_ENVELOPE");

    /**
     * In mark, the ids listed by a NEW, INSERT or EDIT instruction are evaluated again, while
     * DELETE and REORDER reuse the cached result rules for every definition rule.
     */
    private static final RuleOperationType NEW_RULE = RuleOperationType.NEW_RULE;
    private static final RuleOperationType INSERT_RULE = RuleOperationType.INSERT_RULE;
    private static final RuleOperationType EDIT_RULE = RuleOperationType.EDIT_RULE;
    private static final RuleOperationType DELETE_RULE = RuleOperationType.DELETE_RULE;
    private static final RuleOperationType REORDER_RULE = RuleOperationType.REORDER_RULE;

    /**
     * A substitute member link whose dependency type equals this value takes the default-envelope
     * branch in mark. That path becomes NOT_FILTERED only when its parent path's result rule is
     * SUBSTITUTE_BY_ENVELOPE with the DEFAULT_ENVELOPE representation type.
     */
    private static final int DEFAULT_ENV_DEP_TYPE = -9;

    /**
     * Holds one delegate per definition rule, kept across mark calls on this marker. The root
     * assembly of a delegate is set only when the delegate is created, and lookup depends on
     * EPMDefinitionRule equals and hashCode.
     */
    private Map<EPMDefinitionRule, ARRuleDelegate> defRuleToDelegateMap = new HashMap<EPMDefinitionRule, ARRuleDelegate>();

    // holds the filter instructions, incase of re-filtering
    private FilterInstruction filterInstruction = null;

    /**
     * Set by registerNavigationChangeUnitListener; navigationUnitChange forwards changes to it
     * only when it is non-null.
     */
    private NavigationUnitChangeListener _navUnitChangeListener;

    // Path finder instance
    private PathFinder pathFinder = null;

	/**
	 * Marks the filtered status of the passed navigation units using the definition rules of their root assemblies.
	 * For a navigation unit with an ESR start node and a SIMP_REP_MASTER reference link, the end node is collected as root assembly.
	 */
    @Override
	public <T extends NavigationUnit> void mark(Collection<T> navigationUnitsToMark, NavigationMarkerCache markerCache) throws WTException {

    	// Reports how many units this call received.
    	if (logger.isDebugEnabled()) {
    		logger.debug("mark:: >>Processing " + navigationUnitsToMark.size() + " NavigationUnit objects");
    	}

    	// Stays zero unless time debugging is on. The elapsed-time code at the end of mark runs
    	// under the same check, so a zero start is never used.
    	long markStart = 0;

    	if (logger.isTimeDebugEnabled()) {
    		markStart = logger.starttiming("marker "+navigationUnitsToMark.size()+" units");
    	}

    	// Validate the cache
    	if (!(markerCache instanceof EPMDefinitionRuleMarkerCache)) {
			// The cast below needs this cache type. newMarkerCache returns it, so any other type
			// means the cache came from somewhere else and the call fails at once.
			throw new WTException("MarkerCache is not a EPMDefinitionRuleMarkerCache. It is "+markerCache.getClass().getName());
		}

    	// One cache object is shared across calls. It holds definition rules, result rules, path
    	// statuses and substitute bookkeeping between batches.
    	EPMDefinitionRuleMarkerCache epmCache = (EPMDefinitionRuleMarkerCache)markerCache;

		// Extract the root assemblies
		rootAssemblies = new WTHashSet();

		// Maps each ESR start node to its assembly end node. It is filled only while the cache is
		// uninitialized and is used just to initialize it.
		WTValuedMap assemblyToESR = new WTValuedHashMap();
		// Becomes true once any unit in this batch carries a SIMP_REP_MASTER reference. Default
		// and top-node result rules are only created when it is true, so a batch without such a
		// unit relies on results cached earlier.
		boolean refIsSimpRepMaster = false;
		// Filled only in re-filtering mode. It limits the cached result rules reused below to
		// paths that occur in this batch.
		Set allNavUnitPaths = new HashSet();
		// Rebuilt on each call. It maps every result rule produced or reused in this call to its
		// definition rule, for the SUBSTITUTE_BY_ENVELOPE lookup and for EPMRuleInfo.
		resultRule2DefRule = new HashMap<AlternateRepResultRule, AlternateRepDefinitionRule>();

		// Keyed by getScopePathForPath strings, with the navigation unit holding that path as the
		// value. It is lent to EPMSimpleRuleDelegate only for the length of processRule.
		Map pathToNUMap = new HashMap();

		// First pass: collect root assemblies, cache-initialization data, candidate paths and
		// annotated assemblies.
		for (NavigationUnit navUnit : navigationUnitsToMark) {
			// The start node is cast to EPMDocument, so a start node of any other type raises
			// ClassCastException here.
			if(((EPMDocument)navUnit.getStartNode()).getDocSubType()==EPMMarkerUtility.DST_EXT_SIMP_REP) {
				if (logger.isDebugEnabled()) {
	    			logger.debug("mark::NavigationUnit found with ESR as start node - \n" + navUnit);
	    		}
				// Only SIMP_REP_MASTER reference links make the end node a root assembly; other
				// reference types in an ESR unit are ignored.
				Set refLinks = navUnit.getElements(EPMReferenceLink.class, true);
				if(refLinks!=null && refLinks.size()>0){
					Iterator iter = refLinks.iterator();
					while(iter.hasNext()) {
						EPMReferenceLink reflink = (EPMReferenceLink)iter.next();
						if (reflink.getReferenceType() == EPMMarkerUtility.RT_SIMP_REP_MASTER) {
							if (logger.isDebugEnabled()) {
				    			logger.debug("mark::NavigationUnit has the reference link with type as SIMP_REP_MASTER.");
				    			logger.debug("mark::Collect the end node as root assembly.");
				    		}
							// rootAssemblies is a WTSet, so an assembly reached through several
							// units or paths appears once.
							rootAssemblies.add(navUnit.getEndNode());
							refIsSimpRepMaster=true;
							// Once initialized, the cache already knows the ESR-to-assembly pairs,
							// so they are only collected on the first call.
							if(!epmCache.isInitialized()){
								assemblyToESR.put(navUnit.getStartNode(), navUnit.getEndNode());
							}
							// Both root key forms are added, so that the cached default rule (null
							// id) and top-node rule (ROOTNODEPATH) both pass the path check in
							// re-filtering.
							if(filterInstruction != null){
								ObjectReference opRef = ObjectReference.newObjectReference(navUnit.getEndNode());
								allNavUnitPaths.add(new RootPathToOccurrence(opRef, null));
								allNavUnitPaths.add(new RootPathToOccurrence(opRef, EPMMarkerUtility.ROOTNODEPATH));
							}
						}
					}
				}
			}
			// Every unit's occurrence paths are scanned, whether or not its start node is an ESR.
			Set occurs = navUnit.getElements(EPMPathToOccurrence.class, true);
	    	Iterator iter = occurs.iterator();
			while(iter.hasNext()) {
				EPMPathToOccurrence path = (EPMPathToOccurrence)iter.next();
		    	// The root of each path is also a root assembly, which covers units that have no
		    	// ESR start node.
		    	rootAssemblies.add(path.getRoot());
		    	if(filterInstruction != null){
		    		allNavUnitPaths.add(path);
		    	}
		    	// For example, an assembly whose reference prints as "R" and the ND id sequence
		    	// {"a","b"} give the key "R|a|b".
		    	pathToNUMap.put(getScopePathForPath(path.getRoot(), path.getUniqueNDIdSequence()), navUnit);

		    	//Record annotated assemblies.
		    	recordAnnotatedAssemblies(epmCache, path, navUnit);
			}
		}

		// initialize the cache
		if (!epmCache.isInitialized()) {
			// The first call must include at least one ESR-to-assembly unit with a SIMP_REP_MASTER
			// link; otherwise the cache has no data to start from.
			if(assemblyToESR.isEmpty()){
				throw new WTException("Marker cache cannot be initialized as NavigationUnit from ESR to Design assembly is not sent during first invocation");
			}
			// Initialization happens after the first pass, so recordAnnotatedAssemblies above has
			// already written to the cache before initialize on the first call.
			epmCache.initialize(assemblyToESR);
		}

    	if (logger.isDebugEnabled()) {
    		logger.debug("mark:: rootAssemblies = " + rootAssemblies);
    		logger.debug("mark:: allNavUnitPaths = \n" + allNavUnitPaths);
    	}

    	// Stays null outside re-filtering. The check below reads filterInstruction first, so this
    	// set is never used while null.
    	Set defRuleIDsToRemark = null;

    	// Fetch details about the definition rules which being processed during re-filtering.
		if(filterInstruction != null){
			// only one root assembly is supported during re-filtering
			if (rootAssemblies.size() > 1) {
				// Re-filtering matches rule ids against a single assembly's cached results, so a
				// batch spanning several roots is rejected.
				throw new WTException("Passed navigation units should belong to same root assembly.");
			}
			defRuleIDsToRemark = new HashSet();
			List rules = filterInstruction.getRules();
			if(rules !=null) {
				Iterator iter = rules.iterator();
				while(iter.hasNext()) {
					AlternateRepDefinitionRule rule = (AlternateRepDefinitionRule)iter.next();
					// Only EPMDefinitionRule entries are collected; other rule kinds in the
					// instruction are ignored by mark.
					if(rule instanceof EPMDefinitionRule)
						defRuleIDsToRemark.add(
								(filterInstruction.getRuleIdentifier(rule)));
				}
			}
		}

		// Rebuilt for each assembly in the loop below.
		List definitionRulesForAssembly = null;

    	// Iterate over each assembly
	    WTReference currentAssembly = null; // holds current root assembly
	    // Rebuilt on each call. It maps a scope-path key to the ids of the definition rules with
	    // that scope, in the order the cache lists them, and getId2DefRuleMap reads it for every
	    // path.
	    defNdPath2defRuleIDs = new HashMap<String, List<Long>>();

    	// Each root assembly's definition rules are evaluated in turn.
    	for (Iterator iter = rootAssemblies.referenceIterator(); iter.hasNext();) {
    		currentAssembly = (WTReference)iter.next();

    		// Fetch the definition rules for current assembly
    		definitionRulesForAssembly = epmCache.getDefinitionRuleIds(currentAssembly);

    		if (logger.isDebugEnabled()) {
        		logger.debug("mark:: assembly = " + currentAssembly + ": DefinitionRules = " + definitionRulesForAssembly);
        	}

    		// Fetch the result rules for each definition rule.
    		Map p2Rule = null;

    		// Iterate over each definition rule
    		for (Iterator iterDefRule = definitionRulesForAssembly.iterator(); iterDefRule.hasNext();) {

    			// Clear results rules used for current definition rule
    			p2Rule = null;

    			// Fetch the current definition rule
    			Long currDefRuleID = (Long)iterDefRule.next();
    			// currentDefRule and p2Rule are reset for each rule, so nothing from the previous
    			// rule leaks into this one.
    			EPMDefinitionRule currentDefRule = null;
    			p2Rule = null;
    			currentDefRule = epmCache.getDefinitionRule(currDefRuleID);

    			if (logger.isDebugEnabled()) {
        			logger.debug("\n\nmark::Processing definition rule - \n" +
        					"\truleID: " + currDefRuleID +
        					"\n\tdefRule: " + currentDefRule);
        		}

        		// Rules with any rule type set are skipped before all bookkeeping: they get no
        		// defNdPath2defRuleIDs entry and no result rules here.
        		if(currentDefRule.getRuleType() != null) {
        			// current definition rule is default one for all components
        			continue;
        		}

				// A null scope marks the assembly's default rule, and a scope of just ROOTNODEPATH
				// marks the top-node rule; both are handled below without a delegate.
				String[] scope = currentDefRule.getScope();

				// Update the cache for path to id map and id path map
				String path = getScopePathForDefinitionRule(currentAssembly, scope);
				List defRuleIDs = defNdPath2defRuleIDs.get(path);
				if (defRuleIDs == null) {
					defRuleIDs = new ArrayList<Long>();
					defNdPath2defRuleIDs.put(path, defRuleIDs);
				}
				// The same id can be appended more than once if the cache lists it more than once.
				defRuleIDs.add(currDefRuleID);

				if (logger.isDebugEnabled()) {
            		logger.debug("mark::defNdPath2defRuleIDs - " + defNdPath2defRuleIDs);
            	}

        		// Check if current definition rule needs to be re-processed.
        		if (filterInstruction != null &&	// re-filtering case
        			(!defRuleIDsToRemark.contains(currDefRuleID) ||
        			REORDER_RULE == filterInstruction.getOperationType() ||
        			DELETE_RULE == filterInstruction.getOperationType())) {	// rule needs not be processed

        			if (logger.isDebugEnabled()) {
                		logger.debug("mark::Fetch the result rules from cache.");
                	}
        			// Fetch the result rules from cache.
        			p2Rule = epmCache.getResultRulesForDefRule(currentAssembly, currDefRuleID);

        			// validate the cache
            		if (p2Rule != null && !p2Rule.isEmpty()) {
            			// create a new map with applicable path
            			Map validatedP2Rule = new HashMap();
            			// Only entries whose path is in this batch are kept, so the status pass
            			// does not receive result rules for paths outside the units being marked.
            			for (Map.Entry entry : (Set<Map.Entry>)p2Rule.entrySet()) {
            				PathToOccurrence key = (PathToOccurrence)entry.getKey();
            				if (allNavUnitPaths.contains(key)) {
            					validatedP2Rule.put(key, entry.getValue());
            				}
            			}

            			// A null or empty cached map is left as it is and skips the bookkeeping
            			// block further down.
            			p2Rule = validatedP2Rule;
            		}
        		} else {// rule needs to be processed

        			// Processing a rule can raise WTPropertyVetoException while result rules are
        			// built; it is rethrown as WTException at the end of this try.
        			try {
        				// Default rule: one result rule keyed by RootPathToOccurrence(assembly,
        				// null), which getRootResultRule falls back to when no top-node rule
        				// exists.
        				if (scope == null) {
        					// A rule without scope is stored as the default result rule of the assembly.
        					if (refIsSimpRepMaster) {
        						if (logger.isDebugEnabled()) {
        		            		logger.debug("mark::Creating default result rule. ActionType: " + currentDefRule.getActionType());
        		            	}
        						// Let's create a default result rule
        						EPMResultRule epmRule = EPMMarkerUtility.createResultRuleFromDefinition(currentDefRule, null, null, null);
        						p2Rule = new HashMap(1);
            					p2Rule.put(new RootPathToOccurrence(currentAssembly, null), epmRule);
        	        			// add newly created result rules to cache.
        						epmCache.addResult(currentAssembly, currDefRuleID, p2Rule, null, true);
        					}
        					// continue skips the shared bookkeeping below, so a newly created
        					// default rule is cached here but not entered in resultRule2DefRule.
        					continue;
        				}

        				// Get the definition rule type for current rule
        				String currentDefRuleType = EPMAlternateRepRuleProcessor.getDefinitionRuleType(currentDefRule);

        				if (logger.isDebugEnabled()) {
                    		logger.debug("mark::defRuleType - " + currentDefRuleType);
                    	}

        				// Top-node rule: scope exactly {ROOTNODEPATH} and no rule type. Its
        				// component id -1 and ND id ROOTNODEPATH match what RootPathToOccurrence
        				// reports for that key.
        				if(currentDefRuleType == null && scope.length == 1 &&
        						EPMMarkerUtility.ROOTNODEPATH.equals(scope[0])) {
        					if (refIsSimpRepMaster) {
        						// Let's create a top node result rule
        						if (logger.isDebugEnabled()) {
        		            		logger.debug("mark::Creating rule for top node. ActionType: " + currentDefRule.getActionType());
        		            	}
        						EPMResultRule epmRule = EPMMarkerUtility.createResultRuleFromDefinition(currentDefRule, Integer.valueOf(-1), null, EPMMarkerUtility.ROOTNODEPATH);
        						p2Rule = new HashMap(1);
        						Map scopeMap = new HashMap(1);
        						RootPathToOccurrence rootPath = new RootPathToOccurrence(currentAssembly, EPMMarkerUtility.ROOTNODEPATH);
            					p2Rule.put(rootPath, epmRule);
            					// The path info has the same shape getIDSpaceNameSequences gives a
            					// root path: one ROOTNODEPATH id, component id -1 and a single
            					// null id-space name.
            					scopeMap.put(rootPath, new ResultRulePathInfo(new String[] {EPMMarkerUtility.ROOTNODEPATH},
            							new Integer[] {Integer.valueOf(-1)}, new String[] {null}));
        	        			// add newly created result rules to cache.
        						epmCache.addResult(currentAssembly, currDefRuleID, p2Rule, scopeMap, false);
        					}
        					// As with the default rule, continue skips resultRule2DefRule, so the
        					// root node's EPMRuleInfo gets no definition rule from this call.
        					continue;
        				}

        				// Get the Definition rule cache for current rule.
        				EPMRuleCache ruleCache = epmCache.getInnerCache(currentDefRule, currentDefRuleType);

            			// Create the result rules for current definition rule.
            			// The delegate for current definition rule type will return the corresponding result rules.
            			ARRuleDelegate delegate = defRuleToDelegateMap.get(currentDefRule);

            			if(delegate == null) {
    	        			// The delegate is chosen by the definition-rule type string and built
    	        			// with this rule. Its root assembly is fixed to the assembly current
    	        			// when it is first created.
    	        			delegate = (ARRuleDelegate)DefaultServiceProvider.getService(ARRuleDelegate.class, currentDefRuleType, currentDefRule);
    	        			delegate.setRootAssembly(currentAssembly);
    	    				defRuleToDelegateMap.put(currentDefRule, delegate);
            			}

            			try{
            				// use new Delegate to process definition rule
            				delegate.setRuleID(currDefRuleID);

            				delegate.setPathFinder(pathFinder);
            				if(delegate instanceof EPMSimpleRuleDelegate) {
            					((EPMSimpleRuleDelegate)delegate).setPathMap(pathToNUMap);
            				}
            				// The delegate returns a map from EPMPathToOccurrence to result rule
            				// for the given units; the cast only widens the element type.
            				p2Rule = delegate.processRule((Collection<NavigationUnit>)(Collection)navigationUnitsToMark, currentDefRule, ruleCache);

            				if (logger.isDebugEnabled()) {
            					logger.debug("mark::Delegate returned path2Rule - " + p2Rule);
            				}

            			}finally{
                        	   // The path map is cleared in finally, so the delegate does not keep
                        	   // this batch's units after the call, even when processRule throws.
                        	   if(delegate instanceof EPMSimpleRuleDelegate)
                                       ((EPMSimpleRuleDelegate)delegate).setPathMap(null);
            			}

					} catch (WTPropertyVetoException wtve) {
						// Veto exceptions from building result rules are turned into WTException
						// for mark's callers.
						throw new WTException(wtve);
					}
        		}

        		if (logger.isDebugEnabled()) {
            		logger.debug("mark::Result rule created - " + p2Rule);
            	}

        		// Cached results in re-filtering and newly evaluated results both pass through
        		// here; new default and top-node results skipped it with continue.
        		if (p2Rule != null && !p2Rule.isEmpty()) {

        			// Save result rules and path info
        			boolean isDefaultRule = scope==null;

        			// add current result rules to cache
        			addResultRuleToDefRule(p2Rule.values(), currentDefRule, resultRule2DefRule);

        			// Add result rules to marker cache.
                    Map pathInfoMap = null;
        			// Each result path gets a ResultRulePathInfo of ND ids, component ids and
        			// id-space names, all ordered from the root down.
        			pathInfoMap = new HashMap();
        			EPMPathToOccurrence currentPath;
        			for (Iterator miter = p2Rule.keySet().iterator(); miter.hasNext();) {
        				// Keys are cast to EPMPathToOccurrence; RootPathToOccurrence implements
        				// it, so cached root keys pass as well.
        				currentPath = (EPMPathToOccurrence)miter.next();
        				// Needs the PathFinder and throws if any ancestor path has no navigation
        				// unit.
        				String[] occurrranceNameIDSpaces = getIDSpaceNameSequences(currentPath);
        				pathInfoMap.put(currentPath,
        									new ResultRulePathInfo(
        													EPMMarkerUtility.getUniqueNDIDSeq(currentPath),
        													EPMMarkerUtility.getComponentIDPath(currentPath),
        													occurrranceNameIDSpaces));
        			}
                	// Results are stored per assembly and rule id, together with their path info.
                	epmCache.addResult(currentAssembly, currDefRuleID, p2Rule, pathInfoMap, isDefaultRule);
	            }
        	}
    	}

    	// Second pass: choose and apply a filtered status for every path of every unit.
    	if (logger.isDebugEnabled()) {
    		logger.debug("mark::Iterate over the passed navigation units to mark the filtered status.");
		}

    	// A single map from path to result rule, taken from the cache after all rules above were
    	// stored; it covers every definition rule processed so far.
    	Map allPath2Rule = epmCache.getPath2RuleMap();

    	if (logger.isDebugEnabled()) {
    		logger.debug("mark::Cache returned allPath2Rule - " + allPath2Rule);
    	}

    	// These variables are reset for every path at the top of the inner loop, so a value from
    	// one path never carries over.
    	EPMPathToOccurrence currentPath = null;
    	NavigationUnit currentNU = null;
    	EPMPathToOccurrence parentPath = null;	// holds the parent path
    	EPMResultRule rule = null;
    	EPMResultRule parentRule = null;
    	String ndIDsPath = null;
    	boolean isSubstituteMember = false;
    	boolean blPathDefaultRule = false;
    	EPMMemberLink memLink = null;
    	FilteredStatus filterStatus = null;
		// Let's iterate over the passed navigation units and mark appropriate filtered status.
    	for (Iterator iter = navigationUnitsToMark.iterator(); iter.hasNext();) {
    		currentNU = (NavigationUnit)iter.next();

    		if (logger.isDebugEnabled()) {
        		logger.debug("\n\nmark::Processing navigation unit - \n" + currentNU);
        	}

        	// Get the paths associated with current navigation unit
    		Set currentNUPaths = currentNU.getElements(EPMPathToOccurrence.class, true);

            for (Iterator mIter = currentNUPaths.iterator(); mIter.hasNext();) {
                filterStatus = null;
        		rule = null;
        		parentPath = null;
        		isSubstituteMember = false;
        		parentRule = null;
        		blPathDefaultRule = false;

        		// Get the current path
            	currentPath = (EPMPathToOccurrence)mIter.next();

        		if (logger.isDebugEnabled()) {
            		logger.debug("mark::Processing path - " + currentPath);
            	}

            	// Check if current path is already marked as FILTERED
            	if (currentNU.getFilteredStatus(currentPath) == FilteredStatus.FILTERED) {

                	// Path is marked as FILTERED, so record an EXCLUDE rule for it and skip it.
            		if (logger.isDebugEnabled()) {
                		logger.debug("mark::Current path is FILTERED, so create an EXCLUDE rule and continue.");
                	}

                	Map epmRules = new HashMap();
                	Map pathInfoMap = new HashMap();

                		try {
                			// The EXCLUDE rule has no representation type and uses the path's
                			// component id and ND id, so it lines up with the path info stored
                			// with it.
                			EPMResultRule epmRule = EPMResultRule.newEPMResultRule(
                					EPMRuleActionType.toEPMRuleActionType("EXCLUDE"),
                					null,
                					EPMMarkerUtility.getComponentID((EPMPathToOccurrence)currentPath),
                					((EPMPathToOccurrence)currentPath).getUniqueNDId());
                        		// The representation reference is taken from the cache for the
                        		// path's root assembly.
                        		epmRule.setRepresentationReference(epmCache.getRepresentation(currentPath.getRoot()));
                        		// Marked as defined.
                        		epmRule.setDefined(true);
                        		epmRules.put(currentPath, epmRule);
                        		String[] occurrranceNameIDSpaces = getIDSpaceNameSequences(currentPath);
                        		pathInfoMap.put(currentPath,
                    									new ResultRulePathInfo(
                    													EPMMarkerUtility.getUniqueNDIDSeq(currentPath),
                    													EPMMarkerUtility.getComponentIDPath(currentPath),
                    													occurrranceNameIDSpaces));

						} catch (WTPropertyVetoException wtve) {
							throw new WTException(wtve);
						}
            		// The FILTERED status is stored in the cache only, because the unit already
            		// has it.
            		epmCache.setFilteredStatus(currentPath, FilteredStatus.FILTERED);
                    // Stored with null assembly and rule id because it comes from no definition
                    // rule.
                    epmCache.addResult(null, null, epmRules, pathInfoMap, false);
                	continue;
                }

            	// Get the member link associated with current path.
                memLink = (EPMMemberLink)currentNU.getParnts(currentPath, EPMMemberLink.class, true).iterator().next();

            	if (memLink == null) {
            		// A member link must exist for every path.
            		throw new WTException("Member link not found for the following path: " + currentPath);
            	}

            	// Check if current path is substituted
            	if (memLink.isSubstitute()) {

            		isSubstituteMember = true;
            		// Link with the default envelope dependency type
	            	if (memLink.getDepType() == DEFAULT_ENV_DEP_TYPE) {
	            		if (logger.isDebugEnabled()) {
	                		logger.debug("mark :: Found link with default envelope :: link.DepType() :: "+DEFAULT_ENV_DEP_TYPE);
	                	}
	            		// The direct parent path is checked against allPath2Rule only, with no
	            		// further ancestor walk.
	            		EPMPathToOccurrence parentPath2Check = (EPMPathToOccurrence) currentPath.getSubPathToOccurrence();
	            		EPMResultRule parRule = (EPMResultRule)allPath2Rule.get(parentPath2Check);
	            		if (parRule != null
	            				&& parRule.getActionType() == EPMRuleActionType.toEPMRuleActionType("SUBSTITUTE_BY_ENVELOPE")
	            				&& parRule.getRepresentationType() == EPMRepRuleType.toEPMRepRuleType("DEFAULT_ENVELOPE")) {
	            			filterStatus = FilteredStatus.NOT_FILTERED;
	            			if (logger.isDebugEnabled()) {
	                    		logger.debug("mark :: setting filter status as :: "+filterStatus +" as substitute by default envelope rule found on parent path :: "+parentPath2Check);
	                    	}
	            		} else {
	            			filterStatus = FilteredStatus.FILTERED_RETAIN_TRAVERSE;
	            			if (logger.isDebugEnabled()) {
	                    		logger.debug("mark :: setting filter status as :: "+filterStatus +" as substitute by default envelope rule not found on parent path :: "+parentPath2Check);
	                    	}
	            		}
	            	} else {
	            		if (logger.isDebugEnabled()) {
	                		logger.debug("mark::Substitute component path: " + currentPath + " found for memberlink : " + memLink);
	                	}
	            		isSubstituteMember = true;
	            		// The path is recorded as processed so that a SUBSTITUTE rule met later
	            		// can switch it on through processSubstituteComponent.
	            		ndIDsPath = EPMMarkerUtility.getUniqueNDIDPath(currentPath);
	            		// Add path to list of paths processed by substitution rule.
	            		epmCache.addProcessedSubstitutePath(ndIDsPath);

	            		// If this path is active substitute, the set filter status as NOT_FILTERED
	            		// else set filter status as FILTERED_RETAIN_TRAVERSE.
	            		if (epmCache.isActiveSubstitutePath(ndIDsPath)) {

	            			if (logger.isDebugEnabled()) {
	                    		logger.debug("mark::Active substitute component found.");
	                    	}
	            			filterStatus = FilteredStatus.NOT_FILTERED;

	            		} else {

	            			if (logger.isDebugEnabled()) {
	                    		logger.debug("mark::Inactive substitute component found.");
	                    	}
	            			filterStatus = FilteredStatus.FILTERED_RETAIN_TRAVERSE;
	            		}
	            	}
            	}

        		// Get the result rule for current path.
        		rule = (EPMResultRule)allPath2Rule.get(currentPath);
        		// The flag sends null as the definition rule to EPMRuleInfo and marks the applied
        		// rule as inherited.
        		if (rule == null) {
        			blPathDefaultRule = true;
        		}

            	if (isSubstituteMember) {

            		if (logger.isDebugEnabled()) {
                		logger.debug("mark::substituteMember path");
                	}

            		// For substitutes the ancestor rule only feeds EPMRuleInfo; the status was
            		// already set from the link.
            		if (rule == null) {
            			rule = getAncestorRule(currentPath, allPath2Rule);
            		}
            	} else {
            		// Without a direct rule, the status is inherited: a parent rule that excludes
            		// its children gives FILTERED_RETAIN_TRAVERSE, otherwise the parent's status
            		// or NOT_FILTERED is used.
            		if (rule == null) {

            			if (logger.isDebugEnabled()) {
                    		logger.debug("mark:: Result rule not found in cache, so find the parent path.");
                    	}

            			// if this component is not substituted and evaluation of the path rule is not successful then
                    	// we will check parent evaluation rule and set that state.
            			// Let's get the parent path for the current path.
            			parentPath = (EPMPathToOccurrence)currentPath.getSubPathToOccurrence();

                		if (logger.isDebugEnabled()) {
                    		logger.debug("mark:: parentPath - " + parentPath);
                    	}

                		// A top-level path has only the assembly's root rule to consult.
                		if (parentPath == null) {
                			if (logger.isDebugEnabled()) {
                        		logger.debug("mark:: parentPath is NULL, so fetch the rule for root node.");
                        	}
                    		// If parent path is null, then current path is already the root node.
                			// hence we need to consult rule associated with root node.
                			parentRule = getRootResultRule(currentPath, allPath2Rule);

        	                if (logger.isDebugEnabled()) {
                        		logger.debug("mark:: parent(root node) rule is " + parentRule.getActionType());
                        	}

        	                // For example, a root rule of INCLUDE_THIS_ONLY gives
        	                // FILTERED_RETAIN_TRAVERSE here, while INCLUDE gives NOT_FILTERED.
        	                if (childExcludedByParentRule(parentRule)) {
        	                	if (logger.isDebugEnabled()) {
                            		logger.debug("mark:: child is excluded by parent rule.");
                            	}
        	                	filterStatus = FilteredStatus.FILTERED_RETAIN_TRAVERSE;
        	                } else {
        	                	filterStatus = FilteredStatus.NOT_FILTERED;
        	                }
                		} else {
                			if (logger.isDebugEnabled()) {
                        		logger.debug("mark:: parentPath is NOT NULL, so fetch the parent rule from cache.");
                        	}

                			// Let's get the filter status which calculated & cached for the parent path.
                			filterStatus = epmCache.getFilteredStatus(parentPath);
                			// This reads epmCache.getRule, whereas the substitute branch reads
                			// allPath2Rule through getAncestorRule.
                			parentRule = (EPMResultRule)epmCache.getRule(parentPath);

                			if (parentRule == null) {
                				if (logger.isDebugEnabled()) {
                            		logger.debug("mark::parentRule is NULL, so determine the representationType from ancestor parentRule.");
                            	}
                			    // Walk up the ancestor paths until a cached rule is found.
                				while (parentPath != null) {
                					parentPath = (EPMPathToOccurrence)parentPath.getSubPathToOccurrence();
                					parentRule = (EPMResultRule)epmCache.getRule(parentPath);
                					if (parentRule != null) {
                						if (logger.isDebugEnabled()) {
                                    		logger.debug("mark::parentRule found in cache for path - " + parentPath);
                                    	}
                						break;
                					}
                				}

                				if (parentRule == null) {
                					if (logger.isDebugEnabled()) {
                                		logger.debug("mark::No parent rule found in cache. Fetching the rule for root node.");
                                	}
                					// The root fallback ensures parentRule is never null below;
                					// getRootResultRule throws instead.
                					parentRule = getRootResultRule(currentPath, allPath2Rule);
                				}
                				// Only the action of the nearest ancestor with a rule matters. For
                				// example, a grandparent EXCLUDE with no parent rule makes this
                				// path FILTERED_RETAIN_TRAVERSE.
                				if (childExcludedByParentRule(parentRule)) {
                					if (logger.isDebugEnabled()) {
                                		logger.debug("mark:: Child excluded by parent rule.");
                                	}
                					filterStatus = FilteredStatus.FILTERED_RETAIN_TRAVERSE;
                				}
                			} else {
                				if (logger.isDebugEnabled()) {
                            		logger.debug("mark::parentRule is NOT NULL.");
                            	}
                				// The parent's cached status stands unless the parent rule
                				// excludes its children.
                				if (childExcludedByParentRule(parentRule)) {
                					if (logger.isDebugEnabled()) {
                                		logger.debug("mark:: child excluded by parent rule.");
                                	}
                					filterStatus = FilteredStatus.FILTERED_RETAIN_TRAVERSE;
                				}
                			}
                		}
                	} else {
                		if (logger.isDebugEnabled()) {
                    		logger.debug("mark::Result rule found in cache, so mark the appropriate filtered status on navigation unit.");
                    	}

                    	// A direct rule is mapped to a status by its action type; any other action
                    	// type throws below.
                    	EPMRuleActionType ruleActionType = rule.getActionType();
                		// INCLUDE_THIS_ONLY includes this path, while childExcludedByParentRule
                		// excludes its children that have no rule of their own.
                		if (ruleActionType == INCLUDE ||
                            ruleActionType == INCLUDE_THIS_ONLY) {
                            filterStatus = FilteredStatus.NOT_FILTERED;
                            
                       } else if (ruleActionType == EXCLUDE) {
                            
                            // EXCLUDE keeps the path traversable as FILTERED_RETAIN_TRAVERSE, so
                            // its children still get their own rules.
                            filterStatus = FilteredStatus.FILTERED_RETAIN_TRAVERSE;

                        } else if (ruleActionType == SUBSTITUTE) {
                        	
	                        // The substituted path itself is hidden, and the substitute component
	                        // is activated instead.
	                        filterStatus = FilteredStatus.FILTERED_RETAIN_TRAVERSE;
	
	                        // Add all active alternate occurnces to cache.
	                	    String substituteNDId = rule.getSubstituteNDId();
	                	    if (substituteNDId != null) {
	                	    	// Unique nd id path of the substitute component, used as key.
	                	    	ndIDsPath = EPMMarkerUtility.getPathAsString(new String[] {EPMMarkerUtility.ROOTNODEPATH, substituteNDId});
	                	    	epmCache.addActiveSubstitutePath(ndIDsPath);
	
	                	    	// If the substitute path was already met as a substitute member,
	                	    	// its status is switched now. Otherwise the substitute branch
	                	    	// above will find it active when it is reached.
	                	    	if (epmCache.isSubstitutePathProcessed(ndIDsPath)) {
	                	    		// call substitution rule processor to process alternate navigation units
	                	    		processSubstituteComponent(new String[]{substituteNDId}, allPath2Rule, pathFinder, epmCache);
	                	    	}
	                	    }
                        } else if (ruleActionType == SUBSTITUTE_BY_ENVELOPE) {
                        	
                			// For envelope substitution, the envelope named by the definition
                			// rule's referenced rule is activated the same way as a SUBSTITUTE
                			// target.
                			if (rule.getRepresentationType() == EPMRepRuleType.toEPMRepRuleType("SUBSTITUTE_BY_ENVELOPE")) {
	                        	
	                            filterStatus = FilteredStatus.FILTERED_RETAIN_TRAVERSE;
	
	                            // Get the associated definition rule.
	                            EPMDefinitionRule definitionRule = (EPMDefinitionRule)resultRule2DefRule.get(rule);
	                            if(definitionRule == null) {
	                            	throw new WTException("Substitute definition rule not found for the result rule with path: " + currentPath);
	                            }
	
	                            // Get the envelope definition rule.
	                            EPMDefinitionRule envelopeDefinitionRule = definitionRule.getReferencedRule();
	                            if(envelopeDefinitionRule == null) {
	                            	throw new WTException("Envelope definition rule not found for the substitute result rule with path: " + currentPath);
	                            }
	
	                            // Get the scope for envelope definition rule
	                            String[] envelopeScope = envelopeDefinitionRule.getScope();
	                            if (envelopeScope == null) {
	                            	throw new WTException("Scope for envelope definition rule is null");
	                            }
	
	                            // Add the envelope scope to active substitute paths.
	                            ndIDsPath = EPMMarkerUtility.getPathAsString(envelopeScope);
	                            epmCache.addActiveSubstitutePath(ndIDsPath);
	
	                            if (epmCache.isSubstitutePathProcessed(ndIDsPath)) {
	                            	// process the alternate navigation unit of the envelope
	                            	processSubstituteComponent(Arrays.copyOfRange(envelopeScope, 1, envelopeScope.length), allPath2Rule, pathFinder, epmCache);
	                            }
	                        } else if (rule.getRepresentationType() == EPMRepRuleType.toEPMRepRuleType("DEFAULT_ENVELOPE")) {
	
	                        	// A DEFAULT_ENVELOPE rule hides this path; its child with the
	                        	// default-envelope link is shown by the substitute branch above.
	                        	filterStatus = FilteredStatus.FILTERED_RETAIN_TRAVERSE;
	                        }
                        } else {
                			// An unknown action type stops marking rather than leaving the path
                			// unmarked.
                			throw new WTException("Cannot set FILTERED_STATUS for rule with action type: " + ruleActionType);
                		}
                	}
            	}

            	if (logger.isDebugEnabled()) {
            		logger.debug("mark:: Final filteredStatus = "+ filterStatus);
            	}
            	//setting filterstatus
        		setFilteredStatus(currentNU, currentPath, filterStatus, epmCache);
        		epmCache.setFilteredStatus(currentPath, filterStatus);

            	// Finally set applied attributes on the current path.
            	Map id2RuleMap = getId2DefRuleMap(currentPath.getRoot(), currentPath.getUniqueNDIdSequence(),epmCache);
            	// parentRule is only set in the non-substitute branch; in the substitute branch a
            	// missing rule was replaced by its ancestor rule above.
            	RuleInfo ruleInfo = new EPMRuleInfo(rule!=null?rule:parentRule,
            										blPathDefaultRule
            											?null
            											:resultRule2DefRule.get(rule),
            										id2RuleMap,
            										blPathDefaultRule);

        		// Tag handlers receive the rule that decided the status, whether it is the path's
        		// own rule or one that was inherited.
        		setTag(currentNU, currentPath, pathFinder, ruleInfo);
            }

            // Get the root if navigation unit contains ESR start node
            if(((EPMDocument)currentNU.getStartNode()).getDocSubType()==EPMMarkerUtility.DST_EXT_SIMP_REP) {

            	Set thissimprepref = currentNU.getElements(EPMReferenceLink.class, true);
    			if(thissimprepref!=null && thissimprepref.size()>0){
    				Iterator thissimpreprefiter = thissimprepref.iterator();
    				while(thissimpreprefiter.hasNext()) {
    					EPMReferenceLink reflink = (EPMReferenceLink)thissimpreprefiter.next();
    					if (reflink.getReferenceType() == EPMMarkerUtility.RT_SIMP_REP_MASTER) {

    						// If current navigation unit contains any representation rule, then
    						// it has be contains default rule which represents root node.

                			if (logger.isDebugEnabled()) {
                        		logger.debug("mark:: Set the filteredStatus on root node.");
                        	}

                			// A fresh reference to the end node, matched against the cached root
                			// keys through RootPathToOccurrence equals.
                			ObjectReference opRef = ObjectReference.newObjectReference((EPMDocument)currentNU.getEndNode());

    	                	// The top-node rule is preferred. Only when it is missing is the
    	                	// default rule used, and rootDefaultRule is then set.
    	                	EPMResultRule resRule = (EPMResultRule)allPath2Rule.get(new RootPathToOccurrence(opRef, EPMMarkerUtility.ROOTNODEPATH));
    	                	boolean rootDefaultRule = false;

    	                	if(resRule == null) {

    	                		resRule = (EPMResultRule)allPath2Rule.get(new RootPathToOccurrence(opRef, null));

    	                		if (resRule == null) {
                	                throw new WTException("Default result rule not found in cache.");
                	            }
    	                		rootDefaultRule = true;
    	                	}
    	                	// Only EXCLUDE hides the root node. Unlike child paths,
    	                	// INCLUDE_THIS_ONLY and the substitute actions leave it NOT_FILTERED.
    	                	if (resRule.getActionType() == EPMRuleActionType.toEPMRuleActionType("EXCLUDE")) {
    	                		filterStatus = FilteredStatus.FILTERED_RETAIN_TRAVERSE;
    	                	} else {
    	                		filterStatus= FilteredStatus.NOT_FILTERED;
    	                	}

    	                	if (logger.isDebugEnabled()) {
                        		logger.debug("mark:: root node filteredStatus = "+ filterStatus);
                        	}

    	                	// Set the filtered status on the root node.
    	                	setFilteredStatus(currentNU,currentNU.getEndNode(),filterStatus, epmCache);

    	                	// Finally set applied attributes on the root node.

    	                	Map id2RuleMap1 = getId2DefRuleMap(opRef, null, epmCache);
    	                	RuleInfo ruleInfo1 = new EPMRuleInfo(resRule,
    	                			rootDefaultRule?null:resultRule2DefRule.get(resRule),
    								id2RuleMap1,
    								rootDefaultRule);

    	    				if (logger.isDebugEnabled()) {
    							logger.debug("Calling taghandlers on root node");
    						}

    	    				// Tag handlers are run on the end node object itself, not on a path.
    	    				setTag(currentNU, currentNU.getEndNode(), pathFinder, ruleInfo1);
    					}
    				}
    			}
            }
    	}

    	// A full dump of the marked units, built only at trace level.
    	if(logger.isTraceEnabled()) {
    		logger.trace("\n\n\n################ PRINTING FILTERED NUs ##################");
    		EPMMarkerUtility.printNavigationUnits((Collection)navigationUnitsToMark);
    		logger.trace("\n\n################ EXITING MARKER ##################");
    	}

    	if(logger.isTimeDebugEnabled()) {
    		logger.elapsedTime("marker "+navigationUnitsToMark.size()+" units", markStart);
    		// The cache adds up filter time across calls, so the reported figure covers the whole
    		// session, not just this batch.
    		epmCache.addCumulativeTimeInFilter(System.currentTimeMillis() - markStart);
    		logger.timedebug("marker Cumulative Elapsed time: "+epmCache.getCumulativeTimeInFilter());
    	}
	}


    /**
     * Switches a substitute or envelope occurrence on after its activating rule is seen. It finds
     * the path whose occurrence id sequence equals identifier exactly, marks it NOT_FILTERED in
     * its unit and the cache, then tags it with its own rule, its nearest ancestor rule or the
     * root top-node rule, together with any matching ENABLED_ENVELOPE definition rules.
     */
    private void processSubstituteComponent(String[] identifier, Map<PathToOccurrence, AlternateRepResultRule> allPath2Rule, PathFinder pathFinder, EPMDefinitionRuleMarkerCache epmCache) throws WTException {

    	EPMPathToOccurrence alternatePath = null;

    	// The PathFinder may return several candidates; the exact sequence match below picks one.
    	List paths = pathFinder.getPathToOccurrenceByOccurrenceIdentifier(identifier, true);

    	if (paths != null && !paths.isEmpty()) {
    		for (Iterator iter = paths.iterator(); iter.hasNext();) {
    			PathToOccurrence tempPath = (PathToOccurrence)iter.next();
    			// Arrays.equals needs the same length and order, so {"e1","e2"} does not match
    			// {"e1"} or {"e2","e1"}.
    			if (Arrays.equals(tempPath.getOccIDSequence(), identifier)) {
    				alternatePath = (EPMPathToOccurrence)tempPath;
    				break;
    			}
    		}
    	}

    	// When no matching path or unit is found, nothing changes and the occurrence keeps the
    	// status it already has.
    	if (alternatePath != null) {
    		// Get the alternateNavUnit containing substitute occurrence.
    		NavigationUnit alternateNavUnit = pathFinder.getNavigationUnitByPathToOccurrence(alternatePath);
    		if (alternateNavUnit != null) {
    			setFilteredStatus(alternateNavUnit,alternatePath,FilteredStatus.NOT_FILTERED, epmCache);
    			epmCache.setFilteredStatus(alternatePath, FilteredStatus.NOT_FILTERED);
    			RuleInfo ruleInfo = null;
    			AlternateRepResultRule rule = epmCache.getRule(alternatePath);
    			// Unique nd id path of the alternate path, used to find its envelope rule
    			String alternatePathString = EPMMarkerUtility.getUniqueNDIDPath(alternatePath);
    			boolean isDefaultRule = false;
    			// Without its own rule, the occurrence is tagged with an inherited rule and
    			// flagged as default.
    			if (rule == null) {

    				WTReference root = alternatePath.getRoot();
    				isDefaultRule = true;

                	// Let's consult its ancestors.
                	EPMPathToOccurrence parentPath = alternatePath;
                	// The walk reads epmCache.getRule, not the allPath2Rule parameter.
                	while (parentPath != null) {
                		parentPath = (EPMPathToOccurrence)parentPath.getSubPathToOccurrence();
                		rule = (EPMResultRule)epmCache.getRule(parentPath);
                		if (rule != null) {
                			break;
                		}
                	}

                	// Let's consult the root.
                	if (rule == null) {

                		if (logger.isDebugEnabled()) {
                    		logger.debug("mark::No parent rule found in cache. Fetching the rule for root node.");
                    	}
                		// Only the top-node key is tried here; unlike getRootResultRule, there is
                		// no fallback to the default key and no exception, so rule can stay null.
                		rule = epmCache.getRule(new RootPathToOccurrence(root, EPMMarkerUtility.ROOTNODEPATH));
                	}
    			}

    			Map id2RuleMap = new HashMap();
    			// Uses the first root assembly in rootAssemblies, which is the only one during
    			// re-filtering.
    			List defIDs = epmCache.getDefinitionRuleIds((WTReference)rootAssemblies.referenceIterator().next());

    			// Let's search for the envelope definition rule pointed by the current path.
    			EPMDefinitionRule envRule = null;
    			EPMDefinitionRule tmpEnvRule = null;
    			Long envRuleID = null;

    			// Each ENABLED_ENVELOPE rule whose scope path equals this occurrence's ND id path
    			// is added to id2RuleMap; if several match, envRule ends up as the last one.
    			for (Iterator iter = defIDs.iterator(); iter.hasNext();) {
    				envRuleID = (Long)iter.next();
    				tmpEnvRule = epmCache.getDefinitionRule(envRuleID);
    				if (tmpEnvRule.getActionType() == EPMRuleActionType.toEPMRuleActionType("ENABLED_ENVELOPE") &&
    						alternatePathString.equals(EPMMarkerUtility.getScopePath(tmpEnvRule.getScope()))) {
    					envRule = tmpEnvRule;
    					id2RuleMap.put(envRuleID, tmpEnvRule);
    				}
    			}

    			// Unlike mark, the map holds only matching envelope rules, not every rule scoped
    			// to this path.
    			ruleInfo = new EPMRuleInfo(rule, envRule, id2RuleMap,isDefaultRule);
    			setTag(alternateNavUnit, alternatePath, pathFinder, ruleInfo);
    		}
    	}
    }

    /**
     * Sets new rule on navigation unit which in turn is added to navigation object(PathToOccurrence) as EPMTag
     */
    private void setTag(NavigationUnit navigationUnit, Object navigationObject, PathFinder pathFinder, RuleInfo ruleInfo) throws WTException {

		// Logs what each handler will receive.
		if (logger.isDebugEnabled()) {
			logger.debug("setTag::unit - " + navigationUnit);
			logger.debug("setTag::object - " + navigationObject);
			logger.debug("setTag::ruleInfo - " + ruleInfo);
		}

	    // Each registered handler gets the same arguments, called in list order.
	    for (TagHandler tagHandler: (List<TagHandler>)(List)registeredTagHandlers)	{
	    	tagHandler.setTag(navigationUnit, navigationObject, pathFinder, ruleInfo);
	    }

	}


    /**
	 * Get the id to definition rule map for current path. This map also include default rule.
	 * First populate ids of the definition rules and then get corresponding rule objects from cache.
	 *
	 * @param assembly
	 * @param scope
	 * @param epmCache
	 * @return
	 */
    private Map<Long, AlternateRepDefinitionRule> getId2DefRuleMap(WTReference assembly, String[] scope, EPMDefinitionRuleMarkerCache epmCache) throws WTException {

    	// For example, assembly "R" with scope {"a","b"} looks up "R|a|b", the same key built for
    	// rules scoped {ROOTNODEPATH,"a","b"}.
    	String path = getScopePathForPath(assembly, scope);
    	List defRuleIDs = defNdPath2defRuleIDs.get(path);
    	Map<Long, AlternateRepDefinitionRule> id2DefRuleMap = null;

    	// No matching rules gives null rather than an empty map, and EPMRuleInfo receives that
    	// null.
    	if (defRuleIDs != null && defRuleIDs.size() > 0) {
    		Map tmpMap = new HashMap();

        	for (Iterator iter = defRuleIDs.iterator(); iter.hasNext();) {
        		Long key = (Long)iter.next();
        		// Duplicate ids in the list collapse into one entry; the HashMap does not keep
        		// list order.
        		tmpMap.put(key, epmCache.getDefinitionRule(key));
        	}

        	// Wrapped as unmodifiable before being handed to EPMRuleInfo and the tag handlers.
        	id2DefRuleMap = Collections.unmodifiableMap(tmpMap);
    	}

    	return id2DefRuleMap;
	}

    private void addResultRuleToDefRule(Collection<AlternateRepResultRule> results,
                                        EPMDefinitionRule currentDefRule,
                                        Map<AlternateRepResultRule, AlternateRepDefinitionRule> resultRule2DefRule) {
            // If two definition rules yield equal result-rule keys, the one processed later
            // replaces the earlier mapping.
            for (AlternateRepResultRule rr : results) {
                resultRule2DefRule.put(rr, currentDefRule);
            }
        }

	/*
	 * This method sets the instruction object passed in re-mark scenario
	 */
	public void setNavigationMarkerInstruction(NavigationMarkerInstruction filterInstruction) {
		// The cast throws ClassCastException for any other instruction type. Any non-null value
		// switches mark into re-filtering mode, and mark never clears it.
		this.filterInstruction = (FilterInstruction)filterInstruction;
	}

	/*
	 * This method updates the EPMDefinitionRuleCache for re-marking.
	 */
	public void updateCacheForReMark(NavigationMarkerCache markerCache)
			throws WTException {

		// Without an instruction there is nothing to apply, and the cache is left untouched.
		if (filterInstruction == null) {
			return;
		}

	   	// Validate the cache
    	if (!(markerCache instanceof EPMDefinitionRuleMarkerCache)) {
			// Same type requirement as in mark.
			throw new WTException("MarkerCache is not a EPMDefinitionRuleMarkerCache. It is "+markerCache.getClass().getName());
		}

    	EPMDefinitionRuleMarkerCache epmCache = (EPMDefinitionRuleMarkerCache)markerCache;

    	if(logger.isDebugEnabled()) {
			logger.debug("updateCacheForReMark:: Cache before update - " + epmCache);
		}

		// Make sure that cache is already initialized
		if(!epmCache.isInitialized()) {
			// Re-marking edits existing cache content, so the cache must have been initialized by
			// an earlier mark call.
			throw new WTException("EPMDefinitionRuleMarkerCache is not initialized");
		}

		// only one assembly is supported: check that cache does not contain more than one assemblies.
		if (epmCache.getAssemblyToDefRule().size() > 1 ) {
			// Matches mark's single-root rule for re-filtering.
			throw new WTException("Cannot proceed as multiple assemblies found in EPMDefinitionRuleMarkerCache.");
		}

		// Fetch the operation type
		RuleOperationType opType = filterInstruction.getOperationType();

		if(logger.isDebugEnabled()) {
			logger.debug("updateCacheForReMark::opType - " + opType);
		}

		// Editing or deleting envelope-related rules is refused. Here every rule in the
		// instruction is cast to EPMDefinitionRule, unlike mark, which skips other kinds.
		if(opType == EDIT_RULE || opType == DELETE_RULE) {
 			Iterator iter = ((List)filterInstruction.getRules()).iterator();
			while(iter.hasNext()) {
				EPMDefinitionRule rule = (EPMDefinitionRule)iter.next();
				// For example, editing a rule whose action is ENABLED_ENVELOPE, or whose action
				// and representation type are both SUBSTITUTE_BY_ENVELOPE, throws.
				if( (rule.getActionType()
						== EPMRuleActionType.toEPMRuleActionType("SUBSTITUTE_BY_ENVELOPE")
					&& rule.getRepresentationType()
						== EPMRepRuleType.toEPMRepRuleType("SUBSTITUTE_BY_ENVELOPE"))
						|| rule.getActionType() == EPMRuleActionType.toEPMRuleActionType("ENABLED_ENVELOPE")) {

					throw new WTException("modfication for definiton rule on path "+
							RuleProcessorUtil.getPathAsString((rule).getScope())+" is not allowed");
				}

			}
		}

		// Each operation maps to one cache update; any other operation type leaves the cache as it
		// is.
		if(NEW_RULE == opType) {

			// Add the new rule to cache.
			epmCache.addDefinitionRules(filterInstruction);

		} else if(INSERT_RULE == opType) {

			// Insertion is kept apart from NEW_RULE and handled by its own cache method.
			epmCache.insertDefinitionRules(filterInstruction);

		} else if(EDIT_RULE == opType) {

			// The edit applies the changed rules in the cache; mark then evaluates them again
			// because their ids are listed in the instruction.
			epmCache.modifyDefinitionRules(filterInstruction);

		} else if(DELETE_RULE == opType) {
			// Delete the rule from cache.
			epmCache.deleteDefinitionRules(filterInstruction);

		} else if (REORDER_RULE == opType) {

			// Reordering changes only rule order, so mark reuses every cached result afterwards.
			epmCache.reorderDefinitionRules(filterInstruction);

		}

		if(logger.isDebugEnabled()) {
			logger.debug("updateCacheForReMark:: Cache after update - " + epmCache);
		}
	}

	/**
	 * Supplies the cache type that mark and updateCacheForReMark insist on.
	 */
	@Override
	public NavigationMarkerCache newMarkerCache() {
		return new EPMDefinitionRuleMarkerCache();
	}

	public String[] getRequiredCollectionModifiers() {
		// The single modifier this marker asks the navigation collection to apply.
		return new String[] {"do_not_auto_configure_result_rules_filter"};
	}

	public boolean requiresExpandAll() {
		// Always true for this marker.
		return true;
	}

	/**
     * {@inheritDoc}
     */
    public void registerNavigationChangeUnitListener(NavigationUnitChangeListener listener) throws WTException {
    	// Only one listener is kept; a second registration replaces the first.
    	this._navUnitChangeListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    public NavigationUnitChangeListener getNavigationUnitChangeListener() {
    	return _navUnitChangeListener;
    }

    /**
     * {@inheritDoc}
     */
    public void navigationUnitChange(Object changedObject, NavigationUnit containingNavUnit)
    	throws WTException {

        if (logger.isDebugEnabled()) {
        	logger.debug("navigationUnitChange:: \nchangedObject = " + changedObject + "\ncontainingNavUnit = " + containingNavUnit);
        }

        // Changes are dropped when no listener is registered.
        if (getNavigationUnitChangeListener() != null) {
        	if (logger.isDebugEnabled()) {
            	logger.debug("navigationUnitChange:: Sending changes to listener.");
            }
        	// The listener receives the same object and unit that were passed in.
        	getNavigationUnitChangeListener().navigationUnitChanged(changedObject, containingNavUnit);
        }
    }


	// An internal implementation of the PathToOccurrence object.
    @SuppressWarnings("serial")
	static  class RootPathToOccurrence implements EPMPathToOccurrence, Evolvable {

    	/**
    	 * A path with no parent that stands for an assembly's root. A null uniqueNDId is the key
    	 * for the default result rule, and ROOTNODEPATH is the key for the top-node rule.
    	 */
    	WTReference root      = null;
    	String   uniqueNDId = null;

		/**
		 * Will be only called by de-serializer
		 */
		public RootPathToOccurrence() {
			// Fields stay null until readExternal fills them.
			super();
		}

		public void readExternal(ObjectInput input) throws IOException,
                                                           ClassNotFoundException {

            // Must read in the same order writeExternal writes: root, then uniqueNDId.
            root = (WTReference) input.readObject();
            uniqueNDId = (String) input.readObject();
        }

		public void writeExternal(ObjectOutput output) throws IOException {
		     // Writes the two fields that equals compares.
		     output.writeObject( root);
             output.writeObject( uniqueNDId);
        }

    	/**
    	 * mark and the helpers build these only as lookup keys for allPath2Rule and the cache,
    	 * with a null id or ROOTNODEPATH.
    	 */
    	RootPathToOccurrence(WTReference assembly, String id) throws WTException {
    		root = assembly;
    		uniqueNDId = id;
    	}

    	@Override
		public WTReference getRoot() throws WTException {
    		// The assembly the key belongs to.
    		return root;
    	}

    	@Override
		public String getUniqueNDId() {
    		// Null for the default-rule key.
    		return uniqueNDId;
    	}

    	@Override
		public String[] getUniqueNDIdSequence() {
    		// Null for the default key, so getScopePathForPath gives the bare assembly key.
    		if (uniqueNDId == null) {
    			return null;
    		}

    		// Any non-null id yields the single sequence {ROOTNODEPATH}, not the id itself.
    		return new String[] {EPMMarkerUtility.ROOTNODEPATH};
    	}

    	@Override
		public long getComponentId() {
    		// Matches the -1 component id given to top-node result rules in mark.
    		return -1L;
    	}

    	@Override
		public long[] getComponentIdSequence() {
    		// Follows the same null rule as getUniqueNDIdSequence.
    		if (uniqueNDId == null) {
    			return null;
    		}

    		// Single entry matching getComponentId.
    		return new long[] {-1};
    	}

    	@Override
		public boolean isSubstitute() {
    		// Root keys are never substitutes.
    		return false;
    	}

    	@Override
		public String getOccID() {
    		// The occurrence id is the ND id itself.
    		return getUniqueNDId();
    	}

    	@Override
		public String[] getOccIDSequence() {
    		// The occurrence id sequence is the ND id sequence.
    		return getUniqueNDIdSequence();
    	}

		public String getPathIDString() {
    		String[] occurrencesIDs = getOccIDSequence();
    		// Null for the default key; otherwise the encoded form of {ROOTNODEPATH}.
    		return (occurrencesIDs == null ? null :EPMPathToOccurrenceIdEncoder.toPathIDString(occurrencesIDs));
    	}

    	@Override
		public long getPathID() {
    		// Always zero.
    		return 0;
    	}

    	@Override
		public PathToOccurrence getSubPathToOccurrence() {
    		// Having no parent makes ancestor walks stop here and treat the key as top-level.
    		return null;
    	}

		/**
		 * No transform.
		 */
		public Matrix4d getTransform() {
    		return null;
    	}

    	@Override
		public boolean equals(Object obj)
        {
            boolean bReturn = false;
            try {

                // Two keys are equal when their roots are equal and their ids are equal or both
                // null; a null root or a WTException from getRoot ends in the catch and returns
                // false.
                if( !(obj==null) && obj instanceof RootPathToOccurrence &&
                        (root.equals(((RootPathToOccurrence)obj).getRoot())) ){

                    String unidnseq = ((RootPathToOccurrence)obj).getUniqueNDId();
                    if(uniqueNDId != null && unidnseq != null)
                        bReturn = uniqueNDId.equals( unidnseq );
                    else if(uniqueNDId == null && unidnseq == null)
                        bReturn = true;
                }
                return bReturn;
            }catch(Exception e)  {
                e.printStackTrace();
                return false;
            }
        }

    	@Override
		public int hashCode()    {
            // The constant hash agrees with equals. All instances share one bucket, so every
            // hashed lookup compares keys with equals.
            int hashCode = 1;
            return hashCode;
        }

		public ClassInfo getClassInfo() throws WTIntrospectionException {
    		// No introspection info.
    		return null;
    	}

    	@Override
		public String getConceptualClassname() {
    		// Reports its own class name.
    		return RootPathToOccurrence.class.getName();
    	}

    	@Override
		public String toString()    {
            // Used in debug output of path-to-rule maps.
            return	"RootPathToOccurrence >> " +
					"root=" + root +
            		", uniqueNDId=" + uniqueNDId;
        }
    }

    /**
     * Applies a status to a path or node in a unit. FILTERED_RETAIN_TRAVERSE puts a
     * QuestionMarkTag on a path, or an EPMUpdatePathTag on a non-path node. Any other status gets
     * an EPMUpdatePathTag when the object is a top-level path or its parent's cached status is not
     * NOT_FILTERED. A non-path object with a status other than FILTERED_RETAIN_TRAVERSE gets no
     * tag.
     */
    private void setFilteredStatus(NavigationUnit nutoadd, Object obj,
    		FilteredStatus filterstatus, EPMDefinitionRuleMarkerCache epmCache) throws WTException {

    	 if (logger.isDebugEnabled()) {
         	logger.debug("setFilteredStatus :: filteredStatus :: "+ filterstatus);
         	logger.debug("setFilteredStatus :: object :: "+ obj);
         	logger.debug("setFilteredStatus :: navigationUnit :: "+ nutoadd);
         }

    	// Tags are added before the status is set.
    	if(filterstatus==FilteredStatus.FILTERED_RETAIN_TRAVERSE) {

    		if(obj instanceof PathToOccurrence) {
    			QuestionMarkTag tag = new QuestionMarkTag();
        		if (logger.isDebugEnabled()) {
                	logger.debug("setFilteredStatus :: Adding QuestionMarktag on "+ obj);
                }
    			// Path objects in the retain-traverse case get only a QuestionMarkTag.
    			nutoadd.addTag(obj, tag);

    		} else {
    			// Non-path objects, such as the assembly end node, get an update tag instead.
    			EPMUpdatePathTag updatePathTag = new EPMUpdatePathTag(epmCache);
    			if (logger.isDebugEnabled()) {
                	logger.debug("setFilteredStatus :: Ading UpdatePathtag on "+ obj);
                }
    			nutoadd.addTag(obj,updatePathTag);
    		}
    	}else {

    		if (obj instanceof PathToOccurrence) {
    			PathToOccurrence pathToOccurrence = (PathToOccurrence) obj;
    			EPMPathToOccurrence subPathToOccurrence = (EPMPathToOccurrence) pathToOccurrence.getSubPathToOccurrence();

    			if (subPathToOccurrence != null) {
        			// A parent with no cached status also counts as not NOT_FILTERED, so the child
        			// still gets the update tag.
        			FilteredStatus FilteredStatus = epmCache.getFilteredStatus(subPathToOccurrence);
        			if(FilteredStatus != FilteredStatus.NOT_FILTERED) {
        				 EPMUpdatePathTag updatePathTag = new EPMUpdatePathTag(epmCache);
        				if (logger.isDebugEnabled()) {
        	            	logger.debug("setFilteredStatus :: Ading UpdatePathtag on "+ obj);
        	            }
        				nutoadd.addTag(obj,updatePathTag);
        			}
        		} else {
        			 // A top-level path always gets an update tag when it is not retain-traverse.
        			 EPMUpdatePathTag updatePathTag = new EPMUpdatePathTag(epmCache);
        			 if (logger.isDebugEnabled()) {
     	            	logger.debug("setFilteredStatus :: Ading UpdatePathtag on "+ obj);
     	             }
        			 nutoadd.addTag(obj,updatePathTag);
        		}
    		}
    	}
    	// The unit's status is only written when it changes; the third argument is passed as null.
    	if(nutoadd.getFilteredStatus(obj)!=filterstatus)
    		nutoadd.setFilteredStatus(obj, filterstatus, null);
    }

    /**
     * This method determines whether child excluded or not by considering the current parent action type.
     */
    private boolean childExcludedByParentRule(EPMResultRule parentRule) {

    	// Returns true for INCLUDE_THIS_ONLY, EXCLUDE, SUBSTITUTE and SUBSTITUTE_BY_ENVELOPE;
    	// INCLUDE and any other action return false, so children keep the parent's status.
    	if (parentRule.getActionType().equals(INCLUDE_THIS_ONLY) ||
    			parentRule.getActionType().equals(EXCLUDE) ||
    			parentRule.getActionType().equals(SUBSTITUTE) ||
    			parentRule.getActionType().equals(SUBSTITUTE_BY_ENVELOPE)) {

    		return true;
    	}
    	return false;
    }


    /**
     * Get ancestor for a substituted path in order to determine actionType of substituted node.
     */
    private EPMResultRule getAncestorRule(EPMPathToOccurrence path, Map<PathToOccurrence, AlternateRepResultRule> allPath2Rule) throws WTException {

		// Finds the rule a substituted path inherits: its parent's rule from allPath2Rule, then
		// the nearest ancestor's, then the root rule. It never returns null; getRootResultRule
		// throws instead.
		EPMResultRule rule = null;
    	// Let's consult its ancestor.
    	EPMPathToOccurrence parentPath = (EPMPathToOccurrence)path.getSubPathToOccurrence();
    	if (logger.isDebugEnabled()) {
    		logger.debug("getAncestorRule:: parentPath - " + parentPath);
    	}

    	// A top-level path goes straight to the root rule.
    	if (parentPath == null) {
    		if (logger.isDebugEnabled()) {
        		logger.debug("getAncestorRule:: parentPath is NULL, so fetch the rule for root node.");
        	}
    		// If parent path is null, then current path is already the root node.
			// hence we need to consult rule associated with root node.
			rule = getRootResultRule(path, allPath2Rule);
    	} else {
    		if (logger.isDebugEnabled()) {
        		logger.debug("getAncestorRule:: parentPath is NOT NULL, so fetch the parent rule.");
        	}
    		rule = (EPMResultRule)allPath2Rule.get(parentPath);
    		if (rule == null) {
    			if (logger.isDebugEnabled()) {
            		logger.debug("getAncestorRule::parentRule is NULL for path: " + parentPath);
            	}

    			// The walk ends when getSubPathToOccurrence returns null, which then falls through
    			// to the root rule.
    			while (parentPath != null) {
	    			parentPath = (EPMPathToOccurrence)parentPath.getSubPathToOccurrence();
	    			rule = (EPMResultRule)allPath2Rule.get(parentPath);
	    			if (rule != null) {
	    				if (logger.isDebugEnabled()) {
                    		logger.debug("getAncestorRule::parentRule found for path - " + parentPath);
                    	}
	    				break;
	    			}
    			}

    			if (rule == null) {
    				if (logger.isDebugEnabled()) {
                		logger.debug("getAncestorRule::No parent rule found. Fetching the rule for root node.");
                	}

    				rule = getRootResultRule(path, allPath2Rule);
    			}
    		}
    	}

    	return rule;
	}

    private EPMResultRule getRootResultRule(EPMPathToOccurrence path, Map<PathToOccurrence, AlternateRepResultRule> allPath2Rule) throws WTException {
    	// Tries the top-node key first, then the default key; for example, an assembly with only a
    	// default rule resolves through the second lookup.
    	EPMResultRule rootRule = (EPMResultRule)allPath2Rule.get(new RootPathToOccurrence(path.getRoot(), EPMMarkerUtility.ROOTNODEPATH));
    	if (rootRule == null) {
    		if (logger.isDebugEnabled()) {
        		logger.debug("filter::Rule for root node not found in cache. Fetching the default rule.");
        	}
    		rootRule = (EPMResultRule)allPath2Rule.get(new RootPathToOccurrence(path.getRoot(), null));
    	}

    	if (rootRule == null) {
    		// Every assembly being marked must have a top-node or default result rule by this
    		// point.
    		throw new WTException("Default rule not created for the assembly - " + path.getRoot());
    	}

    	return rootRule;
	}

	/**
     * Construct string path from definition rule id and corresponding scope array.
     */
    private String getScopePathForDefinitionRule(WTReference assembly, String[] scope) {
		// Builds the key under which a definition rule is listed in defNdPath2defRuleIDs; a null
		// scope gives null.
		StringBuilder path = new StringBuilder();
		if (scope  == null) {
			return null;
		}

		for (String pathSeg : scope) {
			if (path.length() < 1) {
				// ROOTNODEPATH is replaced by the assembly only when it is the first segment. For
				// example, {ROOTNODEPATH,"a","b"} with assembly "R" gives "R|a|b", while {"x","a"}
				// gives "x|a".
				if(pathSeg.equals(EPMMarkerUtility.ROOTNODEPATH)) {
					path.append(assembly.toString());
				} else {
					path.append(pathSeg);
				}
			} else {
				// Later segments are joined with "|" as they are, even if one equals ROOTNODEPATH.
				path.append("|").append(pathSeg);
			}
		}
		return path.toString();
	}

    /**
     * Construct string path from given pathToOccurrence.
     */
    private String getScopePathForPath(WTReference assembly, String[] path2Root) {
		// Always starts with the assembly; a null sequence gives the assembly string alone, and
		// {"a"} gives "R|a".
		StringBuilder path = new StringBuilder(assembly.toString());
		if (path2Root  == null) {
			return path.toString();
		}

		for (String pathSeg : path2Root) {
			// Each segment is prefixed with "|", the same separator getScopePathForDefinitionRule
			// uses.
			path.append("|").append(pathSeg);
		}
		return path.toString();
	}

    /**
     * These three fields are rebuilt at the start of each mark call and read by the helpers during
     * and after it; processSubstituteComponent and getId2DefRuleMap depend on them.
     */
    Map<String, List<Long>> defNdPath2defRuleIDs = null;
    private WTSet rootAssemblies = null;
    Map<AlternateRepResultRule, AlternateRepDefinitionRule> resultRule2DefRule = null;

    
    /**
     * Returns the EPMDocument start node of the navigation unit if the component id of the path
     * is a temporary member link identifier, otherwise null.
     * @param path
     * @param nu
     * @return EPMDocument
     * @throws WTException
	 * 
	 */
	private EPMDocument checkPathForTempID(PathToOccurrence  path, NavigationUnit nu) throws  WTException {
		
		// Returns the unit's start node when the path's component id is a temporary member-link id
		// according to EPMClientAnnotationHelper, and null for a null path, a non-document start
		// node or a permanent id.
		EPMDocument esr = null;
		if(path != null){
			// The path is cast to EPMPathToOccurrence, as for every path this marker handles.
			Integer tempID = EPMMarkerUtility.getComponentID((EPMPathToOccurrence)path);
			Persistable startNode = nu.getStartNode();
			if(startNode instanceof EPMDocument &&
    				EPMClientAnnotationHelper.isEPMMemberLinkIdentifierTemporary(tempID)){
					esr = (EPMDocument)startNode;
					if(logger.isDebugEnabled())logger.debug("Temp ID " + tempID + " found for " + esr);
    		}
    	}
		return esr;
	}
	
	
	/**
	 * Records the start node as annotated assembly if the path has a temporary id, otherwise does nothing.
	 * @param epmCache
	 * @param path
	 * @param nu
	 * @throws WTException
	 */
	
	private void recordAnnotatedAssemblies(EPMDefinitionRuleMarkerCache epmCache, PathToOccurrence path, NavigationUnit nu) throws WTException{
		// Called for every path in mark's first pass, so each path with a temporary id records its
		// start node against that path.
		EPMDocument esr = checkPathForTempID(path, nu);
		if(esr != null)
			epmCache.addAnnotatedAssembly(esr, path);
	}

	/*
	 * This method sets the PathFinder instance.
	 */
	public void setPathFinder(PathFinder pathFinder) {
		// Used by mark's delegates, by processSubstituteComponent, by tag handlers and by
		// getIDSpaceNameSequences, which throws if it is null.
		this.pathFinder = pathFinder;
	}

	/**
	 * Returns the member-link identifier space names from the root down to this path, with null
	 * for the root. For example, a path c under b gives [null, space(b), space(c)]; a
	 * RootPathToOccurrence gives {null}.
	 */
	private String[] getIDSpaceNameSequences(PathToOccurrence path) throws WTException {

		// A null path needs no PathFinder and yields null.
		if (path == null) {
			return null;
    	}

    	// Checked before the root-key case, so root keys also need a PathFinder.
    	if (pathFinder == null) {
    		throw new WTException("PathFinder not set on EPMDefinitionRuleMarkerCache");
    	}

		EPMPathToOccurrence currPath = (EPMPathToOccurrence) path;
    	NavigationUnit nu = null;
    	EPMMemberLink ml = null;

    	// Root keys have no member link, so their single entry is null.
    	if (currPath instanceof RootPathToOccurrence) {
    		return new String[] {null};
    	}

    	Set membLinkSet = null;
    	List memberIDSpaces = new ArrayList();

    	// Walks from the given path up through each ancestor, adding one name per level.
    	while (currPath != null) {
    		// Get the navigation unit which contains the target path.
    		nu = pathFinder.getNavigationUnitByPathToOccurrence(currPath);
    		if (nu != null) {
        		membLinkSet = nu.getParnts(currPath, EPMMemberLink.class, true);
    			// Uses the identifier space of the first member-link parent of the path in its
    			// unit.
    			ml = (EPMMemberLink) membLinkSet.iterator().next();
    			memberIDSpaces.add(ml.getIdentifierSpaceName());
			} else {
				// Every ancestor must be reachable through the PathFinder, or no path info can be
				// built.
				throw new WTException("Navigation unit not found for path: " + currPath);
			}
			currPath = (EPMPathToOccurrence) currPath.getSubPathToOccurrence();
		}

    	// add null for root element, also reverse the list to convert from bottom up to top down order
    	memberIDSpaces.add(null);
        // The walk collected names bottom-up; reversing puts the root's null first, matching the
        // root-first order of the ND id and component id arrays in ResultRulePathInfo.
        Collections.reverse(memberIDSpaces);

        return (String[]) memberIDSpaces.toArray(new String[memberIDSpaces.size()]);
	}

}
