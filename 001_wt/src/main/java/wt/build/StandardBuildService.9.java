package wt.build;

import com.ptc.windchill.option.model.ChoiceMappableChoiceLink;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMWorkspaceManagerEvent;
import wt.events.KeyedEvent;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.iba.value.IBAHolder;
import wt.iba.value.service.IBAValueHelper;
import wt.identity.IdentityFactory;
import wt.method.MethodContext;
import wt.option.ChoiceMappable;
import wt.services.StandardManager;
import wt.session.SessionHelper;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.config.ConfigSpec;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressServiceEvent;
import wt.vc.wip.WorkInProgressState;
import wt.vc.wip.Workable;

public class StandardBuildService extends StandardManager 
    implements BuildService, Serializable
{
    private static final EPMLogger logger = EPMLogger.getLogger(StandardBuildService.class);

    /**
     * Validates the BuildRules related to the objects of the
     * specified check-in event.
     *
     * @param event - a WIP or workspace check-in event
     * @exception WTException
     */
    private void validateBuildRules(KeyedEvent event)
      throws WTException {
        BuildDelegateFactory df = new BuildDelegateFactory();
        WTValuedHashMap vh = new WTValuedHashMap();
        WTValuedHashMap vh2 = new WTValuedHashMap();
        // In both branches vh2's keys are the objects that count as part of this check-in. vh is
        // filled the other way round because its lookups below use working copies as keys.
        if (event instanceof WorkInProgressServiceEvent 
                && ((WorkInProgressServiceEvent)event).getEventType().equals(
                    "PRE_CHECKIN")) {
            WTValuedMap vm = (WTValuedMap)((WorkInProgressServiceEvent)event).getEventTarget();
            Iterator i = vm.wtKeySet().persistableIterator();
            while (i.hasNext()) {
                Iterated o1 = (Iterated)i.next();
                Iterated o2 = (Iterated)vm.getPersistable(o1);
                vh2.put(o1, o2);
                vh.put(o2, o1);
            }
        }
        else if (event instanceof EPMWorkspaceManagerEvent && 
	    ((EPMWorkspaceManagerEvent) event).getEventType().equals("PRE_WORKSPACE_CHECKIN")) {
	    WTValuedMap itemMap = 
		new WTValuedHashMap(((EPMWorkspaceManagerEvent)event).getWIPMap());
	    Iterator it1 = itemMap.wtKeySet().persistableIterator();
	    while(it1.hasNext()) {
		Iterated o1 = (Iterated)it1.next();
		Iterated o2 = (Iterated)itemMap.getPersistable(o1);
		if(o2 != null) {
		    vh2.put(o2, o1);
		    vh.put(o1, o2);
		}
		else {
		    // A workspace entry with no working copy still counts as part of the check-in, mapped
		    // to itself, unless it is a BuildSource. Such BuildSources are left out of vh2 and so
		    // are not added as possible sources below.
		    if(!(o1 instanceof BuildSource)) {
			vh2.put(o1, o1);
		    }
		}
	    }
	     
	} else {
            return;
        }
        WTSet allBR;

        WTHashSet possibleBS = new WTHashSet();
        WTHashSet brtargets = 
          new WTHashSet(vh2.wtValues().subCollection(BuildTarget.class, true));
        // Throw out every BuildTarget that's out of scope, so it doesn't get
        // caught by the expand().
        Map targetMap = df.getBuildTargetDelegateMap((BuildTarget[]) brtargets
          .toArray(new BuildTarget[]{}));
        Iterator entries = targetMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            BuildTargetDelegate btd = (BuildTargetDelegate) entry.getKey();
            Object[] instances = (Object[]) entry.getValue();
            brtargets.removeAll(btd.filterBuildTargets(
                new WTHashSet(Arrays.asList(instances))));
        }
        allBR = (WTSet) BuildServiceUtility.expand(
                                 brtargets,
                                 BuildRule.class,
                                 "buildSource",
                                 null,
                                 true,
                                 true);
        WTHashSet checkedOutBuildSources = new WTHashSet();
        Iterator rules1 = allBR.persistableIterator();
        while (rules1.hasNext()) {
            // Working copies checked out to the current principal are
            // collected apart; sources not checked out to the current
            // principal are possible build sources.
            BuildSource bs = ((BuildRule) rules1.next()).getBuildSource();
            // For a source checked out to the current principal, only its working copy is kept,
            // for mapping below. Its original copy goes into neither set. Sources not checked out
            // to the principal are taken as they are.
            if (WorkInProgressHelper.isCheckedOut((Workable) bs,
                                                  SessionHelper.manager
                                                  .getPrincipal())) {
                if (WorkInProgressHelper.isWorkingCopy((Workable) bs)) {
                        checkedOutBuildSources.add(bs);
                }
            } else {
                possibleBS.add(bs);
            }
        }
        // If there are checked out BSs to current principal
        // include them as well as their original copy in the set,
        // it may be the case that there is an orig copy in the checkin list
        WTValuedMap realIterations = new WTValuedHashMap();
        // When nothing is checked out, realIterations stays empty, so every lookup in the next
        // loop returns null and adds nothing.
        if (checkedOutBuildSources.size() > 0) {
            // Map the checked out working copies to their original copies
            realIterations
                = BuildServiceUtility.getWorkingToOriginalMap(
                   checkedOutBuildSources, allBR, true);
        }
        Iterator rules2 = allBR.persistableIterator();
        while (rules2.hasNext()) {
            BuildSource bs = ((BuildRule) rules2.next()).getBuildSource();
            //This map has nothing for sources that are not checked out
            //hence realIterations.getPersistable(bs)==null in that case
            BuildSource orig = (BuildSource) realIterations.getPersistable(bs);
            if (orig != null) {
                //contains working and orig
                possibleBS.add(bs);
                possibleBS.add(orig);
                // Recorded so the working-to-original lookup at the subtraction step also finds
                // working copies that are not in this check-in.
                vh.put(bs, orig);
            }
        }
        //Add the BuildSources of the checkin list and their counterparts
        Iterator all = vh2.wtKeySet().persistableIterator();
        while (all.hasNext()) {
            Iterated i = (Iterated) all.next();
            if (i instanceof BuildSource) {
                BuildSource bs = (BuildSource) i;
                possibleBS.add(bs);
                // The counterpart is the paired copy from vh2. For a workspace entry mapped to
                // itself this adds the same object again, which the set ignores.
                possibleBS.add(vh2.getPersistable(bs));
            }
        }
        WTSet changedBR =
            (WTSet) BuildServiceUtility.expand(possibleBS, BuildRule.class,
                                 "buildTarget", null, true, true);
        // Group the rules by their targets
        WTKeyedHashMap BSNotOutOfScope = new WTKeyedHashMap();
        Iterator rules3 = changedBR.persistableIterator();
        while (rules3.hasNext()) {
            BuildRule rule = (BuildRule) rules3.next();
            BuildTarget bt = (BuildTarget) rule.getBuildTarget();
            WTHashSet ss = (WTHashSet) BSNotOutOfScope.get(bt);
            if (ss == null) {
                ss = new WTHashSet();
                BSNotOutOfScope.put(bt, ss);
            }
            ss.add(rule);
        }

        Map targets = df.getBuildTargetDelegateMap((BuildTarget[]) BSNotOutOfScope
          .wtKeySet().toArray(new BuildTarget[]{}));
        Iterator targets1 = targets.entrySet().iterator();
        while (targets1.hasNext()) {
            Map.Entry entry = (Map.Entry) targets1.next();
            BuildTargetDelegate btd = (BuildTargetDelegate) entry.getKey();
            Object[] instances = (Object[]) entry.getValue();
            WTCollection remove = btd.filterBuildTargets(
               new WTHashSet(Arrays.asList(instances)));
            // A null result from the delegate means no target of that delegate is out of scope.
            if (remove != null) {
                Iterator removes = remove.persistableIterator();
                while (removes.hasNext()) {
                    BSNotOutOfScope.remove((BuildTarget) removes.next());
                }
            }
        }

        WTHashSet newBRValues = new WTHashSet();
        Iterator newBRs = BSNotOutOfScope.values().iterator();
        while (newBRs.hasNext()) {
            WTCollection newBRvs = (WTCollection) newBRs.next();
            newBRValues.addAll(newBRvs);
        }
        // Group the targets of each source, apart for working and original copies
        WTKeyedHashMap forOriginal = new WTKeyedHashMap();
        WTKeyedHashMap forWorking = new WTKeyedHashMap();
        Iterator rules5 = newBRValues.persistableIterator();
        while (rules5.hasNext()) {
            BuildRule rule = (BuildRule) rules5.next();
            BuildSource bs1 = (BuildSource) rule.getBuildSource();
            BuildTarget bt1 = (BuildTarget) rule.getBuildTarget();
            // Rules are split by whether their source is a working copy, so each original copy's
            // targets can be compared with those of its working copy.
            if (WorkInProgressHelper.isWorkingCopy((Workable) bs1)) {
                WTHashSet ss = (WTHashSet) forWorking.get(bs1);
                if (ss == null) {
                    ss = new WTHashSet();
                    forWorking.put(bs1, ss);
                }
                ss.add(bt1);
            } else {
                WTHashSet ss = (WTHashSet) forOriginal.get(bs1);
                if (ss == null) {
                    ss = new WTHashSet();
                    forOriginal.put(bs1, ss);
                }
                ss.add(bt1);
            }
        }
        // Remove from the targets of each original copy the targets
        // that its working copy still has
        Iterator bses = forWorking.wtKeySet().persistableIterator();
        while (bses.hasNext()) {
            BuildSource bs1 = (BuildSource) bses.next();
            WTHashSet targ1 = (WTHashSet) forWorking.get(bs1);
            // Targets of the original copy of this working copy, if known
            WTHashSet targ2 = null;
            // vh is read here with a working copy as the key and gives back its original copy.
            // Entries come from the check-in pairs, or from the loop above for working copies
            // found through rules. A working copy with no entry leaves targ2 null, so its original
            // copy's targets are left as they are.
            if (vh.containsKey(bs1)) {
                BuildSource originalAxis = (BuildSource) vh.getPersistable(bs1);
                targ2 = (WTHashSet) forOriginal.get(originalAxis);
            }
            if (targ2 != null) {
                Iterator targs = targ1.persistableIterator();
                while (targs.hasNext()) {
                    BuildTarget bt = (BuildTarget) targs.next();
                    // A working-copy target is compared through its original copy, since
                    // forOriginal holds original copies. The pair from this check-in is preferred,
                    // and the WIP service is asked only for targets outside it.
                    if (WorkInProgressHelper.isWorkingCopy((Workable) bt)) {
                        //working copy: compare by its original copy
                        if (vh.containsKey(bt)) {
                            bt = (BuildTarget) vh.getPersistable(bt);
                        } else {
                            //changed target not part of checkin list
                            bt = (BuildTarget) WorkInProgressHelper.service.originalCopyOf(
                                         (Workable) bt);
                        }
                        targ2.remove(bt);
                    } else {
                        //original copy
                        targ2.remove(bt);
                    }
                }
            }
        }


        // With no rules on original copies there is nothing that could be dropped, so the check is
        // skipped.
        if (forOriginal.size() > 0) {
            // Collect targets checked out to the current principal that are not
            // part of this checkin, together with their checked out sources
            WTSet offend = new WTHashSet();
            Iterator origiterator = forOriginal.wtKeySet().persistableIterator();
            while (origiterator.hasNext()) {
                BuildSource orgsrc = (BuildSource) origiterator.next();
                WTHashSet orgtargets = (WTHashSet) forOriginal.get(orgsrc);
                if (orgtargets.size() > 0) {
                    boolean checkRest = false;
                    Iterator targetIter = orgtargets.persistableIterator();
                    while (targetIter.hasNext()) {
                        BuildTarget targ = (BuildTarget) targetIter.next();
                        // An offending target is checked out to the current principal, is not in
                        // this check-in, and is not itself a working copy, so it is the original
                        // side of a checkout left behind. Its rule would change without its
                        // working copy being checked in.
                        if (WorkInProgressHelper.isCheckedOut((Workable) targ,
                                        SessionHelper.manager.getPrincipal()) &&
                                !vh2.containsKey(targ) &&
                                !WorkInProgressHelper.isWorkingCopy((Workable) targ)) {
                            //a checked out target that is not part of this checkin
                            checkRest = true;
                            offend.add(targ);
                        }
                    }
                    if (checkRest) {
                        // The source is reported too, but only when it is also checked out to the
                        // current principal and is not being checked in.
                        if (!vh2.containsKey(orgsrc) //and it's not checked in as well!
                                && WorkInProgressHelper.isCheckedOut((Workable) orgsrc,
                                                 SessionHelper.manager
                                                 .getPrincipal())) {
                            offend.add(orgsrc);
                        }
                    }
                }
            }
            if (offend.size() > 0) {
                //List Them
                Object[] oos =
                   {new LocalizableMessageCollection(Arrays.asList(
                   IdentityFactory.getDisplayIdentifiers(offend)))};
                // Throwing from this pre-check-in handler stops the whole check-in. The message
                // lists the display identifiers of every offending target and source.
                throw new WTException("wt.build.buildResource",
                "40", oos);
            }
        }
    }
    /**
     * Returns the objects from the specified WTCollection of buildables that
     * participate in the build process. Objects rejected by their
     * <code>ParticipateInBuildDelegate</code> are removed.
     *
     * @param buildables - the BuildableObjects
     * @exception WTException
     */
    protected WTCollection getObjectsParticipatingInBuild(
      WTCollection buildables) throws WTException {

        if (logger.isTraceEnabled())
            logger.trace("Entering getObjectsParticipatingInBuild with buildables = " +
              buildables);

        // The result starts with every input, including objects that are not BuildableObjects.
        // Those never reach a delegate, so they are always returned.
        WTCollection result = new WTHashSet();
        result.addAll(buildables);

        // Group relevant objects by their participateInBuild delegates
        WTHashSet rejected = new WTHashSet();
        HashSet bo = new HashSet();
        Iterator objects = buildables.persistableIterator(BuildableObject.class, true);
        while (objects.hasNext()) bo.add(objects.next());

        BuildDelegateFactory df = new BuildDelegateFactory();
        Map partMap = df.getParticipateInBuildDelegateMap((BuildableObject[]) bo.toArray(
          new BuildableObject[] {}));
        Iterator entries = partMap.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            ParticipateInBuildDelegate pibd = (ParticipateInBuildDelegate) entry.getKey();
            Object[] instances = (Object[]) entry.getValue();
            WTCollection c =
              pibd.getObjectsNotParticipatingInBuild(new WTHashSet(Arrays.asList(
              instances)));
            // A null or empty delegate answer rejects nothing.
            if (c != null && c.size() > 0) rejected.addAll(c);
        }

        result.removeAll(rejected);

        if (logger.isTraceEnabled())
            logger.trace("leaving getObjectsParticipatingInBuild with result = " + result);

        return result;
    }
    /**
     * Groups the <code>ChoiceMappableChoiceLink</code> objects by their
     * <code>BuildTarget</code> (or the role A object of a <code>BuildableLink</code>)
     * and calls the <code>processChoices()</code> method on their
     * <code>BuildableObjectDelegate</code> objects.
     *
     * @param choiceMappables A set of one or more <code>ChoiceMappableChoiceLink</code> objects.
     * @param event the <code>KeyedEvent</code> being processed.
     * @throws WTException if an error occurs during processing
     */
    protected void processChoiceMappableChoiceLink(WTCollection choiceMappables, KeyedEvent event)
      throws WTException
    {
        // Nothing is processed while a build is in progress.
        if (isBuildInProgress()) {
            return;
        }
        // An empty or null input makes no delegate call.
        if (choiceMappables == null || choiceMappables.isEmpty()) return;

        WTKeyedHashMap hm = new WTKeyedHashMap();
        Iterator results = choiceMappables.persistableIterator();

        while (results.hasNext()) {
            ChoiceMappableChoiceLink cml = (ChoiceMappableChoiceLink) results.
                                           next();

            // Links are handled only when modified or deleted, or when stored for the first time.
            // Re-storing a persistent link is ignored.
            if (event.getEventType().equals("PRE_MODIFY")
                || event.getEventType().equals("PRE_DELETE")
                || (event.getEventType().equals("PRE_STORE")
                    && !PersistenceHelper.isPersistent(cml))) {

                ChoiceMappable cm = cml.getChoiceMappable();
                // Links are grouped by their BuildTarget, or by the role A object of a
                // BuildableLink. Links on any other ChoiceMappable are dropped.
                if (cm instanceof BuildTarget) {
                    WTHashSet hs = (WTHashSet) hm.get(cm);
                    if (hs == null) {
                        hs = new WTHashSet();
                        hm.put(cm, hs);
                    }
                    hs.add(cml);
                }
                else if (cm instanceof BuildableLink) {
                    WTHashSet hs = (WTHashSet) hm.get(((BuildableLink) cm).
                                                      getRoleAObject());
                    if (hs == null) {
                        hs = new WTHashSet();
                        hm.put(((BuildableLink) cm).getRoleAObject(), hs);
                    }
                    hs.add(cml);
                }
            }
        }

        ChoiceMappable[] cms = new ChoiceMappable[hm.wtKeySet().size()];

        int i = 0;
        Iterator objects = hm.wtKeySet().persistableIterator();
        while (objects.hasNext()) {
            cms[i++] = (ChoiceMappable) objects.next();
        }

        BuildDelegateFactory df = new BuildDelegateFactory();

        Map cmMap = df.getBuildableObjectDelegateMap(cms, event);
        Iterator entries = cmMap.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            BuildableObjectDelegate bd = (BuildableObjectDelegate) entry.getKey();
            WTHashSet hs = new WTHashSet();
            Object[] instances = (Object[]) entry.getValue();
            // Each delegate receives the links of every key the factory assigned to it, merged
            // into one set.
            for (int i2 = 0; i2 < instances.length; i2++) {
                hs.addAll((WTHashSet) hm.get(instances[i2]));
            }
            bd.processChoices(hs, event);
        }
    }

    /**
     * Classifies the <code>BuildableObjects</code> into their
     * <code>BuildableObjectDelegate</code> types and calls the
     * <code>processBuildableObjects()</code> method on their
     * <code>BuildableObjectDelegate</code> objects.
     *
     * @param buildables A set of one or more buildable objects.
     * @param event the <code>KeyedEvent</code> being processed.
     * @throws WTException if an error occurs during processing or retrieving the buildable objects.
     */
    protected void processBuildableObjects(WTCollection buildables, KeyedEvent event)
      throws WTException {

        if (isBuildInProgress()) {
            return;
        }
        if (buildables == null || buildables.size() <= 0) {
            return;
        }
        // Copying into a set removes duplicates before the array is sized.
        WTHashSet instances = new WTHashSet(buildables);

        if (instances.size() <= 0) {
            return;
        }

        // Group relevant objects by their BuildableObjectDelegate objects
        BuildableObject[] bo = new BuildableObject[instances.size()];
        int i = 0;
        Iterator objects = instances.persistableIterator();
        while (objects.hasNext()) {
            // Every entry must be a BuildableObject, or this cast fails.
            bo[i++] = (BuildableObject) objects.next();
        }

        BuildDelegateFactory df = new BuildDelegateFactory();

        Map buildableMap = df.getBuildableObjectDelegateMap(bo, event);
        Iterator entries = buildableMap.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            BuildableObjectDelegate bd = (BuildableObjectDelegate) entry.getKey();
            Object[] instances2 = (Object[]) entry.getValue();
            instances.connectAll(bd.processBuildableObjects(new WTHashSet(Arrays.asList(
              instances2)), event));
        }
    }

    /**
     * Classifies the IBA holders into their
     * <code>BuildableObjectDelegate</code> types and calls the
     * <code>processIBAHolders()</code> method on their
     * <code>BuildableObjectDelegate</code> objects.
     *
     * @param ibaHolders A set of one or more IBA holder objects.
     * @param event the <code>KeyedEvent</code> being processed.
     * @throws WTException if an error occurs during processing or retrieving the buildable objects.
     */
    protected void processIBAHolders(WTCollection ibaHolders, KeyedEvent event)
      throws WTException {

        if (isBuildInProgress()) {
            return;
        }

        if (ibaHolders == null || ibaHolders.size() <= 0) {
            return;
        }
        WTHashSet instances = new WTHashSet(ibaHolders);

        if (instances.size() <= 0) {
            return;
        }

        // Group relevant objects by their BuildableObjectDelegate objects
        IBAHolder[] bo = new IBAHolder[instances.size()];
        int i = 0;
        Iterator objects = instances.persistableIterator();
        while (objects.hasNext()) {
            // Every entry must be an IBAHolder, or this cast fails.
            bo[i++] = (IBAHolder) objects.next();
        }
        BuildDelegateFactory df = new BuildDelegateFactory();
        Map buildableMap = df.getIBAHoldersDelegateMap(bo, event);
        Iterator entries = buildableMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            BuildableObjectDelegate bd = (BuildableObjectDelegate) entry.getKey();
            Object[] instances2 = (Object[]) entry.getValue();
            instances.connectAll(bd.processIBAHolders(new WTHashSet(Arrays.asList(
                instances2)), event));
        }
    }

    /**
     * Removes the <code>BuildableObjects</code> that do not participate in the
     * build and passes the rest to <code>processBuildableObjects()</code>.
     *
     * @param preSaveBuildables A set of one or more buildable objects.
     * @param event the <code>KeyedEvent</code> being processed.
     * @throws WTException if an error occurs during processing or retrieving the buildable objects.
     */
    protected void processPreSaveBuildableObjects(WTCollection
      preSaveBuildables, KeyedEvent event) throws WTException {

        if (isBuildInProgress()) {
            return;
        }

        if (preSaveBuildables == null || preSaveBuildables.size() <= 0) {
            return;
        }
        HashSet instances = new HashSet();
        // Every element must be a BuildableObject, or the toArray call below fails.
        instances.addAll(preSaveBuildables.persistableCollection());

        // Group relevant objects by their participateInBuild delegates
        WTHashSet rejected = new WTHashSet();

        BuildDelegateFactory df = new BuildDelegateFactory();

        Map partMap = df.getParticipateInBuildDelegateMap((BuildableObject[]) instances.
          toArray(new BuildableObject[] {}));
        Iterator entries2 = partMap.entrySet().iterator();

        while (entries2.hasNext()) {
            Map.Entry entry = (Map.Entry) entries2.next();
            ParticipateInBuildDelegate pibd = (ParticipateInBuildDelegate) entry.getKey();
            Object[] instances2 = (Object[]) entry.getValue();
            WTCollection c =
              pibd.getObjectsNotParticipatingInBuild(new WTHashSet(Arrays.asList(
              instances2)));
            if (c != null && c.size() > 0) rejected.addAll(c);
        }

        // If every object is rejected, processBuildableObjects is not called at all.
        instances.removeAll(rejected);

        if (instances.size() > 0) {
            processBuildableObjects(new WTHashSet(instances), event);
        }
    }

    /**
     * Gets the cached candidate occurrences that are not marked as built.
     * 
     * @return WTHashSet
     */
    public WTHashSet getCandidateOccurrences() throws WTException {

        WTHashSet result = new WTHashSet();

        // The cache lives in the current MethodContext under this key, so it must be filled
        // earlier in the same call. Each value is an ObjectVector of BuildableOccurrences.
        HashMap map = (HashMap) MethodContext.getContext().get(
          "StandardBuildService.OtherBuildableOccsCache");

        Iterator keys = map.keySet().iterator();

        while (keys.hasNext()) {
            Object key = (Object) keys.next();
            Iterator values = ((ObjectVector) map.get(key)).getVector().
              listIterator();
            while (values.hasNext()) {
                BuildableOccurrence occ =
                  (BuildableOccurrence) values.next();
                // Occurrences already marked as built are skipped, so each call sees only those
                // still pending.
                if (!BuildHelper.isMarkedAsBuilt(occ)) {
                    result.add(occ);
                }
            }
        }

        return result;
    }

    /**
     * Returns the BuildRules to be built for the specified BuildSources.
     *
     * @param sources a <code>(WTCollection)</code> containing BuildSource instances
     * @param targets a <code>(WTCollection)</code> containing BuildTarget instances
     * @param computeAll <code>boolean</code> passed on to the target and rule computation
     */
    @Override
    public WTCollection getRulesToBeBuiltForSources(WTCollection sources,
                                                    WTCollection targets,
                                                    boolean computeAll) throws
        WTException {


        // The two collections computed for the sources are passed on as the targets and second
        // argument of the rule computation. The computeAll flag is passed to both steps.
        WTCollection []tmp =
            getTargetsToBuildForSources(sources, targets, computeAll);

        Object[] container =
            getRulesToBeBuiltForTargets(tmp[0], tmp[1], computeAll);

        // The first element of the result is the rule list. Wrapping it in a set removes duplicate
        // rules.
        List ruleList = (List) container[0];

        return new WTHashSet(ruleList);
    }


	/**
     *  Deletes the BuildRules of the BuildSources in the event target,
     *  unless the objects are converted to private working copies.
	 */
    private void deleteBuildRulesForPreConvert(WorkInProgressServiceEvent wipevent) throws WTException {

        // Converting to a private working copy keeps the rules. Every other conversion deletes
        // them.
        if(wipevent.getWipState() == WorkInProgressState.PRIVATE_WORKING) {
            if (logger.isDebugEnabled())
                logger.debug("converting from regular to private working thus no deletion of rule require, returning...");
            return;
        }

        Object eobj = wipevent.getEventTarget();
        WTCollection sources = null;
        // If the event target is not a collection, nothing is deleted.
        if(eobj instanceof WTCollection) {
            sources = ((WTCollection) eobj).subCollection(BuildSource.class);
        }
        else {
            //skip if it is not a collection
            return;
        }
        //expand the source set and delete all the rules found
        WTSet rules =  (WTSet) BuildServiceUtility.expand(sources, BuildRule.class,
								                          "buildTarget", null,
								                          true, true);
        PersistenceServerHelper.manager.remove(rules);
     }


	/**
	 * Dispatches a pre build event to all the listeners.
	 *
	 * @param	rules list of BuildRules
	 * @param	configSpec - the <code>ConfigSpec</code>
	 */
	private void dispatchPreBuildServiceEvent(List rules,
											  ConfigSpec configSpec) throws WTException {
		//dispatch build pre event
		WTHashSet targets = new WTHashSet();
		// A target shared by several rules is sent only once, because the set removes repeats.
		for(int i = 0; i < rules.size(); i++) {
			targets.add(((BuildRule) rules.get(i)).getBuildTarget());
		}
		// The event is vetoable, so a listener can throw to stop the build before it starts.
		getManagerService().dispatchVetoableEvent(
					new BuildServiceEvent("PRE_BUILD",
										  targets, configSpec),
					BuildServiceEvent.generateEventKey(
					"PRE_BUILD"));
	}

	/**
	 * Dispatches a post build event to all the listeners.
	 *
	 * @param	targets list of BuildTargets
	 * @param	configSpec - the <code>ConfigSpec</code>
	 */
	private void dispatchPostBuildServiceEvent(WTCollection targets,
											   ConfigSpec configSpec,
											   WTKeyedMap secondaryItems)
        throws WTException {
		// Vetoable like the pre event, and it also carries the caller's secondary items to the
		// listeners.
		getManagerService().dispatchVetoableEvent(
					new BuildServiceEvent("POST_BUILD", targets,
										  configSpec, secondaryItems),
					BuildServiceEvent.generateEventKey(
					"POST_BUILD"));
	}

    /**
     * Dispatches a build service event to all the listeners.
     *
     * @param	type type of the build service event
     * @param	targets list of BuildTargets
     * @param	configSpec - the <code>ConfigSpec</code>
     * @param	secondaryItems containing custom data
     */
    private void dispatchBuildServiceEvent(String type,	WTCollection targets,
										   ConfigSpec configSpec,
										   WTKeyedMap secondaryItems)
        throws WTException {
		// The event key is built from the same type string, so listeners registered for that type
		// receive it.
		getManagerService().dispatchVetoableEvent(
					new BuildServiceEvent(type, targets, configSpec,
										  secondaryItems),
					BuildServiceEvent.generateEventKey(type));
    }

    private void refreshAttributeContainer(WTCollection mostCurrent) throws WTException {
        try {

            WTCollection onlyIBAs = mostCurrent.subCollection(IBAHolder.class);
            if(onlyIBAs.size() > 0) {
                WTCollection refresh = new WTHashSet();
                Iterator ibaitr = onlyIBAs.persistableIterator();
                while(ibaitr.hasNext()) {
                    IBAHolder ih = (IBAHolder) ibaitr.next();
                    // Only holders without a loaded attribute container are refreshed. Holders
                    // that already have one are left untouched.
                    if(ih.getAttributeContainer()==null)
                        refresh.connect( (Persistable) ih, onlyIBAs);
                }
                // The IBA service is called once for the whole set, and only when there is
                // something to refresh.
                if(refresh.size()>0) {
                    IBAValueHelper.service.refreshAttributeContainer(refresh);
                }
            }
        } catch (RemoteException e) {
            // The remote failure is passed on wrapped in a WTException, which is all this method
            // declares.
            throw new WTException(e);
        }
    }
}
