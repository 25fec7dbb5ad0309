package wt.build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.conflict.MessageServerHelper;
import wt.enterprise.Master;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.iba.value.IBAHolder;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContained;
import wt.introspection.ClassInfo;
import wt.method.MethodContext;
import wt.pds.DatabaseInfoUtilities;
import wt.pom.Transaction;
import wt.services.StandardManager;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.Versioned;
import wt.vc.config.ConfigSpec;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * A StandardBuildService has methods to trigger the build process
 * for build sources by transferring the build sources to build targets
 * according to the build rule for each requested build source.
 */
public class StandardBuildService extends StandardManager implements BuildService, Serializable {

    private static final EPMLogger logger = EPMLogger.getLogger(StandardBuildService.class);

    /**
     * Splits the requested sources and targets into targets that are always rebuilt and targets
     * rebuilt only if not already built, after delegate filtering, rule lookup, solution checks,
     * paring and access checks. Throws NoRulesToBuildException when nothing is left to build.
     */
    private static WTCollection[] getTargetsToBuildForSources (WTCollection sources,
            WTCollection otherSources, boolean sendInfoMessages) throws WTException {

        BuildDelegateFactory bdf = new BuildDelegateFactory();

        WTHashSet finalBuildTargets = new WTHashSet();

        if (sources != null && ! sources.isEmpty()) {
            // Targets passed directly among the sources skip rule lookup. They start out as
            // always-build targets.
            finalBuildTargets.addAll(sources.subCollection(BuildTarget.class,true));
        }

        WTHashSet buildTargetsIfNotAlreadyBuildSet = new WTHashSet();

        if (otherSources != null && ! otherSources.isEmpty()) {
            buildTargetsIfNotAlreadyBuildSet.addAll(otherSources.subCollection(BuildTarget.class,true));
        }

        if (! finalBuildTargets.isEmpty() || ! buildTargetsIfNotAlreadyBuildSet.isEmpty()) {

            WTHashSet allBuildTargetsSet = new WTHashSet();
            allBuildTargetsSet.connectAll(finalBuildTargets);
            allBuildTargetsSet.connectAll(buildTargetsIfNotAlreadyBuildSet);

            Map m = bdf.getBuildTargetDelegateMap((BuildTarget[])
                allBuildTargetsSet.toArray(new BuildTarget[0]));

            Set s = m.entrySet();
            Iterator iterator = s.iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                BuildTargetDelegate delegate = (BuildTargetDelegate) entry.getKey();
                Object[] a = (Object[]) entry.getValue();
                WTSet v =  new WTHashSet(Arrays.asList(a));
                WTCollection w = delegate.filterBuildTargets(v);
                // A target a delegate filters out is dropped from both the always-build and the
                // if-not-built sets.
                finalBuildTargets.removeAll(w);
                buildTargetsIfNotAlreadyBuildSet.removeAll(w);
            }
        }

        ArrayList skippedPTCRs = new ArrayList();

        WTMessage msg2 = null;

        WTMessage msg3 = null;

        WTCollection filteredRules = new WTHashSet();

        WTCollection ignoredSourcesFromDelegate = new WTHashSet();

        WTHashSet finalSources = new WTHashSet();

        if (sources!=null) {
            finalSources.addAll(sources.subCollection(BuildSource.class,true));
        }

        WTHashSet sourcesIfNotAlreadyBuiltSet = new WTHashSet();

        if (otherSources!=null) {
            sourcesIfNotAlreadyBuiltSet.addAll(otherSources.subCollection(BuildSource.class,true));
        }

        if (! finalSources.isEmpty() || ! sourcesIfNotAlreadyBuiltSet.isEmpty()) {

            WTHashSet allSources = new WTHashSet();
            allSources.addAll(finalSources);
            allSources.addAll(sourcesIfNotAlreadyBuiltSet);

            Map m = bdf.getBuildSourceDelegateMap((BuildSource[]) allSources.toArray(new BuildSource[0]));

            Set s = m.entrySet();
            Iterator iterator = s.iterator();

            // step 1) collect the sources the installed build delegates reject
            //
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                BuildSourceDelegate delegate = (BuildSourceDelegate) entry.getKey();
                Object[] a = (Object[]) entry.getValue();
                WTSet v =  new WTHashSet(Arrays.asList(a));
                WTCollection w = delegate.filterBuildSources(v);
                // Rejections from all delegates are gathered first, so both source sets are
                // reduced once and one message lists every rejected source.
                ignoredSourcesFromDelegate.addAll(w);
            }

            if (! ignoredSourcesFromDelegate.isEmpty()) {
                // reduce the existing source collections by the ones the BuildDelegate have rejected
                sourcesIfNotAlreadyBuiltSet.removeAll(ignoredSourcesFromDelegate);
                finalSources.removeAll(ignoredSourcesFromDelegate);

                Object[] o = {new LocalizableMessageCollection(Arrays.asList(
                                IdentityFactory.getDisplayIdentifiers(ignoredSourcesFromDelegate)))};

                msg3 = new WTMessage("wt.build.buildResource",
                                "44", o);

                if (sendInfoMessages) {
                    MessageServerHelper.addInfoMessage(msg3, null);
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("ignoring unverified sources = " + ignoredSourcesFromDelegate);
                }
            }
        }

        // step 2) get build rules from all user supplied sources
        //
        WTHashSet sourcesWithoutRules = new WTHashSet();

        // The delegate map is built again from the reduced sets, so rejected sources never reach
        // getRulesToBeBuildForSources.
        if (! finalSources.isEmpty() || ! sourcesIfNotAlreadyBuiltSet.isEmpty()) {

            WTHashSet allSourcesSet = new WTHashSet();
            allSourcesSet.addAll(finalSources);
            allSourcesSet.addAll(sourcesIfNotAlreadyBuiltSet);

            Map m = bdf.getBuildSourceDelegateMap((BuildSource[]) allSourcesSet.toArray(new BuildSource[0]));

            Set s = m.entrySet();
            Iterator iterator = s.iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                BuildSourceDelegate delegate = (BuildSourceDelegate) entry.getKey();
                Object[] a = (Object[]) entry.getValue();

                WTHashSet alwaysBuildSources = new WTHashSet();
                WTHashSet buildIfNotBuiltSources = new WTHashSet();

                for (int i=0;i<a.length;i++) {
                    BuildSource src = (BuildSource) a[i];

                    // A source passed in both collections counts as always-build, because
                    // finalSources is checked first.
                    if (finalSources.contains(src)) {
                        alwaysBuildSources.add(src);
                    } else if ( sourcesIfNotAlreadyBuiltSet.contains(src)) {
                        buildIfNotBuiltSources.add(src);
                    }
                }

                // sourcesWithoutRules and skippedPTCRs are read again in step 6, so whatever the
                // delegate adds to them ends up in the no-rules exception.
                WTCollection ptcrs =
                        delegate.getRulesToBeBuildForSources(alwaysBuildSources, buildIfNotBuiltSources, true, sourcesWithoutRules, skippedPTCRs);

                filteredRules.addAll(ptcrs);
            }
        }

        WTHashSet buildTargetsToBuild = new WTHashSet();

        // step 3) Test whether local BuildSources should trigger a local build
        //         and validate sources
        HashMap buildLocallyMap = new HashMap(filteredRules.size());

        // step 3.1) get the build sources from the rules
        WTHashSet sourceSet = new WTHashSet();

        for (Iterator i = filteredRules.persistableIterator(); i.hasNext();) {
             sourceSet.add(((BuildRule) i.next()).getBuildSource());
        }

        if (logger.isDebugEnabled()) {
            logger.debug("filteredSources = " + sourceSet);
        }

        // step 3.2) call SourceDelegates
        for (Iterator i=sourceSet.persistableIterator(); i.hasNext();) {

            BuildSource source = (BuildSource) i.next();

            //EXTENSION POINT: VALIDATE SOURCES: validateSourceForBuild
            ValidateSourceForBuildDelegate[] delegates =
                    bdf.getValidateSourceForBuildDelegates(source);

            for (int k = 0; k < delegates.length; k++) {
                delegates[k].validateSourceForBuild(source);
            }

            // ask all registered delegates if they require
            // a local build for this source
            SourceRequiresLocalBuildDelegate[] sourceRequiresLocalBuildDelegates =
                bdf.getSourceRequiresLocalBuildDelegates (source);

            boolean buildSourceNeedsLocalBuild = false;
            for (int dcount = 0; dcount < sourceRequiresLocalBuildDelegates.length; dcount++) {
                // The short-circuit OR stops asking further delegates once one has answered true.
                buildSourceNeedsLocalBuild = buildSourceNeedsLocalBuild ||
                sourceRequiresLocalBuildDelegates[dcount].localBuildRequired(source);
            }

            // Keyed by the numeric object id. Steps 5 and 9 look the flags up by the same key.
            buildLocallyMap.put( PersistenceHelper.getObjectIdentifier(source).getId(), Boolean.valueOf(buildSourceNeedsLocalBuild) );
        }

        if (logger.isDebugEnabled()) {
            logger.debug("buildLocally = " + buildLocallyMap);
        }

        // step 4) Create simplified rule map to compute buildTargets latter
        //         and notify about sources that are no longer part their
        //         source's solution
        // compute targetSourceMap
        WTHashSet outOfSolutionBuildSourcesSet = new WTHashSet();

        WTKeyedHashMap targetSourceMap = new WTKeyedHashMap();
        for (Iterator i = filteredRules.persistableIterator(); i.hasNext();) {

            BuildRule rule2 = (BuildRule) i.next();

            BuildSource buildSource = rule2.getBuildSource();

            BuildTarget buildTarget = rule2.getBuildTarget();

            // A rule is dropped only when both ends are contained and lie in different solutions.
            // Pairs where either end is not contained are kept and built.
            if (
                  ( (buildSource instanceof WTContained) && (buildTarget instanceof WTContained) ) &&
                  ( ! EPMContainerHelper.isSameSolution(((WTContained) buildSource).getContainerReference(), ((WTContained) buildTarget).getContainerReference())) ) {
                    outOfSolutionBuildSourcesSet.add(buildSource);

            } else {
                  WTCollection buildSourceSet = (WTCollection) targetSourceMap.get(buildTarget);
                  if (buildSourceSet==null) {
                      buildSourceSet = new WTHashSet();
                      targetSourceMap.put(buildTarget, buildSourceSet);
                      // A target is added to buildTargetsToBuild only when it is first seen, so a
                      // target with several sources is built once.
                      buildTargetsToBuild.add(buildTarget);
                  }
                  buildSourceSet.add(buildSource);
            }
        }

        if (!outOfSolutionBuildSourcesSet.isEmpty()) {
            Object[] o = {new LocalizableMessageCollection(Arrays.asList(
                IdentityFactory.getDisplayIdentifiers(outOfSolutionBuildSourcesSet)))};

            msg2 = new WTMessage("wt.build.buildResource",
                "58", o);
        }

        // step 5) fix "build local" boolean for target if one source
        //         has it set to true
        for (Iterator i=buildTargetsToBuild.persistableIterator(BuildTarget.class, true); i.hasNext();) {

            BuildTarget target = (BuildTarget) i.next();

            boolean targetSupportsLocalBuild = false;
            for (Iterator j = ((WTCollection) targetSourceMap.get(target)).persistableIterator(BuildSource.class, true); j.hasNext();) {
                // Every source in targetSourceMap came from filteredRules and so got an entry in
                // step 3.2. The unboxing therefore never meets a missing key.
                if ( ((Boolean) buildLocallyMap.get( PersistenceHelper.getObjectIdentifier( (BuildSource) j.next()).getId() )).booleanValue()) {
                    targetSupportsLocalBuild = true;
                    break;
                }
            }
            // A target is built locally if any one of its sources needs a local build. It shares
            // buildLocallyMap with the sources, keyed by object id.
            buildLocallyMap.put( PersistenceHelper.getObjectIdentifier(target).getId() , Boolean.valueOf(targetSupportsLocalBuild) );
        }

        if (logger.isDebugEnabled()) {
             logger.debug("buildLocally = " + buildLocallyMap);
            logger.debug("targetsToBuild = " + buildTargetsToBuild);
        }

        // step 6) if no build rule is found to trigger

        if (buildTargetsToBuild.size()<1 && finalBuildTargets.isEmpty() && buildTargetsIfNotAlreadyBuildSet.isEmpty()) {

            WTHashSet sourcesWithRules = new WTHashSet();

            for (Iterator i = filteredRules.persistableIterator(); i.hasNext();) {
                sourcesWithRules.add(((BuildRule) i.next()).getBuildSource());
            }

            // consider the sources rejected by the delegates
            sourcesWithRules.addAll(ignoredSourcesFromDelegate);

            /* consider the sources reported as without rules */
            sourcesWithRules.addAll(sourcesWithoutRules);

            WTHashSet inputSourcesSet = new WTHashSet();

            if (sources!=null) {
                inputSourcesSet.addAll(sources);
            }

            if (otherSources!=null) {
                inputSourcesSet.addAll(otherSources);
            }

            List errorStrings = new ArrayList();
            for (Iterator i = inputSourcesSet.persistableIterator(); i.hasNext();) {

                BuildSource bui = (BuildSource) i.next();

                // Sources that have rules, were rejected, or were already reported as without
                // rules are left out of msg1, so each source is reported at most once.
                if (sourcesWithRules.contains(bui)) {
                    continue;
                }

                errorStrings.add(IdentityFactory.getDisplayIdentity(bui));
            }

            WTMessage msg1 = null;
            if (! errorStrings.isEmpty()) {

                Object[] o = {new LocalizableMessageCollection(errorStrings)};

                msg1 = new WTMessage("wt.build.buildResource",
                            "59", o);
            }

            ArrayList messages = new ArrayList();

            if (msg1 != null) {
                messages.add(msg1);
            }

            if (msg3 != null) {
                messages.add(msg3);
            }

            if (msg2 != null) {
                messages.add(msg2);
            }

            if (skippedPTCRs != null && ! skippedPTCRs.isEmpty()) {
                messages.addAll(skippedPTCRs);
            }

            throw new NoRulesToBuildException (messages.isEmpty() ? null : messages.toArray());
        }

        // make the locked iterations of the targets that are not checked out
        // available in the MethodContext while the targets are pared
        WTHashSet notCheckedOutTargets = new WTHashSet();

        for (Iterator i = buildTargetsToBuild.persistableIterator(); i.hasNext();) {

            BuildTarget target = (BuildTarget) i.next();

            if (VersionControlHelper.isLatestIteration((Iterated) target) &&
               (! WorkInProgressHelper.isCheckedOut((Workable) target))) {
                notCheckedOutTargets.add(target);
            }
        }

        if (notCheckedOutTargets.size() > 0) {
            WTCollection alreadyCheckedOutTargets = WorkInProgressHelper.service.getLocked(notCheckedOutTargets);
            MethodContext.getContext().put("StandardBuildService.IterationOnBranchCheckedOut",
                alreadyCheckedOutTargets);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("notCheckedOutTargets = " + notCheckedOutTargets);
        }

        // step 7) pare buildTargetsToBuild
        //         drop every target no pare delegate wants to keep
        //
        try {

            WTHashSet pareTargets = new WTHashSet();

            QueryResult buildTargets = EPMHelper.toQueryResult(buildTargetsToBuild);

            for (Iterator i=buildTargetsToBuild.persistableIterator(); i.hasNext();) {

                BuildTarget target = (BuildTarget) i.next();

                boolean keepTarget = false;

                PareTargetDelegate[] delegates = bdf.getPareTargetDelegates(target);

                for (int j = 0; j < delegates.length; j++) {
                    // A target survives if at least one pare delegate keeps it. A target with no
                    // pare delegates is always pared. Every delegate is still called, even after
                    // one has kept the target.
                    if (delegates[j].keepTarget(target, buildTargets)) {
                        keepTarget = true;
                    }
                }

                if (! keepTarget) {
                    pareTargets.add(target);
                }
            }

            // Removal waits until the loop above has finished, so the set is not changed while it
            // is being iterated. It also means every delegate sees the same full candidate set in
            // buildTargets.
            for (Iterator i = pareTargets.persistableIterator(); i.hasNext();) {
                buildTargetsToBuild.remove((BuildTarget) i.next());
            }
        } finally {
            // The key is removed in finally so it does not outlive the pare step, even when a
            // delegate throws. The put and the remove use the same size test, so they always pair
            // up.
            if (notCheckedOutTargets.size() > 0) {
                MethodContext.getContext().remove("StandardBuildService.IterationOnBranchCheckedOut");
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("targetsToBuild = " + buildTargetsToBuild);
        }

        // step 8) check for modify access
        //
        boolean canAccessAll = AccessControlHelper.manager.hasAccess(buildTargetsToBuild, AccessPermission.MODIFY);

        if (! canAccessAll) {
            // After the allowed targets are removed below, buildTargetsToBuild holds only the
            // targets the user may not modify. The rules that point at them give the denied
            // sources for the message, and this branch always throws, so no build runs when access
            // is partial.
            QueryResult allowedQR = AccessControlHelper.manager.filterObjects(EPMHelper.toQueryResult(buildTargetsToBuild), AccessPermission.MODIFY);
            while (allowedQR.hasMoreElements()) {
                buildTargetsToBuild.remove((BuildTarget) allowedQR.nextElement());
            }

            WTHashSet deniedSources = new WTHashSet();

            for (Iterator i=filteredRules.persistableIterator(); i.hasNext();) {

                BuildRule rule = (BuildRule) i.next();

                BuildSource srcToBuild = rule.getBuildSource();

                BuildTarget targetToModify = rule.getBuildTarget();

                if (buildTargetsToBuild.contains(targetToModify)) {
                    deniedSources.add(srcToBuild);
                }
            }

            Object[] o = {new LocalizableMessageCollection(Arrays.asList(
                IdentityFactory.getDisplayIdentifiers(deniedSources)))};

            throw new WTException("wt.build.buildResource",
                "42", o);
        }

        // steps 9) Call Target delegates
        //
        for (Iterator i=buildTargetsToBuild.persistableIterator(); i.hasNext();) {

            BuildTarget target = (BuildTarget) i.next();

            ValidateTargetForBuildDelegate[] delegates =
                    bdf.getValidateTargetForBuildDelegates(target);

            for (int j = 0; j < delegates.length; j++) {
                delegates[j].validateTargetForBuild(target);
            }

            // Step 5 stored a flag for every target that can reach this point, because all of them
            // entered buildTargetsToBuild through targetSourceMap.
            boolean performLocalBuild =
                ((Boolean) buildLocallyMap.get(
                    PersistenceHelper.getObjectIdentifier(target).getId())).booleanValue();

            if (performLocalBuild) {

                    TargetSupportsLocalBuildDelegate[] delegates2 = bdf.getTargetSupportsLocalBuildDelegates(target);
                    for (int j = 0; j < delegates2.length; j++) {
                        delegates2[j].validateTargetForLocalBuild(target);
                    }
            }
        }

        if (buildTargetsToBuild.size() > 0) {

            WTCollection finalSourcesSet = new WTHashSet();

            // Targets reached through rules of the directly passed sources are always built.
            // Targets reached only through otherSources are built only if not already built.
            // Despite its name, finalSourcesSet collects targets.
            if (sources!=null && ! sources.isEmpty()) {

                WTHashSet finalBuildSources = new WTHashSet();
                finalBuildSources.addAll(sources.subCollection(BuildSource.class,true));

                if (! finalBuildSources.isEmpty()) {

                    Map m = bdf.getBuildSourceDelegateMap(
                        (BuildSource[]) finalBuildSources.toArray(new BuildSource[0]));

                    Set s = m.entrySet();
                    Iterator iterator = s.iterator();

                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        BuildSourceDelegate delegate = (BuildSourceDelegate) entry.getKey();
                        Object[] a = (Object[]) entry.getValue();

                        WTCollection rules = delegate.getBuildRuleForSources(
                            new WTHashSet(Arrays.asList(a)), filteredRules);

                        for (Iterator it = rules.persistableIterator(); it.hasNext();) {
                            finalSourcesSet.add(((BuildRule) it.next()).getBuildTarget());
                        }
                    }
                }
            }

            for (Iterator i = filteredRules.persistableIterator(); i.hasNext();) {

                BuildTarget target = ((BuildRule) i.next()).getBuildTarget();

                // Only targets that survived paring and the access check are sorted here. A target
                // already in finalBuildTargets stays there.
                if (buildTargetsToBuild.contains(target)) {
                    if (finalSourcesSet.contains(target)) {
                        finalBuildTargets.add(target);
                    } else {
                        buildTargetsIfNotAlreadyBuildSet.add(target);
                    }
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("alwaysBuildTargets = " + finalBuildTargets);
                logger.debug("buildIfNotAlreadyBuildTargets = " + buildTargetsIfNotAlreadyBuildSet);
            }
        }

        // Index 0 holds the always-build targets and index 1 the build-if-not-already-built
        // targets.
        return new WTCollection [] {finalBuildTargets, buildTargetsIfNotAlreadyBuildSet};
    }

    /**
     * Builds the targets for the specified sources, passing an empty
     * collection as the sources that are only built if not already built.
     *
     * @throws NoRulesToBuildException
     */
     @Override
     public QueryResult buildTargetsForSource(WTCollection sources,
        ConfigSpec configSpec)
        throws WTException,
                  NoRulesToBuildException {

        // A null sources collection is rejected here. An empty one is passed on and, with no
        // targets, ends in NoRulesToBuildException.
        if (sources == null) {
            Object[] o = {"sources"};
            throw new WTException("wt.build.buildResource",
                "0", o);
        }

        // The empty set means no source is built only if not already built; every given source is
        // built.
        return buildTargetsForSource(sources,new WTHashSet(),configSpec);
    }

    @Override
    public QueryResult buildTargetMaster (BuildTargetMaster [] targetMasters)
        throws WTException {

        // The array is checked before wrapping, because Arrays.asList does not accept a null
        // array.
        if (targetMasters == null) {
            Object[] o = {"targetMasters"};
            throw new WTException("wt.build.buildResource",
                "0", o);
        }

        WTCollection results = buildTargetMaster(new WTArrayList(Arrays.asList(targetMasters)));

        QueryResult qr = new QueryResult();
        Iterator i=results.persistableIterator();

        // The QueryResult follows the iteration order of the returned collection.
        while (i.hasNext()) {
            qr.getObjectVectorIfc().addElement(i.next());
        }

        return qr;
    }

    @Override
    public WTCollection buildTargetMaster (WTCollection targetMasters)
    throws WTException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering buildTargetMaster with targetMasters = " + targetMasters);
        }

        if (targetMasters == null) {
            Object[] o = {"targetMasters"};
            throw new WTException("wt.build.buildResource",
            "0", o);
        }

        HashMap delegates = new HashMap();

        // Every element is type-checked before any query runs, so a wrong element fails the call
        // before any work is done.
        for (Iterator i = targetMasters.persistableIterator(); i.hasNext();) {

            Object o = i.next();

            if (! (o instanceof Master)) {
                throw new WTException("wt.build.buildResource",
                        "31", null);
            }

            if (! (o instanceof IBAHolder)) {
                throw new WTException("wt.build.buildResource",
                        "30", null);
            }
        }

        BuildDelegateFactory bdf = new BuildDelegateFactory();

        // Build rules are looked up once per persistent BuildRule subclass, and the results are
        // appended into one result set.
        Collection classInfos = DatabaseInfoUtilities.getValidSubClassInfos(BuildRule.class);

        QueryResult allBuildRules = new QueryResult();
        QueryResult allVersionsOfTargetMastersQR =
                VersionControlHelper.service.allVersionsOf(new WTHashSet(targetMasters), Versioned.class);

        if (logger.isDebugEnabled()) {
            logger.debug("allVersionsOfTargets = " + (new WTHashSet(allVersionsOfTargetMastersQR)));
        }

        for (Iterator iterator = classInfos.iterator(); iterator.hasNext();) {

            ClassInfo classInfo = (ClassInfo) iterator.next();

            Class classX = classInfo.getBusinessClass();
            QueryResult newBuildRules = EPMHelper.toQueryResult(
                            BuildServiceUtility.expand (new WTHashSet (
                                        allVersionsOfTargetMastersQR.getObjectVectorIfc().getVector()),
                                   classX, "buildSource",
                                   null, true, true));

            allBuildRules.getObjectVectorIfc().append(newBuildRules.getObjectVectorIfc());
        }

        // With no rule linked to any version of the masters there is nothing to build, so the call
        // fails instead of returning an empty result.
        if(allBuildRules.size()<1) {
            throw new WTException("wt.build.buildResource",
                    "33", null);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("allBuildRules = " + (new WTHashSet(allBuildRules)));
        }

        // group the build rules by their build delegate
        while (allBuildRules.hasMoreElements()) {

            BuildRule br = (BuildRule) allBuildRules.nextElement();
            BuildDelegate delegate = bdf.getBuildDelegate(br);

            Vector brs = (Vector) delegates.get(delegate);

            if (brs==null) {
                brs = new Vector();
                delegates.put(delegate, brs);
            }

            brs.addElement(br);
        }

        WTCollection newTargetMastersLatestIterations = new WTHashSet();

        Transaction trs = null;

        try {
            // All delegate builds and the final modify commit or roll back together.
            trs = new Transaction();
        trs.start();

        for (Iterator i = delegates.entrySet().iterator(); i.hasNext();) {

            Map.Entry e = (Map.Entry) i.next();

            BuildDelegate delegate = (BuildDelegate) e.getKey();
            QueryResult incSource = delegate.buildTargetMaster(
                        (BuildRule[])( (Vector)e.getValue()).toArray(new BuildRule[0]));

            newTargetMastersLatestIterations.addAll(incSource.getObjectVectorIfc().getVector() );
        }

        targetMasters.connectAll(newTargetMastersLatestIterations, false);

        try {

            // The marker is set only for the modify call. It is removed in finally so it does not
            // stay in the method context if modify throws.
            MethodContext.getContext().put("BuildableObjectKey","BuildableObjectKey");
            PersistenceHelper.manager.modify(newTargetMastersLatestIterations);
        } finally {
            MethodContext.getContext().remove("BuildableObjectKey");
        }

        trs.commit();
        // Clearing trs after commit makes the finally block roll back only when something above
        // threw.
        trs = null;

        } finally {
            if (trs != null) {
            trs.rollback();
        }
        }

        if (logger.isTraceEnabled()) {
            logger.trace("leaving buildTargetMaster with result = " + newTargetMastersLatestIterations);
        }

        return newTargetMastersLatestIterations;
    }
}
