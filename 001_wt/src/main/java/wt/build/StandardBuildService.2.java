package wt.build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.conflict.MessageServerHelper;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectVector;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.FolderHelper;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContained;
import wt.method.MethodContext;
import wt.pom.Transaction;
import wt.services.StandardManager;
import wt.session.SessionServerHelper;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.config.ConfigSpec;

/**
 * Build service that turns build rules into built targets. Rule selection, iteration of targets
 * and the build itself all run inside one transaction per call.
 */
public class StandardBuildService extends StandardManager implements BuildService, Serializable {

	private static final EPMLogger logger = EPMLogger.getLogger(StandardBuildService.class);


	/**
	 * Returns {buildRules (List of BuildRule), targets (the filtered target set), targetsSet
	 * (targets whose local-build validation failed)}. Throws NoRulesToBuildException when no rule
	 * survives filtering.
	 */
	public static Object[] getRulesToBeBuiltForTargets(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, boolean showErrorMsg) throws WTException, NoRulesToBuildException {

		BuildDelegateFactory delegateFactory = new BuildDelegateFactory();

		List buildRules = new ArrayList();
		WTCollection targets = new WTHashSet();
		WTMessage ignoredTargetsMessage = null;
		WTMessage ruleSameSolutionMessage = null;

		// Initialize a collections to hold extra targets for which builds will be executed
		WTHashSet extraTargets = new WTHashSet();
		List buildRulesIgnoredMessages = new ArrayList();

		// Only BuildTarget members of either input are kept, and the hash set drops duplicates.
		// Either input may be null.
		if (alwaysBuildObjs != null) {
			targets.connectAll(alwaysBuildObjs.subCollection(BuildTarget.class, true));
		}
		if (buildIfNotAlreadyBuiltObjs != null) {
			targets.connectAll(buildIfNotAlreadyBuiltObjs.subCollection(BuildTarget.class, true));
		}

		if (logger.isDebugEnabled()) {
			logger.debug("targets = " + targets);
		}

		Map delegateMap = delegateFactory.getBuildTargetDelegateMap((BuildTarget[])targets.toArray(new BuildTarget[0]));

		for (Iterator mapIterator = delegateMap.entrySet().iterator(); mapIterator.hasNext();) {
			Map.Entry entry = (Map.Entry)mapIterator.next();
			BuildTargetDelegate delegate = (BuildTargetDelegate)entry.getKey();
			Object[] delegateTargets = (Object[])entry.getValue();
			// Targets that a delegate filters out are dropped before the MODIFY access check, so
			// they are never checked or validated.
			targets.removeAll(delegate.filterBuildTargets(new WTHashSet(Arrays.asList(delegateTargets))));
		}
		if (logger.isDebugEnabled()) {
			logger.debug("targets = " + targets);
		}

		AccessControlHelper.manager.checkAccess(targets, AccessPermission.MODIFY);
		Iterator targetIterator = targets.persistableIterator();

		while(targetIterator.hasNext()) {
			BuildTarget target = (BuildTarget)targetIterator.next();
			ValidateTargetForBuildDelegate[] buildDelegate = delegateFactory.getValidateTargetForBuildDelegates(target);
			for (int i = 0; i < buildDelegate.length; i++) {
				buildDelegate[i].validateTargetForBuild(target);
			}
		}

		WTHashSet targetsHavingRules = new WTHashSet();
		WTCollection delegateRules = new WTHashSet();
		// The delegate map is rebuilt because the target set changed after filtering.
		delegateMap = delegateFactory.getBuildTargetDelegateMap((BuildTarget[])targets.toArray(new BuildTarget[0]));
		for (Iterator mapIterator = delegateMap.entrySet().iterator(); mapIterator.hasNext();) {
			Map.Entry entry = (Map.Entry)mapIterator.next();
			BuildTargetDelegate delegate = (BuildTargetDelegate)entry.getKey();
			Object[] delegateTargets = (Object[])entry.getValue();
			WTHashSet alwaysBuildDelegateTargets = new WTHashSet();
			WTHashSet buildIfNotAlreadyBuiltDelegateTargets = new WTHashSet();
			for (int i = 0; i < delegateTargets.length; i++) {
				BuildTarget target = (BuildTarget)delegateTargets[i];
				// A target present in both inputs is treated as always-build, because of the
				// else-if.
				if (alwaysBuildObjs != null && alwaysBuildObjs.contains(target)) {
					alwaysBuildDelegateTargets.add(target);
				} else if (buildIfNotAlreadyBuiltObjs != null && buildIfNotAlreadyBuiltObjs.contains(target)) {
					buildIfNotAlreadyBuiltDelegateTargets.add(target);
				}
			}
			delegateRules.addAll(delegate.getRulesToBeBuildForTargets(alwaysBuildDelegateTargets, buildIfNotAlreadyBuiltDelegateTargets, true, extraTargets, buildRulesIgnoredMessages));
		}

		for (Iterator rulesIterator = delegateRules.persistableIterator(); rulesIterator.hasNext(); ) {
			BuildRule rule = (BuildRule)rulesIterator.next();
			targetsHavingRules.add(rule.getBuildTarget());
		}

		// Extra targets reported by delegates count as having rules, so they are left out of the
		// "targets without rules" message.
		targetsHavingRules.addAll(extraTargets);
		WTHashSet targetInOtherSolution = new WTHashSet();

		WTHashSet eligibleSources = new WTHashSet();

		for (Iterator rulesIterator = delegateRules.persistableIterator(); rulesIterator.hasNext(); ) {
			BuildRule buildRule = (BuildRule)rulesIterator.next();
			BuildSource source = buildRule.getBuildSource();
			BuildTarget target = buildRule.getBuildTarget();
			// A rule whose source and target are both contained but in different solutions does
			// not add its source here. Its target is only reported. The same source can still
			// become eligible through another rule.
			if (source instanceof WTContained
					&& target instanceof WTContained
					&& !EPMContainerHelper.isSameSolution(((WTContained)source).getContainerReference(), ((WTContained)target).getContainerReference())) {
				targetInOtherSolution.add(target);
			}else if (!eligibleSources.contains(source)) {
				eligibleSources.add(source);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("sources = " + eligibleSources);
		}

		if (!targetInOtherSolution.isEmpty()) {
			Object[] errArgs = {new LocalizableMessageCollection(Arrays.asList(IdentityFactory.getDisplayIdentifiers(targetInOtherSolution)))};
			ruleSameSolutionMessage = new WTMessage("wt.build.buildResource", "58", errArgs);
		}

		ObjectVector buildSourceVector = new ObjectVector();
		for (Iterator sourceIterator = eligibleSources.persistableIterator(); sourceIterator.hasNext(); ) {
			BuildSource pSource = (BuildSource)sourceIterator.next();
			PareSourceDelegate[] pareSourceDelegates = delegateFactory.getPareSourceDelegates(pSource);
			boolean buildReferencedSource = false;
			// A source is kept if any pare delegate keeps it. A source with no pare delegates is
			// always dropped.
			for (int i = 0; i < pareSourceDelegates.length; i++) {
				// Each delegate gets its own QueryResult built over all eligible sources.
				QueryResult qResult = new QueryResult(new ObjectVector(new Vector(eligibleSources)));
				if (pareSourceDelegates[i].keepSource(pSource, qResult)) {
					buildReferencedSource = true;
				}
			}
			if (buildReferencedSource) {
				buildSourceVector.addElement(pSource);
			}
		}
		WTHashSet sourceSet = new WTHashSet(buildSourceVector.getVector());

		if (logger.isDebugEnabled()) {
			logger.debug("sources = " + sourceSet);
		}

		// Filter the source collection if the source object is not ready to build
		WTCollection filterSourcesColl = new WTHashSet();
		delegateMap = delegateFactory.getBuildSourceDelegateMap((BuildSource[])sourceSet.toArray(new BuildSource[0]));
		for (Iterator mapIterator = delegateMap.entrySet().iterator(); mapIterator.hasNext();) {
			Map.Entry entry = (Map.Entry)mapIterator.next();
			BuildSourceDelegate delegate = (BuildSourceDelegate)entry.getKey();
			Object[] delegateSourceObjects = (Object[])entry.getValue();
			filterSourcesColl.addAll(delegate.filterBuildSources(new WTHashSet(Arrays.asList(delegateSourceObjects))));
		}
		// Sources that are not ready to build are removed. The targets that depended on them are
		// collected into message 45, which is shown to the user only when showErrorMsg is true.
		if (!filterSourcesColl.isEmpty()) {
			sourceSet.removeAll(filterSourcesColl);
			// Create a WTMessage with list of all the targets which are not built because the associated sources are not ready to build
			WTHashSet ignoredTargets = new WTHashSet();
			for (Iterator rulesIterator = delegateRules.persistableIterator(); rulesIterator.hasNext(); ) {
				BuildRule rule = (BuildRule)rulesIterator.next();
				if (filterSourcesColl.contains(rule.getBuildSource())) {
					ignoredTargets.add(rule.getBuildTarget());
				}
			}
			Object[] errArgs = {new LocalizableMessageCollection(Arrays.asList(IdentityFactory.getDisplayIdentifiers(ignoredTargets)))};
			ignoredTargetsMessage = new WTMessage("wt.build.buildResource", "45", errArgs);
			if (showErrorMsg) {
				MessageServerHelper.addInfoMessage(ignoredTargetsMessage, null);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("ignoring target to be built from unverified sources = " + ignoredTargets);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("sources = " + sourceSet);
		}
		// Rules are grouped per target delegate and filtered against the remaining sources. Only
		// rules the delegate returns are built.
		delegateMap = delegateFactory.getBuildTargetDelegateMap((BuildTarget[])targets.toArray(new BuildTarget[0]));
		for (Iterator mapIterator = delegateMap.entrySet().iterator(); mapIterator.hasNext();) {
			Map.Entry entry = (Map.Entry)mapIterator.next();
			BuildTargetDelegate delegate = (BuildTargetDelegate)entry.getKey();
			Object[] delegateTargets = (Object[])entry.getValue();
			WTCollection targetRules = new WTHashSet();
			if (delegateTargets != null) {
				WTHashSet delegateTargetSet = new WTHashSet();
				delegateTargetSet.addAll(Arrays.asList(delegateTargets));
				for (Iterator rulesIterator = delegateRules.persistableIterator(); rulesIterator.hasNext(); ) {
					BuildRule rule = (BuildRule)rulesIterator.next();
					if (delegateTargetSet.contains(rule.getBuildTarget())) {
						targetRules.add(rule);
					}
				}
			}
			if (!targetRules.isEmpty()) {
				for (Iterator i = delegate.filterBuildRules(targetRules, sourceSet).persistableIterator(); i.hasNext();) {
					buildRules.add(i.next());
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("rules = " + buildRules);
		}
		// With no rules left, every collected message goes into the exception. The cross-solution
		// and delegate-ignored messages are reported only in this case. If there are no messages,
		// null is passed.
		if (buildRules.size() < 1) {
			List targetsWithoutRules = new ArrayList();
			for (Iterator targetsIterator = targets.persistableIterator(); targetsIterator.hasNext(); ) {
				BuildTarget target = (BuildTarget)targetsIterator.next();
				if (!targetsHavingRules.contains(target)) {
					targetsWithoutRules.add(IdentityFactory.getDisplayIdentity(target));
				}
			}
			WTMessage targetsWithoutRulesWTMessage = null;
			if (!targetsWithoutRules.isEmpty()) {
				Object[] errArgs = {new LocalizableMessageCollection(targetsWithoutRules)};
				targetsWithoutRulesWTMessage = new WTMessage("wt.build.buildResource", "59", errArgs);
			}
			List buildMessages = new ArrayList();
			if (targetsWithoutRulesWTMessage != null) {
				buildMessages.add(targetsWithoutRulesWTMessage);
			}
			if (ignoredTargetsMessage != null) {
				buildMessages.add(ignoredTargetsMessage);
			}
			if (ruleSameSolutionMessage != null) {
				buildMessages.add(ruleSameSolutionMessage);
			}
			if (!buildRulesIgnoredMessages.isEmpty()) {
				buildMessages.addAll(buildRulesIgnoredMessages);
			}
			Object[] nestedLevelobjs = buildMessages.isEmpty() ? null : buildMessages.toArray(new Object[0]);
			throw new NoRulesToBuildException(nestedLevelobjs);
		}

		WTHashSet rCollSources = new WTHashSet();
		for (Iterator i = buildRules.iterator(); i.hasNext(); ) {
			BuildRule rule = (BuildRule)i.next();
			rCollSources.add(rule.getBuildSource());
		}
		// READ is required on every source and every rule. Both failures throw the same message 7.
		if (!AccessControlHelper.manager.hasAccess(rCollSources, AccessPermission.READ)) {
			throw new WTException("wt.build.buildResource", "7", null);
		}
		if (!AccessControlHelper.manager.hasAccess(buildRules, AccessPermission.READ)) {
			throw new WTException("wt.build.buildResource", "7", null);
		}

		// localBuildRequiredForTarget - The set of BuildTargets that support local build
		// targetsSet - The set of BuildTargets whose delegates don't support local build
		WTSet localBuildRequiredForTarget = new WTHashSet();
		WTSet targetsSet = new WTHashSet();

		// Each distinct target is evaluated once, at its first rule. The inner loop gathers the
		// sources of all later rules with an equivalent target.
		for(int i = 0; i < buildRules.size(); i++) {
			BuildRule rule = (BuildRule)buildRules.get(i);
			BuildTarget target = rule.getBuildTarget();
			if (targetsSet.contains(target) || localBuildRequiredForTarget.contains(target)) {
				continue;
			}
			ArrayList sources = new ArrayList();
			sources.add(rule.getBuildSource());
			for(int j = i + 1; j < buildRules.size(); j++) {
				BuildRule nextRule = (BuildRule)buildRules.get(j);
				if(PersistenceHelper.isEquivalent(target, nextRule.getBuildTarget())) {
					sources.add(nextRule.getBuildSource());
				}
			}
			boolean localBuildRequired = false;

			for(int k = 0; k < sources.size(); k++) {
				BuildSource source = (BuildSource)sources.get(k);
				ValidateSourceForBuildDelegate[] delegates = delegateFactory.getValidateSourceForBuildDelegates(source);
				for (int l = 0; l < delegates.length ; l++) {
					delegates[l].validateSourceForBuild(source);
				}

				SourceRequiresLocalBuildDelegate[] localDelegates = delegateFactory.getSourceRequiresLocalBuildDelegates(source);
				for (int m = 0; m < localDelegates.length; m++) {
					// The short-circuit stops calling further local-build delegates once one
					// source requires it.
					localBuildRequired = localBuildRequired || localDelegates[m].localBuildRequired(source);
				}
			}

			//Check here whether target support local build
			boolean targetSupportsLocalBuild = true;
			// A target that fails local-build validation is an error only if some source requires
			// a local build. Otherwise it goes to targetsSet and gets a new iteration in
			// buildTarget.
			try {
				TargetSupportsLocalBuildDelegate[] targetDelegates = delegateFactory.getTargetSupportsLocalBuildDelegates(target);
				for (int n = 0; n < targetDelegates.length ; n++) {
					targetDelegates[n].validateTargetForLocalBuild(target);
				}
			}
			catch (WTException e) {
				if (localBuildRequired) {
					throw e;
				}
				targetSupportsLocalBuild = false;
			}
			if (targetSupportsLocalBuild) {
				localBuildRequiredForTarget.add(target);
			}
			else {
				targetsSet.add(target);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("localBuildRequiredForTarget = " + localBuildRequiredForTarget);
			logger.debug("targetsSet = " + targetsSet);
		}
		Object[] resultsArray = {buildRules, targets, targetsSet};
		return resultsArray;
	}

	@Override
	public WTValuedMap buildTarget(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, ConfigSpec configSpec) throws WTException, NoRulesToBuildException {
		return buildTarget(alwaysBuildObjs, buildIfNotAlreadyBuiltObjs, null, configSpec);
	}

	@Override
	public WTValuedMap buildTarget(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, BuildResolverDelegate[] buildResolverDelegate, ConfigSpec configSpec) throws WTException, NoRulesToBuildException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering buildTarget with alwaysBuild = " + alwaysBuildObjs + " buildIfNotAlreadyBuilt = " + buildIfNotAlreadyBuiltObjs + "buildResolverDelegate = "+Arrays.toString(buildResolverDelegate)+" configSpec = " + configSpec);
		}

		List buildRules = null;
		// txn is set to null after commit, so the finally block rolls back only when an exception
		// escapes.
		Transaction txn = null;
		WTValuedMap returnMap = null;

		try {
			WTKeyedHashMap additionalAttribute = new WTKeyedHashMap();
			// Access checks and validation run before the transaction starts, so a
			// NoRulesToBuildException needs no rollback.
			Object[] returnObjs = getRulesToBeBuiltForTargets(alwaysBuildObjs, buildIfNotAlreadyBuiltObjs, true);
			buildRules = (List)returnObjs[0];
			WTCollection targets = (WTCollection)returnObjs[1];
			WTSet targetsSet = (WTSet)returnObjs[2];

			returnMap = new WTValuedHashMap(targets.size(), targets.getKeyMask(), 1);

			// TRANSACTION BEGINS
			txn = new Transaction();
			txn.start();

			// The pre-build event fires inside the transaction, so a failure from a listener rolls
			// back everything.
			dispatchPreBuildServiceEvent(buildRules, configSpec);

			if (targetsSet.size() > 0) {
				try {
					if (logger.isDebugEnabled()) {
						logger.debug("iterating targets = " + targetsSet);
					}

					// Only targets that failed local-build validation are iterated and superseded
					// here. Other targets keep their current iteration.
					WTValuedMap iteratorMap = VersionControlHelper.service.newIterations(targetsSet);
					WTValuedMap folderedToFolderMap = FolderHelper.service.getFolderedToFolderMap(targetsSet);
					// assign the folders of the new iterations before superseding
					if (folderedToFolderMap.size() > 0) {
						Iterator it = iteratorMap.entrySet().iterator();
						WTValuedMap setFolderMap = new WTValuedHashMap();
						while (it.hasNext()) {
							Map.Entry entry = (Map.Entry)it.next();
							Iterated source = (Iterated)((WTValuedMap.WTValuedEntry)entry).getKeyAsPersistable();
							Iterated target = (Iterated)((WTValuedMap.WTValuedEntry)entry).getValueAsPersistable();
							Object folderObj = folderedToFolderMap.get(source);
							if (folderObj != null) {
								setFolderMap.put(target, folderObj);
							}
						}
						FolderHelper.service.assignLocations(setFolderMap);
					}

					WTValuedMap resultMap = null;
					try {
						// The key is visible only during supersede and is removed in finally, so
						// it does not leak into later calls in the same method context.
						MethodContext.getContext().put("BuildableObjectKey", "BuildableObjectKey");
						resultMap = VersionControlHelper.service.supersede(iteratorMap);
					} finally {
						MethodContext.getContext().remove("BuildableObjectKey");
					}

					WTKeyedHashMap additionalAttributes = new WTKeyedHashMap();
					WTSet targetsSet1 = new WTHashSet();
					Iterator rMapIterator = resultMap.entrySet().iterator();
					while (rMapIterator.hasNext()) {
						Map.Entry entry = (Map.Entry)rMapIterator.next();
						Iterated source = (Iterated)((WTValuedMap.WTValuedEntry)entry).getKeyAsPersistable();
						Iterated target = (Iterated)((WTValuedMap.WTValuedEntry)entry).getValueAsPersistable();
						// Each new iteration is stored with the create stamp of the iteration it
						// supersedes.
						additionalAttributes.put(target, PersistenceHelper.getCreateStamp(source));
						targetsSet1.add(target);
					}

					// Access enforcement is turned off only around the store. The previous setting
					// is restored in finally even if store throws.
					boolean oldValue = SessionServerHelper.manager.setAccessEnforced(false);
					try {
						MethodContext.getContext().put("BuildableObjectKey", "BuildableObjectKey");
						PersistenceServerHelper.store(targetsSet1, additionalAttributes, null);
					} finally {
						MethodContext.getContext().remove("BuildableObjectKey");
						SessionServerHelper.manager.setAccessEnforced(oldValue);
					}
					if (logger.isDebugEnabled()) {
						logger.debug("targetsSet = " + targetsSet1);
					}

					//here we are updating all the rules with the the newly created iteration
					for (int i = 0; i < buildRules.size(); i++) {
						BuildRule rule = (BuildRule)buildRules.get(i);
						Object target = resultMap.getPersistable(rule.getBuildTarget());
						if (target != null) {
							rule.setBuildTarget((BuildTarget)target);
						}
					}
				} catch (WTPropertyVetoException pVException) {
					throw new WTException(pVException);
				}
			}

			// build the targets from the rules
			WTCollection targetCollect = build(new WTHashSet(buildRules), buildResolverDelegate, configSpec, additionalAttribute);
			if (logger.isDebugEnabled()) {
				logger.debug("resultTargets = " + targetCollect);
			}
			HashMap tempMapIterated = new HashMap();
			HashMap tempMapNonIterated = new HashMap();
			Iterator tempTargetsIterator = targetCollect.persistableIterator();
			while (tempTargetsIterator.hasNext()) {
				Object tempObject = (Object)tempTargetsIterator.next();
				// Built results are indexed by branch identifier for iterated objects, so each
				// original target finds its newer iteration. Other objects are indexed by object
				// id. A later result with the same key replaces an earlier one.
				if (tempObject instanceof Iterated) {
					tempMapIterated.put(VersionControlHelper.getBranchIdentifier((Iterated)tempObject), tempObject);
				} else {
					tempMapNonIterated.put(PersistenceHelper.getObjectIdentifier((BuildTarget)tempObject).getId(), tempObject);
				}
			}

			if (logger.isDebugEnabled()) {
				logger.debug("iteratedObjHash = " + tempMapIterated);
				logger.debug("nonIteratedObjHash = " + tempMapNonIterated);
			}
			Iterator returnIterator = targets.persistableIterator();
			while (returnIterator.hasNext()) {
				Object value = returnIterator.next();
				Object tempObject = null;
				if (value instanceof Iterated) {
					tempObject = tempMapIterated.get(VersionControlHelper.getBranchIdentifier((Iterated)value));
				} else {
					tempObject = tempMapNonIterated.get(PersistenceHelper.getObjectIdentifier((BuildTarget)value).getId());
				}
				// A target with no built counterpart maps to itself, so every filtered target
				// appears as a key.
				if (tempObject == null) { //a target object was not iterated
					returnMap.put(value, value);
				} else {
					returnMap.put(value, tempObject);
				}
			}

			// connect targets to their masters
			WTHashSet connectSet = new WTHashSet();
			// Masters are connected and the post-build event is dispatched before commit. A
			// failure in either rolls back the whole build.
			connectSet.connectAll(returnMap.wtValues(), true);
			buildTargetMasters(connectSet);
			dispatchPostBuildServiceEvent(returnMap.wtValues(), configSpec, additionalAttribute);

			// COMMIT TRANSACTION
			txn.commit();
			txn = null;
		} finally {
			if (txn != null){
				txn.rollback();
			}
		}

		if (logger.isTraceEnabled()) {
			logger.trace("leaving buildTarget with result = " + returnMap);
		}
		return returnMap;
	}

	@Override
	public QueryResult buildTargetsForSource(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, ConfigSpec configSpec) throws WTException, NoRulesToBuildException {
		return buildTargetsForSource(alwaysBuildObjs, buildIfNotAlreadyBuiltObjs, null, configSpec);
	}

	@Override
	public QueryResult buildTargetsForSource(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, BuildResolverDelegate[] buildResolverDelegate, ConfigSpec configSpec) throws WTException, NoRulesToBuildException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering buildTargetsForSource with alwaysBuildObjs = " + alwaysBuildObjs + " buildIfNotAlreadyBuiltObjs = " + buildIfNotAlreadyBuiltObjs + " buildResolverDelegate = "+Arrays.toString(buildResolverDelegate)+" and configSpec = " + configSpec);
		}
		// coll[0] holds the always-build targets and coll[1] the build-if-not-already-built
		// targets derived from the given sources.
		WTCollection coll[] = getTargetsToBuildForSources(alwaysBuildObjs, buildIfNotAlreadyBuiltObjs, true);
		WTCollection alwaysBuild = coll[0];
		WTCollection buildIfNotAlreadyBuilt = coll[1];
		QueryResult qResult = new QueryResult();
		// When no targets are found, an empty QueryResult is returned without calling buildTarget,
		// so no NoRulesToBuildException is raised.
		if (!alwaysBuild.isEmpty() || !buildIfNotAlreadyBuilt.isEmpty()) {
			WTValuedMap returnMap = null;
			returnMap = buildTarget(alwaysBuild, buildIfNotAlreadyBuilt, buildResolverDelegate, configSpec);
			qResult = EPMHelper.toQueryResult(returnMap.wtValues());
		}
		if (logger.isTraceEnabled()) {
			logger.trace("leaving buildTargetsForSource with result = " + new WTHashSet(qResult));
		}
		return qResult;
	}
}
