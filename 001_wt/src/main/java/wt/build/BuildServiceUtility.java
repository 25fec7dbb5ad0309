/*
 * Routes check-out, check-in, undo-checkout and workspace events to the delegates of matching
 * build rules, and offers static helpers for build links, occurrences and working copies.
 * processBuildEvent takes the copy map from the event and filters out event types it does not
 * handle. It then turns the map into the objects to navigate, splits them into build sources and
 * targets, and expands each list over BuildRule links. The resulting rules are handed, grouped per
 * delegate by BuildDelegateFactory, to target-event and source-event delegates. The other public
 * methods stand alone: expand gathers links or their peer objects over every valid subclass of a
 * link class, markAsNonBuilt clears built state on links and occurrences, and the rest resolve
 * working copies, private working copies or checked-out iterations, some with access enforcement
 * switched off for the call. Apart from the logger and a string constant, no state outlives a
 * call.
 */
package wt.build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.epm.util.LinkUtilities;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMWorkspaceManagerEvent;
import wt.events.KeyedEvent;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.occurrence.OccurrenceHelper;
import wt.occurrence.OccurrenceableLink;
import wt.occurrence.UsesOccurrence;
import wt.org.WTPrincipal;
import wt.ownership.OwnershipHelper;
import wt.part.BuildStatus;
import wt.part.PartUsesOccurrence;
import wt.part.QuantityUnit;
import wt.part.WTPartUsageLink;
import wt.part.build.WTPartBuildHelper;
import wt.pds.DatabaseInfoUtilities;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.sandbox.SandboxServiceCheckinEvent;
import wt.sandbox.SandboxServiceCheckoutEvent;
import wt.sandbox.SandboxServiceUndoCheckoutEvent;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.Versioned;
import wt.vc.wip.WorkInProgressException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressServiceEvent;
import wt.vc.wip.WorkInProgressState;
import wt.vc.wip.Workable;

/**
 * Holds only static members, so each call works on its arguments and on the services it calls.
 */
public class BuildServiceUtility {
  public static final String ID_SEPARATOR = "&&";

  /**
   * Every message is built only after its level check, so the string concatenation is skipped when
   * that level is off.
   */
  private static final EPMLogger logger =
      EPMLogger.getLogger(BuildServiceUtility.class);

  /**
   * Utility method to handle various events coming up from check-in, check-out,
   * undo etc. and dispatch them to the build source and build target delegates.
   * @param theEvent
   * @throws WTException
   */
  public static void processBuildEvent(KeyedEvent theEvent)
      throws WTException {

    // The map is fetched before the event type is checked, so an event of a class getEventMap does
    // not handle throws UnsupportedOperationException even when its type would be filtered out
    // below.
    String event = theEvent.getEventType();
    WTValuedMap theMap = getEventMap(theEvent);

    if (!isValidEvent(event)) {
      return;
    }

    // A conversion checkout whose new state is private working stops here, and no rules are
    // dispatched for it.
    if (event.equals("POST_CONVERT_CHECKOUT") &&
        theEvent instanceof WorkInProgressServiceEvent) {
      WorkInProgressServiceEvent wipEvent = (WorkInProgressServiceEvent)theEvent;
      if (wipEvent.getWipState() == WorkInProgressState.PRIVATE_WORKING) {
        if (logger.isDebugEnabled()) {
          logger.debug(
              "no copy forrward as working copy is converting into private working");
        }
        return;
      }
    }

    // Keys are inflated in one batch before getObjectsToNavigate calls getObject on each of them.
    theMap.wtKeySet().inflate();
    // Values are also inflated in bulk, but only for these three event types.
    if (event.equals("POST_SB_CHECKIN_EVENT")
        || event.equals("PRE_CHECKIN")
        || event.equals("PRE_WORKSPACE_CHECKIN")) {
      theMap.wtValues().inflate();
    }

    // Index 0 holds the build sources and index 1 the build targets, in the order
    // getSourcesAndTargets builds the array.
    List[] sourceAndTargetList = getSourcesAndTargets(event, theMap);

    List buildSourceList = sourceAndTargetList[0];
    List buildTargetList = sourceAndTargetList[1];

    // The role strings are passed to dispatchBuildEvent as they stand: sourceRole goes with the
    // source list and targetRole with the target list when expand navigates BuildRule links.
    String sourceRole = "buildTarget";
    String targetRole = "buildSource";

    dispatchBuildEvent(theEvent, buildSourceList, sourceRole, BuildRule.class,
                       buildTargetList, targetRole);
  }

  /**
   * Picks the map by event class; sandbox and work-in-progress events supply it directly, each
   * with its own key/value direction. For workspace events the WIP map is inverted into a new map
   * and entries with a null value are dropped, so {A->B, C->null} becomes {B->A}. Any other event
   * class throws UnsupportedOperationException.
   */
  private static WTValuedMap getEventMap(KeyedEvent theEvent) {
    WTValuedMap theMap = null;
    if (theEvent instanceof SandboxServiceCheckoutEvent) {
      theMap = ((SandboxServiceCheckoutEvent)theEvent).
          getOriginalToWorkingCopyMap();
    }  else if (theEvent instanceof SandboxServiceUndoCheckoutEvent) {
      theMap = ((SandboxServiceUndoCheckoutEvent)theEvent).
          getWorkingToOriginalCopyMap();
    } else if (theEvent instanceof SandboxServiceCheckinEvent) {
        theMap = ((SandboxServiceCheckinEvent)theEvent).
            getWorkingCopyToCheckedInCopyMap();
    } else if (theEvent instanceof WorkInProgressServiceEvent) {
      theMap = ((WorkInProgressServiceEvent)theEvent).getTargetMap();
    } else if (theEvent instanceof EPMWorkspaceManagerEvent) {
      theMap = new WTValuedHashMap();
      WTKeyedMap wipMap = ((EPMWorkspaceManagerEvent)theEvent).getWIPMap();
      Iterator it = wipMap.wtKeySet().iterator();
      Object key;
      Object value;
      while (it.hasNext()) {
        key = it.next();
        value = wipMap.get(key);

        if (value != null) {
          theMap.put(value, key);
        }
      }
    } else {
      throw new UnsupportedOperationException();
    }

    return theMap;

  }

  /**
   * Both expansions return objects rather than links and inflate the peer role. The source-side
   * rules go to the target-event dispatcher and the remaining target-side rules to the
   * source-event dispatcher. Example: source rules {R1,R2} and target rules {R2,R3} send R1 and R2
   * through the first call and only R3 through the second.
   */
  private static void dispatchBuildEvent(
      KeyedEvent theEvent, List buildSourceList, String sourceRole,
      Class rule, List buildTargetList, String targetRole)
      throws WTException {

    // Find all rules where any source in this list is the buildSource
    WTSet buildSourceRules =
        (WTSet)expand(new WTHashSet(buildSourceList), rule, sourceRole, null, true, true);
    // Find all rules where any target in this list is the buildTarget
    WTSet buildTargetRules =
        (WTSet)expand(new WTHashSet(buildTargetList), rule, targetRole, null, true, true);

    // Rules found from both sides are dispatched only once, as source rules.
    if (buildSourceRules.size() > 0 && buildTargetRules.size() > 0) {
      // Removing from the target set while iterating the source set leaves the iterator valid,
      // because only the other collection changes.
      Iterator it = buildSourceRules.iterator();
      while (it.hasNext()) {
        Object temp = it.next();
        if (buildTargetRules.contains(temp)) {
          buildTargetRules.remove(temp);
        }
      }
    }

    dispatchBuildTargetEvent(buildSourceRules, theEvent);
    dispatchBuildSourceEvent(buildTargetRules, theEvent);
  }

  /**
   * The factory returns a map keyed by delegate, with an Object array of rules as each value. Each
   * array is copied element by element into a BuildRule array, so processEvent gets a typed array
   * whatever the runtime type of the stored array. Each delegate is called once with its own group
   * of rules.
   */
  private static void dispatchBuildTargetEvent(WTSet rules, KeyedEvent theEvent)
      throws WTException {
    BuildDelegateFactory factory = new BuildDelegateFactory();
    // An empty set returns before the factory is asked, so no delegate is called.
    if (rules.size() == 0) {
      return;
    }
    BuildRule[] buildRules = new BuildRule[0];
    // toArray with a zero-length BuildRule array returns a new typed array sized to the set.
    buildRules = (BuildRule[])rules.toArray(buildRules);
    Map delegateMap = (Map)factory.getBuildTargetEventDelegateMap(buildRules, theEvent);
    Iterator it = ((Set)delegateMap.entrySet()).iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      BuildTargetEventDelegate handler= (BuildTargetEventDelegate)entry.getKey();
      Object[] objectsArray = (Object[])entry.getValue();
      BuildRule[] theRules = new BuildRule[objectsArray.length];
      for (int i = 0; i < objectsArray.length; i++) {
        theRules[i] = (BuildRule)objectsArray[i];
      }
      handler.processEvent(theRules, theEvent);
    }
  }

  /**
   * Mirrors dispatchBuildTargetEvent for the target-side rules, using the factory's source-event
   * delegate map and BuildSourceEventDelegate handlers.
   */
  private static void dispatchBuildSourceEvent(WTSet rules, KeyedEvent theEvent)
      throws WTException {
    BuildDelegateFactory factory = new BuildDelegateFactory();
    if (rules.size() == 0) {
      return;
    }
    BuildRule[] buildRules = new BuildRule[0];
    buildRules = (BuildRule[])rules.toArray(buildRules);
    Map delegateMap =  (Map)factory.getBuildSourceEventDelegateMap(buildRules, theEvent);
    Iterator it = ((Set)delegateMap.entrySet()).iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      BuildSourceEventDelegate handler= (BuildSourceEventDelegate)entry.getKey();
      Object[] objectsArray = (Object[])entry.getValue();
      BuildRule[] theRules = new BuildRule[objectsArray.length];
      for (int i = 0; i < objectsArray.length; i++) {
        theRules[i] = (BuildRule)objectsArray[i];
      }
      handler.processEvent(theRules, theEvent);
    }
  }

  /**
   * Turns the event map into the objects whose rules must be found; every key must be a
   * WTReference to an Iterated object. For a key that is not the latest iteration, PRE_CHECKIN and
   * PRE_UNDO_CHECKOUT add the value and queue the key, POST_CHECKOUT and POST_CONVERT_CHECKOUT
   * only queue the key, and other types add nothing. For a latest key, every handled type adds the
   * key, the check-in and pre-check-in/undo types also add the value, and an unlisted type throws
   * IllegalArgumentException.
   */
  private static List getObjectsToNavigate(String event, Map theMap)
      throws WTException {
    WTArrayList latestItertions = new WTArrayList(theMap.size());
    List collection = new ArrayList(theMap.size());
    Iterator it = theMap.entrySet().iterator();
    Versioned preIteration;
    Versioned postIteration;
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      Iterated iteration = (Iterated)((WTReference)entry.getKey()).getObject();
      boolean isLatest = iteration.isLatestIteration();
      if (isLatest == false) {
        if (event.equals("PRE_CHECKIN")
            || event.equals("PRE_UNDO_CHECKOUT")) {
          latestItertions.addElement(((WTReference)entry.getKey()).getObject());
          collection.add(((WTReference)entry.getValue()).getObject());
        } else if (event.equals("POST_CHECKOUT")
                   || event.equals("POST_CONVERT_CHECKOUT")) {
          // No value from entry map required for POST_CHECKOUT and POST_CONVERT_CHECKOUT events
          latestItertions.addElement(((WTReference)entry.getKey()).getObject());
          // continue only ends this entry's pass; the key still contributes later, through its
          // latest iteration.
          continue;
        }
      } else {
        if (event.equals("POST_SB_CHECKOUT_EVENT")) {
          preIteration = (Versioned)((WTReference)entry.getKey()).getObject();
          collection.add(preIteration);
        } else if (event.equals("PRE_SB_UNDO_CHECKOUT_EVENT")) {
          preIteration = (Versioned)((WTReference)entry.getKey()).getObject();
          collection.add(preIteration);
        } else if (event.equals("POST_SB_CHECKIN_EVENT")) {
          preIteration = (Versioned)((WTReference)entry.getKey()).getObject();
          postIteration = (Versioned)((WTReference)entry.getValue()).getObject();
          collection.add(preIteration);
          collection.add(postIteration);
        } else if (event.equals("PRE_CHECKIN")
                   || event.equals("PRE_UNDO_CHECKOUT")
                   || event.equals("PRE_WORKSPACE_CHECKIN")) {
          collection.add(((WTReference)entry.getKey()).getObject());
          collection.add(((WTReference)entry.getValue()).getObject());
        } else if (event.equals("POST_CHECKOUT")
                   || event.equals("POST_CONVERT_CHECKOUT")) {
          // No value from entry map required for POST_CHECKOUT and POST_CONVERT_CHECKOUT events
          collection.add(((WTReference)entry.getKey()).getObject());
        } else {
          throw (new IllegalArgumentException());
        }
      }
    }
    // The lookup is skipped when nothing was queued. Example: a PRE_CHECKIN map with one stale key
    // K and value W yields [W, latest iteration of K], since queued results are appended at the
    // end.
    if (latestItertions.size() != 0) {
      WTValuedMap latests =
          VersionControlHelper.service.getLatestIterations(latestItertions, false);
      Iterator iter = latests.wtValues().persistableIterator();
      while (iter.hasNext()) {
        collection.add(iter.next());
      }
    }
    return collection;
  }

  // Using events of both KeyedEvent and WorkInProgressEvent
  private static boolean isValidEvent(String event) {
    // Exactly these eight type strings pass; processBuildEvent returns early for every other type,
    // and getObjectsToNavigate branches only on these.
    if (!event.equals("POST_SB_CHECKOUT_EVENT")
        && !event.equals("PRE_SB_UNDO_CHECKOUT_EVENT")
        && !event.equals("POST_SB_CHECKIN_EVENT")
        && !event.equals("PRE_CHECKIN")
        && !event.equals("PRE_UNDO_CHECKOUT")
        && !event.equals("PRE_WORKSPACE_CHECKIN")
        && !event.equals("POST_CHECKOUT")
        && !event.equals("POST_CONVERT_CHECKOUT")) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * An object that is both a BuildTarget and a BuildSource goes into both lists, and one that is
   * neither is dropped. Duplicates are kept here and collapse later, when dispatchBuildEvent wraps
   * each list in a WTHashSet.
   */
  private static List[] getSourcesAndTargets(String event, Map theMap)
      throws WTException {
    List buildTargetList = new ArrayList(theMap.size());
    List buildSourceList = new ArrayList(theMap.size());

    for (Iterator it = getObjectsToNavigate(event, theMap).iterator();
        it.hasNext(); ) {
      Object thePersistable = it.next();

      if (thePersistable instanceof BuildTarget) {
        buildTargetList.add(thePersistable);
      }
      if (thePersistable instanceof BuildSource) {
        buildSourceList.add(thePersistable);
      }
    }

    return new List[] {buildSourceList, buildTargetList};
  }

  /**
   * Builds a new map from each key persistable to its value, looking the value up by the key's
   * object identifier. A value that is a WTReference is replaced by the object it refers to; any
   * other value is stored as it is.
   */
  public static WTKeyedMap getReferenceMap(WTKeyedMap map)
      throws WTException {
    WTKeyedMap refMap = null;

    refMap = new WTValuedHashMap(10, 2);
    Iterator enumMarkers = map.wtKeySet().persistableIterator();

    Persistable targetSrc;
    Object target;
    Object tempObj;

    while (enumMarkers.hasNext()) {
      targetSrc = (Persistable)enumMarkers.next();
      tempObj = map.get(targetSrc.getPersistInfo().getObjectIdentifier());

      if (tempObj instanceof WTReference) {
        target = ( (WTReference)tempObj).getObject();
      } else {
        target = tempObj;
      }

      refMap.put(targetSrc, target);
    }

    return refMap;

  }

  /**
   * Scans the entries linearly for a key equal to the reference. If no key matches, it falls back
   * to getEntryByValue, so a reference held only as a value is still found. Returns null when
   * neither scan matches, and a miss costs two full passes over the map.
   */
  public static WTKeyedMap.WTEntry getEntry(WTKeyedMap theMap, WTReference theRef) {
    Set theSet = theMap.entrySet();
    Iterator it = theSet.iterator();
    WTKeyedMap.WTEntry theEntry = null;
    while (it.hasNext()) {
      WTKeyedMap.WTEntry entry = (WTKeyedMap.WTEntry)it.next();
      if (theRef.equals(entry.getKey())) {
        theEntry = entry;
        break;
      }
    }
    // fall back to a match on the value
    if (theEntry == null) {
      theEntry = getEntryByValue(theMap, theRef);
    }

    return (theEntry);
  }

  /**
   * Returns the first entry in iteration order whose value equals the reference, or null. With
   * duplicate values, which entry is returned depends on the map's iteration order.
   */
  public static WTKeyedMap.WTEntry getEntryByValue(WTKeyedMap theMap,
      WTReference theRef) {
    Set theSet = theMap.entrySet();
    Iterator it = theSet.iterator();
    WTKeyedMap.WTEntry theEntry = null;
    while (it.hasNext()) {
      WTKeyedMap.WTEntry entry = (WTKeyedMap.WTEntry)it.next();
      if (theRef.equals(entry.getValue())) {
        theEntry = entry;
        break;
      }
    }
    return (theEntry);
  }

  /**
   * Undoes built state in two passes. First, BuildableLink links on the thePersistable role are
   * expanded as links without inflating peers, and each one marked as built gets markAsBuilt with
   * null. Then each occurrence whose context reference id is among the sources is read. Built
   * BuildableOccurrences get the same treatment, and PartUsesOccurrences among them also lose
   * their component ID. Unbuilt PartUsesOccurrences with TO_BE_BUILT status are collected too.
   */
  public static void markAsNonBuilt(WTHashSet inputSources)
      throws WTException {

    // An empty set returns at once, so no update, query or service call is made.
    if (inputSources.size() == 0) {
      return;
    }
    WTCollection theRules;
    Class linkClass = wt.build.BuildableLink.class;
    String role = "thePersistable";

    theRules = expand(inputSources, linkClass, role, null, false, false);
    WTCollection buildLinksToUpdate = new WTArrayList(theRules.size());

    WTKeyedHashMap occurrencesMap;

    Iterator ruleEnum = theRules.persistableIterator();
    BuildableLink buildLink;
    while (ruleEnum.hasNext()) {
      buildLink = (BuildableLink)ruleEnum.next();
      if (BuildHelper.isMarkedAsBuilt(buildLink)) {
        BuildHelper.markAsBuilt(buildLink, null);
        buildLinksToUpdate.add(buildLink);
      }
    }
    // One batched update covers all changed links; the collection is empty when none were marked.
    PersistenceServerHelper.manager.update(buildLinksToUpdate);

    QuerySpec querySpec = new QuerySpec(UsesOccurrence.class);

    // One query matches the id part of each occurrence's context reference against the ids of all
    // input sources.
    SearchCondition searchCond =
        new SearchCondition(UsesOccurrence.class,
                            "contextReference.key.id",
                            inputSources.toIdArray());
    querySpec.appendWhere(searchCond, 0);
    QueryResult result = PersistenceHelper.manager.find(querySpec);

    occurrencesMap = new WTKeyedHashMap();

    UsesOccurrence occurrence;
    BuildableOccurrence buildableOcc;
    PartUsesOccurrence puo;

    while (result.hasMoreElements()) {
      occurrence = (UsesOccurrence)result.nextElement();
      if (occurrence instanceof BuildableOccurrence) {
        buildableOcc = (BuildableOccurrence)occurrence;
        if (BuildHelper.isMarkedAsBuilt(buildableOcc)) {
          BuildHelper.markAsBuilt(buildableOcc, null);
          if (buildableOcc instanceof PartUsesOccurrence) {
            // The veto exception is wrapped so that the method throws only its declared
            // WTException.
            try {
              ( (PartUsesOccurrence)buildableOcc).setComponentID(null);
            } catch (WTPropertyVetoException wpve) {
              throw new WTException(wpve);
            }
          }
          // Only the keys matter; the key set and the map feed the two service calls at the end.
          occurrencesMap.put(buildableOcc, null);
        } else if (buildableOcc instanceof PartUsesOccurrence) {
          puo = (PartUsesOccurrence)buildableOcc;
          if (BuildStatus.TO_BE_BUILT.equals(puo.getBuildStatus())) {
            occurrencesMap.put(buildableOcc, null);
          }
        }
      }
    }

    // Disassociation runs on the collected occurrences before saveUsesOccurrenceAndData stores
    // them.
    WTPartBuildHelper.service.disassociatePartStructureLinks(inputSources,
        occurrencesMap.wtKeySet());
    OccurrenceHelper.service.saveUsesOccurrenceAndData(occurrencesMap);

  }

/**
 * Utility method to do an expansion of all the inputSources that have a
 * relationship with the role name specified as "rolename" parameter.
 * @param inputSources The collection of start points.
 * @param linkClassName The class name of the link to expand.
 * @param rolename The role to expand on.
 * @param querySpec The query specification for additional filtering.
 * @param objectsOnly If true return only objects not links.
 * @param inflateRolePeer set to true if links hydration is desired
 * @return The result collection.
 * @throws WTException thrown if the expand operation fails.
 */
  public static WTCollection expand(WTCollection inputSources,
                                    Class linkClassName,
                                    String rolename,
                                    QuerySpec querySpec, boolean objectsOnly, boolean inflateRolePeer)
      throws WTException {
    // Null or empty input returns a new empty set without querying, which also keeps the WTSet
    // casts made by callers valid.
    if (inputSources == null || inputSources.size() == 0) {
      return new WTHashSet();
    }
    WTSet theRules = new WTHashSet();

    // Every valid subclass of the link class is navigated on its own, so each concrete link type
    // is searched.
    Collection linkClassInfos =
        DatabaseInfoUtilities.getValidSubClassInfos(linkClassName);
    NavigateCollectors.AbstractCollector collector;
    // One collector is created before the loop and shared by every subclass's expansion;
    // objectsOnly chooses LinksObjects, otherwise Links.
    if (objectsOnly) {
      collector = new NavigateCollectors.LinksObjects(new WTHashSet());
    } else {
      collector = new NavigateCollectors.Links(new WTHashSet());
    }
    for (Iterator it = linkClassInfos.iterator(); it.hasNext(); ) {
      ClassInfo info = (ClassInfo)it.next();
      Class theClass = info.getBusinessClass();

      WTSet tempCollector =
          (WTSet)EPMSrvStructureHelper.service.
          expand(inputSources, theClass, rolename, querySpec, collector);
      // inflate the objects on the other role of the links
      if (inflateRolePeer && tempCollector.size() > 0) {
        // The role to inflate is the one that introspection records as the other end of rolename
        // for this subclass.
        String otherInflateRole =
            WTIntrospector.getLinkInfo(theClass).getRole(rolename).getOtherRole().
            getName();
        LinkUtilities.inflateRoleObjects(tempCollector, theClass,
                                         otherInflateRole, inputSources);
      }
      // Results from all subclasses merge into one set, so an object reached through several link
      // types appears once.
      theRules.addAll(tempCollector);
    }
    return theRules;
  }

  /**
   * Returns the inputs already checked out to theUser, plus at most one further iteration found
   * among the rest. The rest are narrowed to the locked ones and all their iterations are queried
   * together. The scan stops at the first iteration checked out to theUser. Example: input A
   * checked out to the user, and B locked with its iteration B1 checked out to the user, give [A,
   * B1] when B1 is the first match. Every input must be Workable.
   */
  public static WTCollection isAnyIterationCheckedOut(WTCollection resolvedSet,
      WTPrincipal theUser)
      throws WTException {

    WTCollection existingWorkingCopies = new WTArrayList();
    // Holds the inputs not checked out to theUser until getLocked narrows it to the locked ones.
    WTCollection checkedOut = new WTArrayList();
    Iterator it = resolvedSet.persistableIterator();
    while (it.hasNext()) {
      Workable theObject = (Workable)it.next();
      if (WorkInProgressHelper.isCheckedOut(theObject, theUser)) {
        existingWorkingCopies.add(theObject);
      } else {
        checkedOut.add(theObject);
      }
    }
    // Check whether another iteration of the remaining objects is checked out to the user.
    if (!checkedOut.isEmpty()) {
      checkedOut = WorkInProgressHelper.service.getLocked(checkedOut);
      if (!checkedOut.isEmpty()) {
        QueryResult qr =
            VersionControlHelper.service.iterationsOf(checkedOut,
                Iterated.class, false);
        while (qr.hasMoreElements()) {
          Iterated iterated = (Iterated)qr.nextElement();
          if (WorkInProgressHelper.isCheckedOut( (Workable)iterated, theUser)) {
            existingWorkingCopies.add(iterated);
            break;
          }
        }

      }
    }
    return existingWorkingCopies;
  }

  /**
   * Reads the owner of objectToBeBuilt and asks whether otherObject is checked out to that
   * principal. With no owner it returns false without asking.
   */
  public static boolean isCheckedOutToSameUser(Workable objectToBeBuilt,
                                               Workable otherObject)
      throws WTException {

    // See if this is checked out to the same user.
    WTPrincipal user = OwnershipHelper.getOwner(objectToBeBuilt);
    boolean isSameuser = false;
    if (user != null) {
      isSameuser = WorkInProgressHelper.isCheckedOut(otherObject, user);
    }
    return isSameuser;
  }

  /**
   * Finds the working copy to build on, with access enforcement off and the earlier setting
   * restored in finally on every return or throw. A non-private working copy is returned as it is.
   * An object that is not checked out yields null, unless it is locked and one of its iterations
   * is checked out; then that iteration's working copy is returned. A checked-out object is
   * resolved from existingRules first, and otherwise from the service's working copy.
   */
  public static Workable workingCopyOf(Workable buildObject,
                                       BuildRule[] existingRules,
                                       boolean isBuildObjectRoleA)
      throws WTException {

    boolean accessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
    try {
      // A private working copy falls through to the checks below instead of being returned.
      if (WorkInProgressHelper.isWorkingCopy(buildObject)) {
        if (!WorkInProgressHelper.isPrivateWorkingCopy(buildObject)) {
          return buildObject;
        }
      }

      if (!WorkInProgressHelper.isCheckedOut(buildObject)) {
        if (WorkInProgressHelper.service.isLocked(buildObject)) {
          for (QueryResult qr = VersionControlHelper.service.iterationsOf(
                buildObject); qr.hasMoreElements(); ) {
            Workable theObject = (Workable)qr.nextElement();
            // See if this is checked out.
            if (WorkInProgressHelper.isCheckedOut(theObject)) {
              Workable workingCopy =
                  (Workable)WorkInProgressHelper.service.workingCopyOf(theObject);
              return workingCopy; // To build on working copy.
            }
          }
          return null;
        } else {
          return null;
        }
      } else {
        // existingRules must not be null here; an empty array goes straight to the service lookup.
        for (int i = 0; i < existingRules.length; i++) {
          BuildRule existingRule = existingRules[i];
          Workable buildSource;
          if (isBuildObjectRoleA) {
            buildSource = (Workable)existingRule.getRoleAObject();
          } else {
            buildSource = (Workable)existingRule.getRoleBObject();
          }

          // Rule ends in another version series are skipped before the predecessor test. Example:
          // a buildObject in series A never matches a rule end in series B.
          if (!VersionControlHelper.getVersionIdentifier( (Versioned)buildObject).
              getSeries().
              equals(VersionControlHelper.getVersionIdentifier( (Versioned)
              buildSource).getSeries())) {
            continue;
          }

          ObjectReference orDest =
              ObjectReference.newObjectReference(buildObject);
          // The role end picked by isBuildObjectRoleA counts as the working copy when its
          // predecessor is buildObject, unless it is a private working copy.
          if (orDest.equals(buildSource.getIterationInfo().getPredecessor()) &&
              !WorkInProgressHelper.isPrivateWorkingCopy(buildSource)) {
            return buildSource;

          }

        }
        Workable workingCopy =
            (Workable)WorkInProgressHelper.service.workingCopyOf(buildObject);
        return workingCopy;
      }
    } finally {
      SessionServerHelper.manager.setAccessEnforced(accessEnforced);
    }

  }

  /**
   * Given a collection of workable objects returns a Map keyed by those
   * objects, with the Collection of their private working copies as values.
   *
   */
  public static Map privateWorkingCopiesOf(WTCollection ByDefOrsDef)
      throws WTException {
    if (logger.isDebugEnabled()) {
      logger.debug("Inside " + "privateWorkingCopiesOf");
    }
    // Access enforcement stays off for the whole method, and the finally block restores the
    // earlier setting.
    boolean accessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
    try {
      // An input gets no entry when none of its iterations is a key in the map from
      // pvtWkgCopiesOf. It gets an empty set when its iterations appear there but none has a
      // private copy.
      Map theHash = new HashMap();

      WTCollection workCollection = new WTHashSet();

      Iterator enuma = ByDefOrsDef.persistableIterator();
      while (enuma.hasNext()) {
        Workable objIter = (Workable)enuma.next();
        WTCollection theSet = new WTHashSet();
        // a private working copy maps to itself
        if (WorkInProgressHelper.isPrivateWorkingCopy(objIter)) {
          theSet.add(objIter);
          theHash.put(objIter, theSet);
        } else if (!WorkInProgressHelper.isCheckedOut(objIter) ||
                   !WorkInProgressHelper.isWorkingCopy(objIter)) {
          workCollection.add(objIter);
        }
      }

      if (!workCollection.isEmpty()) {

        // Each value is a QueryResult of the key's iterations; all of them are pooled so that
        // private working copies are looked up in one call.
        WTKeyedMap theMap = VersionControlHelper.service.allIterationsFrom(
            workCollection);

        WTCollection theCol = new WTArrayList();
        for (Iterator it = theMap.entrySet().iterator(); it.hasNext(); ) {
          WTKeyedMap.WTEntry ent = (WTKeyedMap.WTEntry)it.next();
          theCol.addAll( (QueryResult)ent.getValue());
        } // for it
        WTKeyedMap workingCopyMap = pvtWkgCopiesOf(theCol);

        // Now build the theHash map.
        for (Iterator it = theMap.entrySet().iterator(); it.hasNext(); ) {
          WTKeyedMap.WTEntry ent = (WTKeyedMap.WTEntry)it.next();
          Workable or = (Workable)ent.getKeyAsPersistable();
          QueryResult qr = (QueryResult)ent.getValue();
          while (qr.hasMoreElements()) {
            Workable key = (Workable)qr.nextElement();
            // Iterations missing from workingCopyMap add nothing. The entry for the input is
            // created on the first hit, so several iterations merge into one set.
            if (workingCopyMap.containsKey(key)) {
              WTCollection theCol2 = (WTCollection)workingCopyMap.get(key);
              WTCollection val = (WTCollection)theHash.get(or);
              if (val == null) {
                val = new WTHashSet();
                theHash.put(or, val);
              }
              val.addAll(theCol2);
            }
          }
        } // for it.hasNext
      }
      return theHash;
    } finally {
      SessionServerHelper.manager.setAccessEnforced(accessEnforced);
    }
  }

  /**
   *private method returning, for the originals of the given copies, their
   *private working copies. Used only by the privateWorkingCopiesOf() method
   *of BuildServiceUtility
   *@param objs -  copies for which pvt WC are sought.
   *@return map keyed by original, with the collection of pvt WC as value.
   *The value might be empty.
   */
  private static WTKeyedMap pvtWkgCopiesOf(WTCollection objs)
      throws WorkInProgressException, WTException {
    // Asks the service for a map from each working copy to its original, then groups the entries
    // by original. Every original seen gets a list, but only keys that are private working copies
    // are added, so a list may stay empty. ckoutCopy holds the map's key and workingCopy its
    // value.
    if (logger.isDebugEnabled()) {
      logger.debug("Inside " + "pvtWkgCopiesOf");
    }
    WTValuedMap map = WorkInProgressHelper.service.getWorkingToOriginalMap(objs);

    WTKeyedMap ht = new WTKeyedHashMap(objs.size());
    for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
      WTValuedMap.WTValuedEntry theEntry = (WTValuedMap.WTValuedEntry)it.next();
      Workable ckoutCopy = (Workable)theEntry.getKeyAsPersistable();
      Workable workingCopy = (Workable)theEntry.getValueAsPersistable();
      Object theVal = null;
      WTCollection theColl = null;
      // Keeps one list per original when several copies point to it.
      if (ht.containsKey(workingCopy)) {
        theColl = (WTCollection)ht.get(workingCopy);
      } else {
        theColl = new WTArrayList();
        ht.put(workingCopy, theColl);
      }
      // Only private working copies are collected.
      if (WorkInProgressHelper.isPrivateWorkingCopy(ckoutCopy)) {
        theColl.add(ckoutCopy);
      }
    }
    return ht;
  }

  /**
   * Maps copies for building. Each input working copy is matched against existingRules: the first
   * role end, picked by isBuildObjectRoleA, that is in the same version series and equals the
   * copy's predecessor becomes its value. Unmatched working copies go together to
   * getCheckedOutToWorkingMap, and each entry of that result is added reversed, value to key.
   * Inputs that are not working copies are ignored.
   */
  public static WTValuedMap getWorkingToOriginalMap(WTCollection ByDefOrsDef,
      WTSet existingRules,
      boolean isBuildObjectRoleA) throws
      WTException {
    WTValuedHashMap theMap = new WTValuedHashMap();
    WTHashSet allResolvedSetNotWorkingCopies = new WTHashSet();
    Iterator itResolvedSet = ByDefOrsDef.persistableIterator();
    while (itResolvedSet.hasNext()) {
      Workable object = (Workable)itResolvedSet.next();
      // Check if the object is a workingCopy, then get the existingworking copy that has relationship with the input resolved set.
      if (WorkInProgressHelper.isWorkingCopy(object)) {
        Workable coBuildSource = null;
        for (Iterator it = existingRules.persistableIterator(); it.hasNext(); ) {
          BuildRule existingRule = (BuildRule)it.next();
          Workable buildSource;
          if (isBuildObjectRoleA) {
            buildSource = (Workable)existingRule.getRoleAObject();
          } else {
            buildSource = (Workable)existingRule.getRoleBObject();
          }
          // A rule end in another version series is skipped before any reference is built for the
          // predecessor test.
          if (!VersionControlHelper.getVersionIdentifier( (Versioned)buildSource).
              getSeries().
              equals(VersionControlHelper.getVersionIdentifier( (Versioned)
              object).getSeries())) {
            continue;
          }
          ObjectReference orSrc = ObjectReference.newObjectReference(
              buildSource);
          if (orSrc.equals(object.getIterationInfo().getPredecessor())) {
            coBuildSource = buildSource;// working copy of that has link to input resolved set.
            // Breaking here keeps the first match in the iteration order of existingRules.
            break;
          }
        }
        if (coBuildSource != null) {
          theMap.put(object, coBuildSource); // working copy to original map.
        } else {
          allResolvedSetNotWorkingCopies.add(object);
        }
      }
    }
    // The service is called once for all unmatched copies, and not at all when every copy matched.
    if (allResolvedSetNotWorkingCopies.size() > 0) {
      WTValuedMap workingToOrigMap = WorkInProgressHelper.service.
          getCheckedOutToWorkingMap(allResolvedSetNotWorkingCopies);
      Iterator enuma = workingToOrigMap.wtKeySet().persistableIterator();

      while (enuma.hasNext()) {
        Workable wkgCopy = (Workable)enuma.next();
        Workable ckoutObj = (Workable)workingToOrigMap.getPersistable(wkgCopy);
        theMap.put(ckoutObj, wkgCopy);
      }
    }
    return theMap;

  }

  /**
   * Utility method to determine if underlying link is for a bulk item.
   *
   */
  public static boolean isLinkForBulkItem(OccurrenceableLink occLink)
      throws WTException {
    if (logger.isTraceEnabled()) {
      logger.trace("Entering isLinkForBulkItem with link  = " + occLink);
    }
    // Only a WTPartUsageLink can be bulk; any other link returns false. A usage link is bulk when
    // its quantity is zero AS_NEEDED. Otherwise it is bulk when any built occurrence has a
    // quantity other than exactly one EA. Example: a link whose occurrences are each 1 EA is not
    // bulk, but one occurrence of amount 2 makes it bulk and ends the scan.
    boolean isBulkItem = false;
    if (occLink instanceof WTPartUsageLink) {
      WTPartUsageLink usageLink = (WTPartUsageLink)occLink;
      if (logger.isDebugEnabled()) {
        logger.debug("Link qty = " + usageLink.getQuantity().getAmount() +
                     " unit = " +
                     usageLink.getQuantity().getUnit());
      }
      // Both parts must hold; an amount of zero with any other unit falls through to the
      // occurrence check.
      if (usageLink.getQuantity().getAmount() == 0 &&
          usageLink.getQuantity().getUnit().equals(QuantityUnit.AS_NEEDED)) {
        isBulkItem = true;
      } else {
        // check for for PartUsesOcc qty
        Iterator enuma = BuildHelper.service.getBuiltOccurrences(usageLink).
            persistableIterator();
        while (enuma.hasNext()) {
          PartUsesOccurrence partuo = (PartUsesOccurrence)enuma.next();
          if (logger.isDebugEnabled()) {
            logger.debug("PartUsesOccurrence qty = " +
                         partuo.getQuantity().getAmount() +
                         " unit = " + partuo.getQuantity().getUnit());
          }
          if (partuo.getQuantity().getAmount() != 1 ||
              !partuo.getQuantity().getUnit().equals(QuantityUnit.EA)) {
            isBulkItem = true;
            break;
          }
        }// while on occ
      } // if
    } // if
    if (logger.isTraceEnabled()) {
      logger.
          trace("Leaving isLinkForBulkItem with bulkItem  = " + isBulkItem);
    }

    return isBulkItem;
  }

} // End of BuildServiceUtility
