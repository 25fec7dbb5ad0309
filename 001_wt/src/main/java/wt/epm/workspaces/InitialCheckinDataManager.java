/*
 * Records, reads, and deletes per-object initial check-in data, which links each new object in an
 * EPM workspace to the folder it should land in. The same class also resolves a target location
 * for any set of objects, either as a Folder or as a cabinet-based path string. Working copies
 * take their predecessor's folder. Objects with check-in data take their recorded folder, or else
 * the workspace or rule default. Any remaining object takes its current folder. Folder lookups run
 * with access enforcement switched off, then read access is checked, and each unreadable folder is
 * replaced by a NotAuthorizedException in the result.
 */
package wt.epm.workspaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.access.NotAuthorizedException;
import wt.epm.util.EPMCache;
import wt.epm.util.EPMFilters;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryKey;
import wt.fc.WTReference;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.Folder;
import wt.folder.FolderHelper;
import wt.folder.SubFolder;
import wt.inf.container.WTContainerRef;
import wt.part.WTPart;
import wt.query.ClassTableExpression;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.WhereExpression;
import wt.rule.init.InitRuleFacade;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.baseline.BaselineMember;

class InitialCheckinDataManager {

  /**
   * Resource bundle for the "137" and "138" messages thrown when check-in data is missing.
   */
  private static final String EPMRESOURCE = "wt.epm.util.EPMResource";
  private static final EPMLogger logger = EPMLogger.getLogger(InitialCheckinDataManager.class);
  /**
   * Resource bundle for the "19" message of the NotAuthorizedException that stands in for
   * unreadable folders.
   */
  private static final String ACCESS_RESOURCE = "wt.access.accessResource";

  /**
   * Builds one unsaved EPMInitialCheckinData per new object of each class in
   * CLS_ALLOWED_IN_WORKSPACE. All of them are stored in a single call, and objects of other
   * classes get no record.
   */
  protected static void create(WTCollection newObjects) throws WTException {
    WTCollection epmData = new WTArrayList();
    ObjectReference ref;
    for (Class c : EPMWorkspaceHelper.CLS_ALLOWED_IN_WORKSPACE) {
      for (Iterator it = newObjects.referenceIterator(c, true); it.hasNext();) {
        ref = (ObjectReference) it.next();
        epmData.add(EPMInitialCheckinData.newEPMInitialCheckinData(ref));
      }
    }
    PersistenceHelper.manager.store(epmData);
  }

  /**
   * The map is keyed by new object and holds target folder references. Each key must already have
   * a record from create, so an empty map returns early before any query runs.
   */
  protected static void setTargetFolder(WTKeyedMap targetFolder) throws WTException {
    if (targetFolder.size() == 0) {
      return;
    }
    try {
      WTCollection epmData = getInitialCheckinData(targetFolder.wtKeySet());
      // A count mismatch means some keys have no record; the message gets the missing count and
      // the total, e.g. 5 keys with 3 records gives "2" and "5".
      if (epmData.size() != targetFolder.size()) {
        throw new WTException(EPMRESOURCE, "137", new Object[]{String.valueOf(targetFolder.size()
            - epmData.size()), String.valueOf(targetFolder.size())});
      }
      WTCollection dataToUpdate = new WTArrayList();
      EPMInitialCheckinData data;
      ObjectReference targetFolderRef;
      for (Iterator it = epmData.persistableIterator(); it.hasNext();) {
        data = (EPMInitialCheckinData) it.next();
        // The record's new-object key is looked up in the caller's map, so the map must be keyed
        // by the same identifiers the records hold.
        targetFolderRef = (ObjectReference) targetFolder.get(data.getNewObjectReference().getKey());
        data.setTargetFolderReference(targetFolderRef);
        dataToUpdate.add(data);
      }
      // All updated records are saved in one modify call, so nothing is written unless every key
      // had a record.
      PersistenceHelper.manager.modify(dataToUpdate);
    } catch (WTPropertyVetoException ex) {
      throw new WTException(ex);
    }
  }

  /**
   * An empty input returns an empty set without querying; otherwise one query matches the
   * new-object id against every id in the collection.
   */
  protected static WTSet getInitialCheckinData(WTCollection newObjects) throws WTException {
    if (newObjects.size() == 0) {
      return new WTHashSet();
    }
    Class targetClass = EPMInitialCheckinData.class;
    QuerySpec qs = new QuerySpec(targetClass);
    WhereExpression idInArray =
        EPMQueryHelper.buildExpression(targetClass, "newObjectReference.key.id", newObjects
            .toIdArray());
    // Index 0 is the only class in this QuerySpec.
    qs.appendWhere(idInArray, new int[]{0});
    WTSet epmData = new WTHashSet();
    PersistenceHelper.manager.find(qs, epmData);
    return epmData;
  }

  /**
   * Only EPMInitialCheckinData is selected (the true flag); BaselineMember is appended unselected
   * and serves only as the join table.
   */
  protected static WTSet getInitialCheckinData(EPMWorkspace workspace) throws WTException {
    QuerySpec qs = new QuerySpec();
    int idx1 = qs.appendClassList(EPMInitialCheckinData.class, true);
    int idx2 = qs.appendClassList(BaselineMember.class, false);
    // members of the workspace checkpoint joined to their initial check-in data
    long checkpointId =
        ((ObjectIdentifier) workspace.getCheckpointReference().getKey()).getId();
    SearchCondition sc1 =
        new SearchCondition(BaselineMember.class, "roleAObjectRef.key.id", "=", checkpointId);
    qs.appendWhere(sc1, new int[]{idx2});
    qs.appendAnd();
    SearchCondition sc2 =
        new SearchCondition(EPMInitialCheckinData.class, "newObjectReference.key.id",
            BaselineMember.class, "roleBObjectRef.key.id");
    qs.appendWhere(sc2, new int[]{idx1, idx2});
    WTSet epmData = new WTHashSet();
    PersistenceHelper.manager.find(qs, epmData);
    return epmData;
  }

  /**
   * Returns a map from each new object reference either to a cabinet-based path (getFolder true)
   * or to the target Folder object. Every input must have a record, or error "138" reports the
   * found and requested counts.
   */
  protected static WTKeyedMap getTargetFolder(WTCollection newObjects, boolean getFolder)
      throws WTException {
    if (newObjects.size() == 0) {
      return CollectionsHelper.EMPTY_KEYED_MAP;
    }

    WTCollection epmData = getInitialCheckinData(newObjects);
    if (epmData.size() != newObjects.size()) {
      throw new WTException(EPMRESOURCE, "138", new Object[]{String.valueOf(epmData.size()),
          String.valueOf(newObjects.size())});
    }

    WTKeyedMap targetFolder;
    EPMInitialCheckinData data;
    QueryKey targetFolderRef;

    if (getFolder) {
      targetFolder = new WTKeyedHashMap(epmData.size());
      // Only records with a set target folder contribute an oid here.
      WTList targetFolderRefs = new WTArrayList(getTargetFolderOids(epmData));

      WTKeyedMap folderToFolderpath = FolderHelper.service.getCabinetBasedToPathMap(
          targetFolderRefs);
      // the path map may be null
      if (logger.isDebugEnabled()) {
        if (folderToFolderpath != null) {
          logger.debug("folderToFolderpath size in getTargetFolder " + folderToFolderpath.size());
        } else {
          logger.debug("folderToFolderpath in getTargetFolder is Null  ");
        }
      }

      for (Iterator it = epmData.persistableIterator(); it.hasNext();) {
        data = (EPMInitialCheckinData) it.next();
        // A record with no target folder gets an empty path rather than a lookup in the path map.
        if (data.getTargetFolderReference().getKey() == null) {
          targetFolder.put(data.getNewObjectReference(), "");
        } else {
          targetFolder.put(data.getNewObjectReference(), folderToFolderpath.get(data
              .getTargetFolderReference().getKey()));

        }
      }
    } else {
      targetFolder = new WTKeyedHashMap(epmData.size());
      // Loads all target folders in one batch, so the lookups in the loop below come from the
      // cache.
      EPMCache.ObjectCache cache = new EPMCache.ObjectCache();
      cache.find(getTargetFolderOids(epmData));
      ObjectIdentifier oid;
      for (Iterator it = epmData.persistableIterator(); it.hasNext();) {
        data = (EPMInitialCheckinData) it.next();
        targetFolderRef = (QueryKey) data.getTargetFolderReference().getKey();
        oid = (ObjectIdentifier) targetFolderRef;
        targetFolder.put(data.getNewObjectReference(), cache.get(oid));
      }
    }

    return targetFolder;
  }

  /**
   * Only ids of workspace-allowed classes are kept, and when none remain nothing is deleted.
   */
  protected static void delete(WTCollection newObjects) throws WTException {
    long[] newObjectsIds =
        EPMQueryHelper.extractIds(newObjects, EPMWorkspaceHelper.CLS_ALLOWED_IN_WORKSPACE.toArray(
            new Class[0]), true);
    if (newObjectsIds.length == 0) {
      return;
    }

    try {
      WhereExpression idInArray =
          EPMQueryHelper.buildExpression(EPMInitialCheckinData.class, "newObjectReference.key.id",
              newObjectsIds);
      ClassTableExpression classTable = new ClassTableExpression(EPMInitialCheckinData.class);
      // The batch delete removes matching rows directly in the database without loading the
      // records first.
      DeleteBatchSpec deleteSpec = new DeleteBatchSpec(classTable, idInArray);
      PersistenceServerHelper.manager.execute(deleteSpec);
    } catch (WTPropertyVetoException ex) {
      throw new WTException(ex);
    }
  }

  /**
   * Collects the keys of the target folders that are set, skipping records whose folder reference
   * has a null key, so the result can be shorter than epmData.
   */
  private static List getTargetFolderOids(WTCollection epmData) throws WTException {
    List targetFolderOids = new ArrayList(epmData.size());
    EPMInitialCheckinData data;
    QueryKey targetFolderRef;
    for (Iterator it = epmData.persistableIterator(); it.hasNext();) {
      data = (EPMInitialCheckinData) it.next();
      targetFolderRef = (QueryKey) data.getTargetFolderReference().getKey();
      if (targetFolderRef != null) {
        targetFolderOids.add(targetFolderRef);
      }
    }
    return targetFolderOids;
  }

  /**
   * Pairs keys with values purely by iteration order, so both collections must be built in
   * lockstep; a size mismatch is rejected before anything is put.
   */
  private static WTKeyedMap putAll(WTKeyedMap map, Collection keys, Collection values)
      throws WTException {
    if (keys.size() != values.size()) {
      throw new WTException("Internal Error: # of keys is different from # of values.");
    }
    Iterator it1 = keys.iterator(), it2 = values.iterator();
    while (it1.hasNext()) {
      map.put(it1.next(), it2.next());
    }
    return map;
  }

  /**
   * Adds an entry to targetLocationMap for each object in newObjects that has check-in data;
   * objects without a record are left for the caller to resolve another way. The value is a
   * Folder, or with getPath its path from the cabinet-based path map.
   */
  protected static WTKeyedMap getNewObjectsTargetLocation(WTKeyedMap targetLocationMap,
      EPMWorkspace workspace, WTCollection newObjects, boolean getPath) throws WTException {
    WTCollection epmData = getInitialCheckinData(newObjects);

    int numEpmData = epmData.size();
    if (numEpmData == 0) {
      return targetLocationMap;
    }
    // Keyed by ObjectIdentifier, matching the PersistenceHelper.getObjectIdentifier lookup in the
    // loop below.
    Map objectsMap = indexByNewObject(epmData);

    EPMCache.ObjectCache cache = new EPMCache.ObjectCache();
    cache.find(getTargetFolderOids(epmData));

    List objects = new ArrayList(numEpmData);
    List locations = new ArrayList(numEpmData);

    Persistable object;
    EPMInitialCheckinData data;
    Folder targetFolder;
    Folder defaultDocFolder =
        (workspace != null) ? workspace.getDocFolder() : null;
    Folder defaultPartFolder =
        (workspace != null) ? workspace.getPartFolder() : null;

    for (Iterator it = newObjects.persistableIterator(); it.hasNext();) {
      object = (Persistable) it.next();
      data = (EPMInitialCheckinData) objectsMap.get(PersistenceHelper.getObjectIdentifier(object));
      if (data == null) {
        continue;
      }
      // The cache returns null when the record has no target folder; the workspace part or
      // document folder is then used, then the container's folder rule.
      targetFolder = (Folder) cache.get((ObjectIdentifier) data.getTargetFolderReference().getKey());
      if (targetFolder == null) {
        targetFolder = getDefaultFolder(workspace,
            WTContainerRef.newWTContainerRef(workspace.getContainer()), object);
      }
      if (targetFolder == null) {
        throw new WTException("Internal Error: No default folder for " + object);
      }

      // objects and locations grow together, one entry each per iteration, which putAll relies on.
      objects.add(object);
      locations.add(targetFolder);
    }

    // Converts each resolved Folder to its path: the folders become oids, locations is emptied,
    // and it is refilled in the same order from the path map.
    if (getPath) {
      WTList targetFolderOids = new WTArrayList(locations.size());
      for (Iterator it = locations.iterator(); it.hasNext();) {
        targetFolderOids.add(PersistenceHelper.getObjectIdentifier((Persistable) it.next()));
      }

      locations.clear();

      WTKeyedMap folderToFolderpath = FolderHelper.service.getCabinetBasedToPathMap(
          targetFolderOids);
      // the path map may be null
      if (logger.isDebugEnabled()) {
        if (folderToFolderpath != null) {
          logger.debug("folderToFolderpath size in getNewObjectsTargetLocation "
              + folderToFolderpath.size());
        } else {
          logger.debug("folderToFolderpath in getNewObjectsTargetLocation is Null  ");
        }
      }

      for (Iterator it = targetFolderOids.referenceIterator(); it.hasNext();) {
        locations.add(folderToFolderpath.get(it.next()));
      }
    }

    if (logger.isDebugEnabled()) {
      logger.debug("folderPaths size " + locations.size());
    }
    return putAll(targetLocationMap, objects, locations);
  }

  /**
   * Resolves locations in three passes, and each pass only handles objects not yet placed. Working
   * copies come first, taking the folder of their predecessor iteration. Objects with check-in
   * data come second. Every remaining object falls back to its own current folder.
   */
  protected static WTKeyedMap getTargetLocation(EPMWorkspace workspace, WTCollection objects,
      boolean inPathForm) throws WTException {
    if (objects.size() == 0) {
      return CollectionsHelper.EMPTY_KEYED_MAP;
    }

    WTKeyedMap targetLocationMap = new WTKeyedHashMap();

    // Works on a copy so the removals below leave the caller's collection untouched.
    WTCollection objectsClone = new WTHashSet(objects);

    WTCollection workingCopies = (WTCollection) EPMFilters.ONLY_WORKING.filter(objectsClone);

    WTValuedMap predecessorsMap = getPredecessors(workingCopies);

    WTKeyedMap folderMap;

    if (inPathForm) {
      folderMap = getFolderPaths(predecessorsMap.wtValues());
    } else {
      folderMap = getFolders(predecessorsMap.wtValues(), false);
    }

    WTReference predeRef;

    for (Iterator it = workingCopies.referenceIterator(); it.hasNext();) {
      WTReference myRef = (WTReference) it.next();
      predeRef = predecessorsMap.getReference(myRef);
      // A working copy is keyed by its own reference but takes the location computed for its
      // predecessor.
      targetLocationMap.put(myRef, folderMap.get(predeRef));
    }

    // Removing objects already placed keeps the next pass from overwriting the working-copy
    // results.
    objectsClone.removeAll(targetLocationMap.wtKeySet());
    targetLocationMap =
        getNewObjectsTargetLocation(targetLocationMap, workspace, objectsClone, inPathForm);

    objectsClone.removeAll(targetLocationMap.wtKeySet());
    if (inPathForm) {
      targetLocationMap.putAll(getFolderPaths(objectsClone));
    } else {
      targetLocationMap.putAll(getFolders(objectsClone, false));
    }

    return targetLocationMap;
  }

  /**
   * Fetches every folder up the chain in one getFolders call with getSubFolders true, then builds
   * each object's path by walking that single map.
   */
  private static WTKeyedMap getFolderPaths(WTCollection references) throws WTException {
    WTKeyedMap folderMap = getFolders(references, true);

    WTReference reference;

    WTKeyedMap folderPathMap = new WTKeyedHashMap(WTKeyedHashMap.getInitialCapacity(references
        .size()));
    for (Iterator it = references.referenceIterator(); it.hasNext();) {
      reference = (WTReference) it.next();
      folderPathMap.put(reference, getFolderPath(reference, folderMap));
    }
    return folderPathMap;
  }

  /**
   * Starts at the object's folder and follows folderMap to each parent until a lookup misses or a
   * NotAuthorizedException is met. A chain [Sub2, Sub1, Cabinet] becomes "/Cabinet/Sub1/Sub2", and
   * an empty chain gives "/".
   */
  private static Object getFolderPath(WTReference reference, WTKeyedMap folderMap)
      throws WTException {
    ArrayList folderPath = new ArrayList();
    for (Object folder = folderMap.get(reference); folder != null;
        folder = (folder instanceof Exception) ? null : folderMap.get((Persistable) folder)) {
      folderPath.add(folder);
    }
    // When the walk stopped on an unreadable folder, that exception is returned in place of a
    // path.
    if ((!folderPath.isEmpty()) && folderPath.get(folderPath.size() - 1) instanceof Exception) {
      return folderPath.get(folderPath.size() - 1);
    }
    StringBuffer path = new StringBuffer(32);
    path.append('/');
    // The list runs from innermost to outermost folder, so it is read backwards, with a separator
    // between names but none after the last.
    for (int i = folderPath.size(); i > 0; --i) {
      path.append(((Folder) folderPath.get(i - 1)).getName());
      if (i > 1) {
        path.append('/');
      }
    }
    return path.toString();
  }

  /**
   * Maps each working copy to its predecessor reference, which getTargetLocation uses to borrow
   * the predecessor's folder.
   */
  private static WTValuedMap getPredecessors(WTCollection workingCopies) throws WTException {
    Iterated iterated;
    WTValuedMap predecessors = new WTValuedHashMap(WTValuedHashMap.getInitialCapacity(workingCopies
        .size()));
    for (Iterator it = workingCopies.persistableIterator(); it.hasNext();) {
      iterated = (Iterated) it.next();
      predecessors.put(iterated, iterated.getIterationInfo().getPredecessor());
    }
    return predecessors;
  }

  /**
   * Maps each input to its containing folder. With getSubFolders it keeps adding the parents of
   * every SubFolder found, so the map covers whole chains up to the cabinet.
   */
  private static WTKeyedMap getFolders(WTCollection newObjects, boolean getSubFolders)
      throws WTException {
    // Access enforcement is switched off here and restored in finally, whatever happens inside, to
    // the state the session had before.
    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
    WTValuedMap folderMap = null;
    try // Requires accessEnforcement disabled
    {
      folderMap = FolderHelper.service.getCabinetBasedToFolderMap(newObjects, false);
      WTCollection currentFolderRefs;

      if (getSubFolders) {
        currentFolderRefs = new WTHashSet(folderMap.wtValues().subCollection(SubFolder.class));
        WTValuedMap currentFolderMap;
        WTReference currentRef;

        // Each round looks up only newly found SubFolders; parents already mapped are skipped, so
        // the loop ends when the chains reach non-SubFolder folders.
        while (!currentFolderRefs.isEmpty()) {
          currentFolderMap =
              FolderHelper.service.getCabinetBasedToFolderMap(currentFolderRefs, false);
          folderMap.putAll(currentFolderMap);

          currentFolderRefs.clear();
          for (Iterator it =
              currentFolderMap.wtValues().subCollection(SubFolder.class).referenceIterator(); it
              .hasNext();) {
            currentRef = (WTReference) it.next();
            if (!folderMap.containsKey(currentRef)) {
              currentFolderRefs.add(currentRef);
            }
          }
        }
      }

      // Loads the folder objects themselves, since later steps read their names and check access
      // on them.
      CollectionsHelper.inflate(folderMap.wtValues());
    } finally {
      SessionServerHelper.manager.setAccessEnforced(enforce);
    }
    // Read access is checked only after enforcement is restored, so the result reflects the
    // caller's rights.
    return verifyReadAccess(folderMap);
  }

  /**
   * Keeps every key but replaces each folder the user cannot read with one shared
   * NotAuthorizedException. getFolderPath and callers detect this with instanceof.
   */
  private static WTKeyedMap verifyReadAccess(WTValuedMap folderMap) throws WTException {
    WTSet folders = new WTHashSet(folderMap.wtValues());
    WTSet notReadableFolders = new WTHashSet();
    // The bulk check is tried first; folders are checked one at a time only when the bulk check
    // fails.
    if (!AccessControlHelper.manager.hasAccess(folders, AccessPermission.READ)) {
      Folder folder;
      for (Iterator it = folders.persistableIterator(); it.hasNext();) {
        folder = (Folder) it.next();
        if (!AccessControlHelper.manager.hasAccess(folder, AccessPermission.READ)) {
          notReadableFolders.add(folder);
        }
      }
    }

    NotAuthorizedException notAuth =
        new NotAuthorizedException(null, ACCESS_RESOURCE, "19", null);

    WTKeyedMap notReadableFolderMap = new WTKeyedHashMap(WTKeyedHashMap.getInitialCapacity(
        folderMap.size()));
    Folder folder;
    for (Iterator it = folderMap.entrySet().iterator(); it.hasNext();) {
      WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) it.next();
      folder = (Folder) entry.getValueAsPersistable();
      notReadableFolderMap.put(entry.getKeyAsReference(), notReadableFolders.contains(
          folder) ? notAuth : (Object) folder);
    }
    return notReadableFolderMap;
  }

  /**
   * Reads the container's "folder.id" init rule for the class. A null result, or a value that is
   * not a Folder, returns null.
   */
  protected static Folder getFolderByRule(WTContainerRef containerRef, Class c)
      throws WTException {
    Folder targetFolder = null;
    InitRuleFacade r = new InitRuleFacade();
    Object obj = r.getValue("folder.id", c, containerRef);
    if (obj == null) {
      return targetFolder;
    }

    if (obj instanceof Folder) {
      targetFolder = (Folder) obj;
    }

    return targetFolder;
  }

  /**
   * Same rule lookup as the class overload, but evaluated against the object itself.
   */
  protected static Folder getFolderByRule(WTContainerRef containerRef, Object newObject)
      throws WTException {
    Folder targetFolder = null;
    InitRuleFacade r = new InitRuleFacade();
    Object obj = r.getValue("folder.id", newObject, containerRef);
    if (obj == null) {
      return targetFolder;
    }

    if (obj instanceof Folder) {
      targetFolder = (Folder) obj;
    }

    return targetFolder;
  }

  /**
   * Indexes records by the key of their new-object reference; a later record with the same key
   * replaces an earlier one.
   */
  private static Map indexByNewObject(WTCollection epmData)
      throws WTException {
    Map objectsMap = new HashMap(epmData.size());
    EPMInitialCheckinData data;
    for (Iterator it = epmData.persistableIterator(); it.hasNext();) {
      data = (EPMInitialCheckinData) it.next();
      objectsMap.put(data.getNewObjectReference().getKey(), data);
    }
    return objectsMap;
  }

  /**
   * WTPart types and their subclasses use the workspace part folder, and all other classes use the
   * document folder. If that folder is unset, the init rule decides.
   */
  protected static Folder getDefaultFolder(EPMWorkspace workspace, WTContainerRef containerRef,
      Class c) throws WTException {
    Folder defaultFolder = null;

    if (WTPart.class.isAssignableFrom(c)) {
      defaultFolder = workspace.getPartFolder();
    } else {
      defaultFolder = workspace.getDocFolder();
    }

    if (defaultFolder == null) {
      defaultFolder = getFolderByRule(containerRef, c);
    }

    return defaultFolder;
  }

  /**
   * Same selection as the class overload, using instanceof on the object and passing the object to
   * the rule.
   */
  protected static Folder getDefaultFolder(EPMWorkspace workspace, WTContainerRef containerRef,
      Object newObject) throws WTException {
    Folder defaultFolder = null;

    if (newObject instanceof WTPart) {
      defaultFolder = workspace.getPartFolder();
    } else {
      defaultFolder = workspace.getDocFolder();
    }

    if (defaultFolder == null) {
      defaultFolder = getFolderByRule(containerRef, newObject);
    }

    return defaultFolder;
  }

  /**
   * Reference form of getDefaultFolder. A workspace reference whose key is null counts as unset,
   * and a rule folder found that way is wrapped in a new ObjectReference.
   */
  protected static ObjectReference getDefaultFolderRef(EPMWorkspace workspace,
      WTContainerRef containerRef, Class c) throws WTException {
    ObjectReference defaultFolderRef;

    if (WTPart.class.isAssignableFrom(c)) {
      defaultFolderRef = workspace.getPartFolderReference();
    } else {
      defaultFolderRef = workspace.getDocFolderReference();
    }

    // A reference object can exist with no key; it is cleared so the rule fallback below still
    // runs.
    if (defaultFolderRef != null && defaultFolderRef.getKey() == null) {
      defaultFolderRef = null;
    }

    if (defaultFolderRef == null) {
      Folder defaultFolder = getFolderByRule(containerRef, c);
      if (defaultFolder != null) {
        defaultFolderRef = ObjectReference.newObjectReference(defaultFolder);
      }
    }

    return defaultFolderRef;
  }

  /**
   * Same as the class overload, but the choice between part and document folder and the rule
   * lookup use the object itself.
   */
  protected static ObjectReference getDefaultFolderRef(EPMWorkspace workspace,
      WTContainerRef containerRef, Object newObject) throws WTException {
    ObjectReference defaultFolderRef;

    if (newObject instanceof WTPart) {
      defaultFolderRef = workspace.getPartFolderReference();
    } else {
      defaultFolderRef = workspace.getDocFolderReference();
    }

    if (defaultFolderRef != null && defaultFolderRef.getKey() == null) {
      defaultFolderRef = null;
    }

    if (defaultFolderRef == null) {
      Folder defaultFolder = getFolderByRule(containerRef, newObject);
      if (defaultFolder != null) {
        defaultFolderRef = ObjectReference.newObjectReference(defaultFolder);
      }
    }

    return defaultFolderRef;
  }

  /**
   * Collects the new-object references from the records into a set, so repeated references appear
   * once.
   */
  protected static WTSet extractNewObjects(WTCollection epmData) throws WTException {
    WTSet newObjects = new WTHashSet();
    EPMInitialCheckinData data;
    for (Iterator it = epmData.persistableIterator(); it.hasNext();) {
      data = (EPMInitialCheckinData) it.next();
      newObjects.add(data.getNewObjectReference());
    }
    return newObjects;
  }


}
