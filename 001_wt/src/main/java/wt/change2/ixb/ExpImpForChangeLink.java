package wt.change2.ixb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.ixb.archive.ArchiveHndHelper;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.handlers.forattributes.ExpImpForUfidAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForLinkObject;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.ufid.Federatable;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.Iterated;
import wt.vc.ObjectToVersionLink;
import wt.vc.VersionReference;
import wt.vc.VersionToObjectLink;
import wt.vc.VersionToVersionLink;

/**
 * Base import/export handler for change links. Export writes each role endpoint as a ufid or local
 * id value under its role tag. Import reassigns changed roles on existing links and rejects links
 * whose endpoint pair is already stored.
 */
public abstract class ExpImpForChangeLink extends ExpImpForLinkObject {
  private static final Logger logger = LogR.getLogger(ExpImpForChangeLink.class.getName());

  //for local id
  protected static final String LOCAL_ID_TAG_SUFFIX = "/localId";
  //for ufid
  protected static final String UFID_TAG_SUFFIX = "/ufid";

  /**
   * Resolved role references keyed by import element, filled by getRoleAObject/getRoleBObject and
   * read by importRoleObject. Cleared before conflict checking and after each non-empty
   * attribute-import batch.
   */
  private final Map<IxbElement, WTReference> roleARefCache = new HashMap<IxbElement, WTReference>();
  private final Map<IxbElement, WTReference> roleBRefCache = new HashMap<IxbElement, WTReference>();

  protected static final String EXPORT_PROFILE_PREFIX;
  protected static final String IMPORT_PROFILE_PREFIX;
  static {
    // Example: the prefixes become "ProfAction_CME_ExpImpForChangeLink_" and
    // "ProfAction_CMI_ExpImpForChangeLink_". The simple name of this class is used, so every
    // subclass shares them.
    String classNamesSim = ExpImpForChangeLink.class.getSimpleName() + "_";
    EXPORT_PROFILE_PREFIX = "ProfAction_CME_" + classNamesSim;
    IMPORT_PROFILE_PREFIX = "ProfAction_CMI_" + classNamesSim;
  }

  /**
   * true means role A is written to the export document before role B.
   */
  protected abstract boolean isRoleAFirst();
  
  /**
   * Resource key passed to LogHelper.userError when link endpoints are missing.
   */
  protected abstract String getLinkResourceEntry();

  /**
   * Returns null when no reference was resolved for this element and role.
   */
  protected WTReference getCachedRoleRef(final IxbElement linkElement, final boolean isRoleA) {
    return isRoleA ? roleARefCache.get(linkElement) : roleBRefCache.get(linkElement);
  }

  private void initializeImportCaches(final List<IxbHndHelper.ElementObjectPair> importContents, final Importer importer) throws WTException {
    if ((roleARefCache == null) || (roleBRefCache == null)) {
      List<IxbElement> linkElements = new ArrayList<IxbElement>(importContents.size());
      for (IxbHndHelper.ElementObjectPair pair : importContents)
        linkElements.add(pair.element);

      if (roleARefCache == null) {
        getRoleAObject(linkElements, importer);
      }
      if (roleBRefCache == null) {
        getRoleBObject(linkElements, importer);
      }
    }
  }

  private void clearImportCaches() {
    roleARefCache.clear();
    roleBRefCache.clear();
  }
  
  
  /**
   * Resolves role A for all elements in one call. A null or empty result leaves the cache
   * unchanged and is returned as is.
   */
  protected Map<IxbElement, Persistable> getRoleAObject(final List<IxbElement> link, final Importer importer)
      throws WTException {
    Map<IxbElement, Persistable> roleAObjectMap = IxbHndHelper.getEndOftheLink(link, importer, getLinkRoleATag(), false, null);
    if ((roleAObjectMap != null) && !roleAObjectMap.isEmpty()) {
      roleARefCache.putAll(createRoleRefMap(roleAObjectMap, isVersionRef(true)));
    }
    return roleAObjectMap;
  }

  /**
   * Same as getRoleAObject, for role B and the role B cache.
   */
  protected Map<IxbElement, Persistable> getRoleBObject(final List<IxbElement> link, final Importer importer)
      throws WTException {
    Map<IxbElement, Persistable> roleBObjectMap = IxbHndHelper.getEndOftheLink(link, importer, getLinkRoleBTag(), false, null);
    if ((roleBObjectMap != null) && !roleBObjectMap.isEmpty()) {
      roleBRefCache.putAll(createRoleRefMap(roleBObjectMap, isVersionRef(false)));
    }
    return roleBObjectMap;
  }

  /**
   * Utility method to convert Map of Persistables to Map of WTReferences. Each WTReference is derived from the Persistable passed in.
   * If {@code isVersionRef} is {@code true} then the WTReferences of the returned values will be VersionReference otherwise they will
   * be ObjectReference
   */
  private Map<IxbElement, WTReference> createRoleRefMap(final Map<IxbElement, Persistable> roleObjects, final boolean isVersionRef)
      throws WTException {
    Map<IxbElement, WTReference> refMap = new HashMap<IxbElement, WTReference>(roleObjects.size());
    for (Map.Entry<IxbElement, Persistable> objectMapEntry : roleObjects.entrySet()) {
    	Persistable end = objectMapEntry.getValue();
    	// Only persisted ends are deflated; an unpersisted end has no stored identity, so its
    	// reference keeps the object.
    	boolean endPersisted = PersistenceHelper.isPersistent(end);
    	WTReference endRef;
      if (isVersionRef) {
        // A version-based role requires an Iterated end; any other end throws ClassCastException
        // here.
        endRef = VersionReference.newVersionReference((Iterated)end);
        if (endPersisted){
          ((VersionReference)endRef).deflate();
        }
      } else {
        endRef = ObjectReference.newObjectReference(end);
        if (endPersisted){
          ((ObjectReference)endRef).deflate();
        }
      }
      refMap.put(objectMapEntry.getKey(), endRef);
    }
    return refMap;
  }
  
  @Override
  protected void logMissingEndpointsError(Persistable roleAObject, Persistable roleBObject) throws WTException {
    // Logs only the subclass resource key, with no arguments; neither endpoint appears in the
    // message.
    LogHelper.userError(getLinkResourceEntry(), new Object[0]);
  }

 
  protected LinkStoreOwnershipType getLinkStoreOwnershipType() {
    return LinkStoreOwnershipType.ROLES_BOTH;
  } 
 
  
  protected boolean isDanglingLinkAllowed(IxbElement linkElement, Importer importer) {
    return true;
  }
 
 
  @Override
  protected void exportAttributes(Object object, IxbDocument doc, Exporter exporter) throws WTException {
    // Order: base attributes, local id, ufid (Federatable links only), then both role endpoints.
    try (ProfilePoint profPt = ProfilePoint.profileAction(EXPORT_PROFILE_PREFIX+"exportAttributes_all")) {
      super.exportAttributes(object, doc, exporter);
      IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, object, doc, exporter);
      if (object instanceof Federatable) {
        IxbHndHelper.exportAttribute(ExpImpForUfidAttr.class, object, doc, exporter);
        if (logger.isDebugEnabled())
          logger.debug("Exporting change link: "+IxbHndHelper.getUfidString((Federatable)object, exporter));
      } else if (logger.isDebugEnabled()) {
        logger.debug("Exporting change link: "+IxbHndHelper.getObjectIdImage((BinaryLink)object));
      }
      // The exported object must be a BinaryLink, otherwise this cast throws ClassCastException.
      exportBothRoleObjects((BinaryLink)object, doc, exporter);
    }
  }
  /**
   * Export both role objects of the link object, in the order given by isRoleAFirst().
   */
  protected void exportBothRoleObjects(final BinaryLink link, final IxbDocument doc, final Exporter exporter)
      throws WTException {
    // Read once so the two calls write each role exactly once, whichever comes first.
    boolean roleAFirst = isRoleAFirst();
    exportRoleObject(link, doc, exporter, roleAFirst);
    exportRoleObject(link, doc, exporter, !roleAFirst);
  }

  /**
   * Export role A or B object of the link object using provide role tag, either getLinkRoleATag or getLinkRoleBTag
   */
  protected void exportRoleObject(final BinaryLink link, final IxbDocument doc, final Exporter exporter, final boolean isRoleA)
      throws WTException {
    Persistable roleObject = isRoleA? link.getRoleAObject() : link.getRoleBObject();
    String tag = isRoleA ? getLinkRoleATag() : getLinkRoleBTag();
    // Only one id is written per role: tag+"/ufid" for Federatable ends, otherwise tag+"/localId".
    // logRoleIdString reads them back in the same order.
    if (roleObject instanceof Federatable) {
      doc.addValue(tag + UFID_TAG_SUFFIX, IxbHndHelper.getUfidString((Federatable)roleObject, exporter));
    } else {
      doc.addValue(tag + LOCAL_ID_TAG_SUFFIX, IxbHndHelper.getObjectIdImage(roleObject));
    }
    
    if (logger.isDebugEnabled()) {
      // Log the extraction of ID String from WTReference
      logRoleIdString(doc, isRoleA);  
    }
  }

  
  @Override
  public void prepareForCheckConflicts(List<IxbElement> importContents, Importer importer) throws WTException {
    // Drops references left from an earlier batch before the superclass checks conflicts.
    roleARefCache.clear();
    roleBRefCache.clear();
    
    super.prepareForCheckConflicts(importContents, importer);
  }
  
  
  @Override
  public List<IxbHndHelper.ElementObjectPair> importObjectsAttributes(List<IxbHndHelper.ElementObjectPair> importContents, Importer importer)
      throws WTException {
    try (ProfilePoint importAttrProfilePoint = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX+"importObjectsAttributes_all")) {
      List<IxbHndHelper.ElementObjectPair> importList;
      try (ProfilePoint superProfPt = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX+"importObjectsAttributes_super")){
        importList = super.importObjectsAttributes(importContents, importer);
      }
      
      // A null or empty result is returned unchanged; the caches are not cleared on this path.
      if ((importList == null) || importList.isEmpty())
        return importList;
      
      try (ProfilePoint initCacheProfPt = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX+"importObjectsAttributes_initializeImportCaches")){
        initializeImportCaches(importList, importer);
      }
      
      try (ProfilePoint commonProfPt = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX+"importObjectsAttributes_common")){
        // The first object's type decides ufid import for the whole batch, so a batch is expected
        // to be all Federatable or none.
        Object firstObj = importList.get(0).object;
        if (firstObj instanceof Federatable) {
          IxbHndHelper.importAttributeBatch(ExpImpForUfidAttr.class, importList, importer);
        }
      }

      try (ProfilePoint localProfPt = ProfilePoint.profileAction(IMPORT_PROFILE_PREFIX+"importObjectsAttributes_local")){
        WTKeyedMap linksMap = new WTKeyedHashMap(importList.size());
        for (IxbHndHelper.ElementObjectPair eop : importList) {
          BinaryLink linkObject = (BinaryLink)eop.object;
          boolean existingObject = PersistenceHelper.isPersistent(linkObject);
          IxbElement linkElement = eop.element;
          if (logger.isDebugEnabled()) {
            logger.debug(((existingObject ? " Updating change link: " : "Importing change link: "))+IxbHndHelper.findUniqueObjectId(linkElement));
            // Log the extraction of ID String from WTReference
            logRoleIdString(linkElement, true);
            logRoleIdString(linkElement, false);
          }
          // New links are always checked for uniqueness; existing links only when a role was
          // reassigned.
          boolean isNewObject = true; //new or updated
          if (existingObject) {
            boolean assignedNewRoleA = importRoleObject(linkObject, linkElement, true);
            boolean assignedNewRoleB = importRoleObject(linkObject, linkElement, false);
            // Non-short-circuit | so role B is still imported when role A already changed.
            isNewObject = assignedNewRoleA | assignedNewRoleB;
          }

          if (isNewObject) {
            linksMap.put(linkObject, linkElement);
          }
        }
        if (!linksMap.isEmpty()) {
          validateUniqueness(linksMap);
        }
        // Runs after validation; if validation throws, the cache entries stay until the next
        // clear.
        clearImportCaches();
      }
      
      return importList;
    }
  }

  /**
   * Import role A or B role object of the link object. If no role object data are defined in the source store file, do nothing for it.
   * Use provide role tag, either getLinkRoleATag or getLinkRoleBTag.
   */
  protected boolean importRoleObject(BinaryLink linkObject, IxbElement linkElement, boolean isRoleA) throws WTException {
    // The roleA names hold whichever role isRoleA selects.
    WTReference oldRoleARef = isRoleA ? linkObject.getRoleAObjectRef() : linkObject.getRoleBObjectRef();
    WTReference roleARefInuuid = getCachedRoleRef(linkElement, isRoleA);
 
    // A cached reference without a key, or equal to the current one, leaves the role untouched and
    // returns false. No cached entry means the file gave no data for this role.
    if (isValidRef(roleARefInuuid) && !roleARefInuuid.equals(oldRoleARef)) {
      if (isRoleA) {//role A
        linkObject.setRoleAObjectRef(roleARefInuuid);
      } else { //role B
        linkObject.setRoleBObjectRef(roleARefInuuid);
      }
      return true;
    }
    return false;
  }

  /**
   * Checks links for uniqueness of 'endpoints'.
   *
   * @param linksMap
   *          wtkeyedmap of links to check
   * @exception WTException
   *              if a link with the same endpoints already exists
   *
   */
  protected void validateUniqueness(final WTKeyedMap linksMap) throws WTException {
    if ((linksMap == null) || linksMap.isEmpty())
      return;

    // Each set's key mask and each query column both come from isVersionRef for the same role, so
    // the ids match the column being searched.
    WTSet roleASet = new WTHashSet(linksMap.size(), getRoleKeyMask(true));
    WTSet roleBSet = new WTHashSet(linksMap.size(), getRoleKeyMask(false));
    WTSet persistentSet = new WTHashSet();
    //...create sets of roles for a query to the database that checks for
    // uniques
    Iterator linksIterator = linksMap.wtKeySet().referenceIterator();
    while (linksIterator.hasNext()) {
      WTReference wtRef = (WTReference)linksIterator.next();
      BinaryLink linkItem = (BinaryLink)wtRef.getObject();
      // ... add to the query sets
      roleASet.add(linkItem.getRoleAObjectRef());
      roleBSet.add(linkItem.getRoleBObjectRef());
      
      if(PersistenceHelper.isPersistent(linkItem)){
        persistentSet.add(wtRef);
      }
    }
    //...run the query
    QuerySpec qss = new QuerySpec();
    Class strClass = getLinkClass();
    final int strClassIdx = qss.addClassList(strClass, true);
    // Matches any stored link with role A in one set and role B in the other, including cross
    // pairs. Exact pairs are filtered later with WTReferencePair.
    SearchCondition sc1 = new SearchCondition(strClass, getRoleIdQueryName(true), roleASet.toIdArray()); 
    qss.appendWhere(sc1, new int[] {strClassIdx});
    qss.appendAnd();
    SearchCondition sc2 = new SearchCondition(strClass, getRoleIdQueryName(false), roleBSet.toIdArray());
    qss.appendWhere(sc2, new int[] {strClassIdx});
    
    // additional condition on the ids of the links that are already persistent
    if(!persistentSet.isEmpty()){
      qss.appendAnd();
      qss.appendWhere(new SearchCondition(strClass, "thePersistInfo.theObjectIdentifier.id", persistentSet.toIdArray(), true), new int[] {strClassIdx});
    }
    
    QueryResult qr = PersistenceServerHelper.manager.query(qss);
    if (!qr.hasMoreElements()) {
      return; // no links already exist so return
    }
    //create collection of found endpoint references in the query result set
    Set queryRefKeys = new HashSet(qr.size());
    while (qr.hasMoreElements()) {
      Object[] objArr = (Object[])qr.nextElement();
      Object link = objArr[0];
      // The link class is the only class in the query, so each row's first element is the stored
      // link.
      queryRefKeys.add(new WTReferencePair((BinaryLink)link));
    }
    //... store links to be logged into a text blob
    StringBuilder logStr = new StringBuilder("                     : "
            + "Uniqueness error, link already exists for:\n");
    //... also, gather up Messages to be thrown in exception that is returned
    // to client
    List errors = new ArrayList();  
    // .... log all existing links
    for (WTKeyedMap.WTEntry entry: (Set<WTKeyedMap.WTEntry>)(Set)linksMap.entrySet()) {
      BinaryLink link = (BinaryLink)entry.getKeyAsPersistable();    
      
      // Only links whose ordered (role A, role B) pair equals a stored link's pair are reported.
      if (queryRefKeys.contains(new WTReferencePair(link))) {
        logStr.append(link.getClass().getName()).append(':').append(link).append('\n');
        
        // Persisted and unpersisted links use different message keys.
        String linkMsgKey = (PersistenceHelper.isPersistent(link))?"42":"41";  
        WTMessage aMessage = new WTMessage("wt.fc.fcResource", linkMsgKey, new Object[] { IxbHndHelper.findUniqueObjectId((IxbElement)entry.getValue())});
        errors.add(aMessage);  
      }
    }
    if (!errors.isEmpty()){
      logger.error(logStr.toString());
      // All duplicate messages are thrown together in one exception, after logging.
      throw new WTException((Object[])errors.toArray());
    }
  }

  /**
   * Verify that the WTReference object passed in is valid. A WTReference is invalid if the WTReference object
   * itself is null, or if its key is null.
   *
   * @param ref
   *          - WTReference to test
   * @return true if a) ref is not null AND b) key is not null
   */
  protected final boolean isValidRef(final WTReference ref) {
    return (ref == null) ? false : (ref.getKey() != null);
  }

  /**
   * @param isRoleA
   *          - {@code true} if reference in question is the first role object of the link
   * @return {@code true} if the WTReference should be a VersionReference otherwise WTReference should be ObjectReference
   */
  protected final boolean isVersionRef(final boolean isRoleA) {
    Class linkClass = getLinkClass();
    if (VersionToVersionLink.class.isAssignableFrom(linkClass)) { return true; }
    // Example: VersionToObjectLink gives version role A and object role B, ObjectToVersionLink the
    // reverse, and VersionToVersionLink both version.
    return isRoleA ? VersionToObjectLink.class.isAssignableFrom(linkClass) : ObjectToVersionLink.class.isAssignableFrom(linkClass);
  }

  /**
   * Key mask for the role sets: 2 for version references, 1 for object references.
   */
  protected final int getRoleKeyMask(final boolean isRoleA) {
    return isVersionRef(isRoleA) ? 2 : 1;
  }

  /**
   * @param isRoleA
   *          - {@code true} if roleA
   * @return query string to use in SearchCondition
   */
  protected final String getRoleIdQueryName(final boolean isRoleA) {
    String idQuery;
    if (isRoleA) {
      // Version roles are compared by branchId, object roles by id, matching isVersionRef.
      idQuery = isVersionRef(isRoleA) ? "roleAObjectRef.key.branchId" : "roleAObjectRef.key.id";
    } else {
      idQuery = isVersionRef(isRoleA) ? "roleBObjectRef.key.branchId" : "roleBObjectRef.key.id";
    }
    return idQuery;
  }
 
  protected final void logRoleIdString(final IxbElement linkElement, final boolean isRoleA) throws WTException {
    String roleTag = isRoleA ? getLinkRoleATag() : getLinkRoleBTag();
    // ufid is checked first. With neither value present, the log shows "null".
    String idValue = linkElement.getValue(roleTag + UFID_TAG_SUFFIX);
    if (idValue == null)
      idValue = linkElement.getValue(roleTag + LOCAL_ID_TAG_SUFFIX);

    // Example: tag "roleA/ObjectReference" with id X logs "roleA = X".
    String roleIdStr = getRoleName(roleTag) + " = " + idValue;
    logger.debug("                     : " + roleIdStr);
  }

  /**
   * Returns the part of the role tag before the first '/', or the whole tag if it has none.
   */
  protected final String getRoleName(final String roleTag) {
    int idx = roleTag.indexOf("/");
    return (idx < 0) ? roleTag : roleTag.substring(0, idx);
  }
  
  @Override
  protected List<IxbHndHelper.ElementObjectPair> findAmongExistingObjectsInternal(List<IxbElement> importContents, Importer importer) throws WTException {
    List<IxbHndHelper.ElementObjectPair> list;
    // In archive mode each element is looked up one by one through ArchiveHndHelper instead of the
    // superclass lookup.
    if ( isArchiveProcess() ) {
      list = new ArrayList<IxbHndHelper.ElementObjectPair>(importContents.size());
      for (IxbElement element : importContents) {
        list.add(new IxbHndHelper.ElementObjectPair(element, ArchiveHndHelper.findAmongExistingObjectsForRestore(element, importer)));
      }
    } else
      list = super.findAmongExistingObjectsInternal(importContents, importer);
    
    return list;
  }
  
  @Override
  public List<IxbHndHelper.ElementObjectPair> storeObjects(List<IxbHndHelper.ElementObjectPair> importContents, Importer importer) throws WTException {
    // In archive mode, oids already on the objects are registered with the current transaction for
    // reuse before storing. Objects without persist info or an oid are skipped.
    if ( isArchiveProcess() ) {
      for (IxbHndHelper.ElementObjectPair eop: importContents){
        if ( eop.object instanceof Persistable ){
          Persistable  handledObject = (Persistable)eop.object;
          ObjectIdentifier oid = (handledObject.getPersistInfo() == null) ? null
              : handledObject.getPersistInfo().getObjectIdentifier();
          if (oid != null) {
            ArchiveHndHelper.addOidForReuse(Transaction.getCurrentTransaction(), oid);
          }
        }
      }
    }

    return super.storeObjects(importContents, importer);
  }
  
  /**
   * Default false; returning true enables both archive paths.
   */
  protected boolean isArchiveProcess(){
    return false;
  }
  
  
  /**
   * A flyweight class for wrapping a pair of WTReference objects to be used in a Set. Used to compare the endpoints
   * of link objects to check for uniqueness in the database.
   */
  private static class WTReferencePair {
    private WTReference ref1;
    private WTReference ref2;

    WTReferencePair(final WTReference one, final WTReference two) {
      if ((one == null) || (two == null))
        throw new IllegalArgumentException("WTRefernce objects must be non-null");
      ref1 = one;
      ref2 = two;
    }

    WTReferencePair(final BinaryLink link) {
      this(link.getRoleAObjectRef(), link.getRoleBObjectRef());
    }

    @Override
    public boolean equals(final Object other) {
      if (!(other instanceof WTReferencePair))
        return false;
      return ref1.equals(((WTReferencePair)other).ref1) && ref2.equals(((WTReferencePair)other).ref2);
    }

    @Override
    public int hashCode() {
      return (ref1.hashCode() ^ ref2.hashCode());
    }
  }
}
