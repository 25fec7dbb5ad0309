/*
 * Builds, reads and copies as-stored configurations, in which EPMAsStoredMember links tie a
 * configuration to its members and an owner flag marks the owning documents. Creation starts from
 * seed objects: filterOwners keeps eligible EPMDocuments, dependencies are traced either with a
 * DependencyGraph driven by a ConfigSpec or with SQL against a workspace checkpoint, and then
 * filterMembers and the optional container filter trim the list before EPMBaselineHelper builds
 * the configuration. Copying validates the copies, then calls a stored procedure inside a
 * transaction and inflates the keys it returns. A static synchronized map caches the dependency
 * SQL per link class across calls and threads.
 */
package wt.epm.workspaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import wt.dataservice.DataServiceFactory;
import wt.dataservice.Datastore;
import wt.dataservice.Oracle;
import wt.dataservice.SQLServer;
import wt.doc.WTDocument;
import wt.enterprise.CopyObjectInfo;
import wt.epm.EPMDocument;
import wt.epm.query.Query;
import wt.epm.structure.DependencyGraph;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.structure.EPMVariantLink;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.IdOidObject;
import wt.fc.IdOidObjectList;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.OidObjectList;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.introspection.WTIntrospector;
import wt.pds.InflateSpec;
import wt.pds.StatementParameter;
import wt.pds.StatementParameterFactory;
import wt.pds.StatementSpec;
import wt.pds.oracle81.ArrayStatementParameter;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.WhereExpression;
import wt.sandbox.SandboxHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.Versioned;
import wt.vc.baseline.Baselineable;
import wt.vc.config.ConfigSpec;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class EPMAsStoredHelper {

  /** Used to get resource strings */
  private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

  /** logger for debugging and tracing */
  private static final EPMLogger logger = EPMLogger.getLogger(EPMAsStoredHelper.class);

  /**
   * Navigates from the document to its configuration through a link whose owner flag is TRUE. Any
   * other Baselineable, or a document with no such link, gives null. More than one owner link is
   * treated as corrupt data and throws.
   */
  public static EPMAsStoredConfig getAsStoredConfig(Baselineable ownerBA) throws WTException {
    if (ownerBA instanceof EPMDocument) {
      QuerySpec qs = new QuerySpec();
      qs.addClassList(EPMAsStoredConfig.class, true);
      int idx = qs.addClassList(EPMAsStoredMember.class, false);
      // idx is the position of the link class in the class list, so the owner condition applies to
      // the link and not to the selected configuration.
      qs.appendWhere(new SearchCondition(EPMAsStoredMember.class, "owner", "TRUE"), new int[] { idx });
      QueryResult qr = PersistenceHelper.manager.navigate(ownerBA, "theEPMAsStoredConfig", qs);
      int size = qr.size();
      if (size == 0) {
        return null;
      }
      else if (size > 1) {
        throw new WTException("Internal Error: More than 1 owner link for a document found");
      }
      return (EPMAsStoredConfig) qr.nextElement();
    }
    else {
      return null;
    }
  }

  public static QueryResult getOwners(EPMAsStoredConfig config) throws WTException {
    // The link class is second in this constructor, which is why the owner condition below uses
    // index 1.
    QuerySpec qs = new QuerySpec(Baselineable.class, EPMAsStoredMember.class);
    qs.appendWhere(new SearchCondition(EPMAsStoredMember.class, "owner", "TRUE"), new int[] { 1 });
    QueryResult qr = PersistenceHelper.manager.navigate(config, "theBaselineable", qs);
    return qr;
  }

  /**
   * Finds the EPMDocuments in ids that own any as-stored configuration: role B of an owner link
   * must be one of the given ids and must also equal the document's own id. validateMembers relies
   * on an empty result to accept new owners.
   */
  public static QueryResult extractsOwners(List ids) throws WTException {
    // we'll need the doc and store class numbers
    QuerySpec qs = new QuerySpec();

    int eDocNum = qs.addClassList(EPMDocument.class, true);
    int storeNum = qs.addClassList(EPMAsStoredMember.class, false);

    // build where expression for persistable Ids
    long[] bids = EPMQueryHelper.extractIds(ids);
    // The id list becomes one expression over the link's role B id, and it is ANDed with the owner
    // flag and the join that follow.
    qs.appendWhere(EPMQueryHelper.buildExpression(EPMAsStoredMember.class, "roleBObjectRef.key.id", bids), new int[] { storeNum });
    qs.appendAnd();

    qs.appendWhere(new SearchCondition(EPMAsStoredMember.class, "owner", "TRUE"), new int[] { storeNum });
    qs.appendAnd();

    qs.appendWhere(new SearchCondition(EPMDocument.class, "thePersistInfo.theObjectIdentifier.id", EPMAsStoredMember.class, "roleBObjectRef.key.id"), new int[] { eDocNum, storeNum });

    // Column 0 is the EPMDocument class list, so the result holds documents and not rows.
    return EPMQueryHelper.extractObjects(PersistenceHelper.manager.find((StatementSpec) qs), 0);
  }

  /**
   * Groups document iterations by branch id, keeping only those whose as-stored config reference
   * is set. For example, two such iterations on branch 42 give the single entry 42 -> [iteration1,
   * iteration2]. An empty array returns an empty map without running a query.
   */
  public static Map findOwnerIterations(long[] branchIDs) throws WTException {
    Map iterationsOwners = new HashMap();
    if (branchIDs.length > 0) {
      // we'll need the doc
      QuerySpec qs = new QuerySpec();

      int eDocNum = qs.addClassList(EPMDocument.class, true);

      qs.appendWhere(EPMQueryHelper.buildExpression(EPMDocument.class, "iterationInfo.branchId", branchIDs), new int[] { eDocNum });
      qs.appendAnd();

      // only EPMDocument owners
      qs.appendWhere(new SearchCondition(EPMDocument.class, "asStoredConfigReference.key.classname", false), new int[] { eDocNum });
      // A document is added under its branch key, and a new list is created the first time that
      // branch appears.
      QueryResult qr = EPMQueryHelper.extractObjects(PersistenceHelper.manager.find((StatementSpec) qs), 0);
      while (qr.hasMoreElements()) {
        EPMDocument eDoc = (EPMDocument) qr.nextElement();
        Long ummm = eDoc.getBranchIdentifier();
        List l = (List) iterationsOwners.get(ummm);
        if (l == null) {
          l = new ArrayList();
          iterationsOwners.put(ummm, l);
        }
        l.add(eDoc);
      }
    }
    return iterationsOwners;
  }

  /**
   * Copies the as-stored configurations of each original onto its copy in one stored-procedure
   * call. The copies are first checked as if they were new owners: each must be an EPMDocument,
   * not a working copy, not already an owner, and no two may share a master. setOwners is passed
   * through to the procedure as 1 or 0.
   */
  public static QueryResult copyEPMAsStoredConfig(CopyObjectInfo[] copyArgs, boolean setOwners) throws WTException {
    if (logger.isDebugEnabled()) {
      logger.debug("copyEPMAsStoredConfig: " + copyArgs.length);
      for (int i = 0; i < copyArgs.length; i++) {
        logger.debug("copyEPMAsStoredConfig: [original]" + EPMLogHelper.toString(copyArgs[i].getOriginal() + " [copy]" + copyArgs[i].getCopy()));
      }
    }

    Transaction tx = null;
    try {
      tx = new Transaction();
      tx.start();
      IdOidObjectList idOIDlist = null;
      Vector copies = new Vector(copyArgs.length);

      // entries for 2D arrays, in and out, primary keys
      Object[][] originalKeys;
      // Each row holds a classname and an id, the shape the array parameters below expect.
      Object[][] copyKeys;

      Datastore sys = DataServiceFactory.getDefault().getDatastore();

      StatementParameter[] inParams = new StatementParameter[3];
      StatementParameter outParam = null;

      StatementParameter arrayParam1 = null;
      StatementParameter arrayParam2 = null;

      StatementParameterFactory spf = StatementParameterFactory.getInstance();

      int copyArgsLength = copyArgs.length;
      originalKeys = new Object[copyArgsLength][2];
      copyKeys = new Object[copyArgsLength][2];

      for (int i = 0; i < copyArgsLength; i++) {
        ObjectIdentifier originalOid = PersistenceHelper.getObjectIdentifier(copyArgs[i].getOriginal());
        ObjectIdentifier copyOid = PersistenceHelper.getObjectIdentifier(copyArgs[i].getCopy());
        originalKeys[i] = new Object[] { originalOid.getClassname(), originalOid.getId() };
        copyKeys[i] = new Object[] { copyOid.getClassname(), copyOid.getId() };

        copies.addElement(copyArgs[i].getCopy());

        IdOidObject idEntry = null;
        try {
          // Pairs the original's id with the copy's full identifier; the SQL Server call receives
          // this list in place of an array of copy keys.
          idEntry = IdOidObject.newIdOidObject(originalOid.getId(), copyOid); //wt.fc
        }
        catch (WTPropertyVetoException e) {
          throw new WTException(e); //wt.util
        }
        if (idOIDlist == null) {
          idOIDlist = new IdOidObjectList(); //wt.fc
        }
        idOIDlist.add(idEntry);
      }

      // An empty submember vector is passed, so only the member rules apply to the copies.
      validateMembers(EPMConfigurationType.AS_CHECKED_IN, copies, new Vector(1));
      validateMasters(copies);

      if (sys instanceof SQLServer) {
        inParams[0] = spf.newStatementParameter(originalKeys, WTIntrospector.getClassInfo(OidObjectList.class));

        inParams[1] = spf.newStatementParameter(idOIDlist);

        inParams[2] = spf.newStatementParameter(setOwners ? 1 : 0);

        // the SQL Server out param is a plain OidObjectList declaration with a null value
        outParam = spf.newStatementParameter(null, WTIntrospector.getClassInfo(OidObjectList.class));
      }
      else if (sys instanceof Oracle) {
        // special for Array
        arrayParam1 = spf.newArrayStatementParameter("OID_OBJECT_LIST", originalKeys, "OID_OBJECT");
        // On Oracle, originals and copies go as two parallel arrays of the same object type, and
        // row i of one matches row i of the other.
        arrayParam2 = spf.newArrayStatementParameter("OID_OBJECT_LIST", copyKeys, "OID_OBJECT");

        inParams[0] = arrayParam1;
        inParams[1] = arrayParam2;

        inParams[2] = spf.newStatementParameter(setOwners ? 1 : 0);

        // special for Array
        outParam = new ArrayStatementParameter("OID_OBJECT_LIST", null, "OID_OBJECT");
      }

      // Work done by the procedure belongs to the transaction started above.
      PersistentObjectManager pom = PersistentObjectManager.getPom();

      Object[] keys = (Object[]) pom.executeCall("EPMWorkspacePK.CopyEPMAsStoredConfig", inParams, outParam);
      if (keys == null) {
        keys = new Object[0];
      }
      // Clearing tx after the commit stops the finally block from rolling back work that has
      // already been committed.
      tx.commit();
      tx = null;

      if (keys == null) {
        return new QueryResult();
      }
      // The procedure returns keys only, so the objects are loaded here before they are returned.
      return PersistenceHelper.manager.find(new InflateSpec(keys));
    } // end "try" clause
    catch (WTPropertyVetoException e) {
      throw new WTException(e);
    }
    finally {
      // tx is still set only when an exception left the try block before the commit, so only
      // failed attempts roll back.
      if (tx != null) {
        tx.rollback();
      }
    }
  }

  /**
   * The filter runs first so validation and its owner query see only persistent members with no
   * duplicates.
   */
  protected static void filterAndValidateMembers(EPMConfigurationType type, Vector members, Vector subMembers) throws WTException {
    filterMembers(type, members, subMembers);
    validateMembers(type, members, subMembers);
  }

  /**
   * Both loops run from the end so that removing index i does not shift entries still to be
   * visited. With members [A, B, A2], where A2 is equivalent to A, A2 is mapped first, then A
   * finds it and index 0 is removed, which leaves [B, A2]. Entries that share an identifier but
   * are not equivalent are all kept.
   */
  private static void filterMembers(EPMConfigurationType t, Vector members, Vector subMembers) throws WTException {
    int size = members.size(), subSize = subMembers.size();
    HashMap map = new HashMap(size), subMap = new HashMap(subSize);
    // Remove all unpersisted and duplicate baselineables from the vector
    for (int i = size - 1; i >= 0; i--) {
      Baselineable mb = (Baselineable) members.get(i);
      ObjectIdentifier moid = PersistenceHelper.getObjectIdentifier(mb);
      if (!PersistenceHelper.isPersistent(mb)) {
        members.remove(i);
      }
      else {
        Baselineable old = (Baselineable) map.put(moid, mb);
        if (old != null) {
          if (PersistenceHelper.isEquivalent(old, mb)) {
            members.remove(i);
          }
        }
      }
    }

    // Remove all unpersisted and duplicate baselineables from the vector
    for (int i = subSize - 1; i >= 0; i--) {
      // A submember is dropped when it is not persistent, when it is equivalent to a member with
      // the same identifier, or when it repeats an earlier submember.
      Baselineable mb = (Baselineable) subMembers.get(i);
      ObjectIdentifier moid = PersistenceHelper.getObjectIdentifier(mb);
      Baselineable primary = (Baselineable) map.get(moid);
      // The submember is persistent
      if (PersistenceHelper.isPersistent(mb)) {
        if (primary == null) {
          Baselineable old = (Baselineable) subMap.put(moid, mb);
          if (old != null) {
            if (PersistenceHelper.isEquivalent(old, mb)) {
              // skip equivalent submember
              subMembers.remove(i);
            }
          }
        }
        else if (PersistenceHelper.isEquivalent(primary, mb)) {
          subMembers.remove(i);
        }
      }
      else {
        subMembers.remove(i);
      }

    }
  }

  private static void validateMembers(EPMConfigurationType t, Vector members, Vector subMembers) throws WTException {

    // checks the owner classes themselves
    int size = members.size();
    // Members and submembers are merged so the working-copy check below covers both.
    int subSize = subMembers.size();
    int allSize = size + subSize;
    ArrayList all = new ArrayList(members);
    all.addAll(subMembers);

    // Checked for EPM doc members
    boolean allEPMDocumentMembers = true;
    for (int i = 0; i < size; i++) {
      if (!(members.get(i) instanceof EPMDocument)) {
        allEPMDocumentMembers = false;
      }
    }
    if (!allEPMDocumentMembers) {
      throw new WTException(EPMRESOURCE, "89", new Object[0]);
    }

    // Check for EPM doc or WTDoc submembers
    boolean allEPMDocOrWTDocSubMembers = true;
    // Submember checking stops at the first object that is neither document class, and code 90 is
    // then thrown.
    for (int i = 0; i < subSize; i++) {
      Baselineable mb = (Baselineable) subMembers.get(i);
      if (!((mb instanceof EPMDocument) || (mb instanceof WTDocument))) {
        allEPMDocOrWTDocSubMembers = false;
        break;
      }
    }
    if (!allEPMDocOrWTDocSubMembers) {
      throw new WTException(EPMRESOURCE, "90", new Object[0]);
    }

    // Make sure no members or submembers are WorkingCopies
    boolean allSubMembersBaselineable = true;
    // The two class checks above leave only EPMDocuments and WTDocuments, and the cast to Workable
    // relies on that.
    for (int i = 0; i < allSize; i++) {
      Workable mb = (Workable) all.get(i);
      if (WorkInProgressHelper.isWorkingCopy(mb)) {
        allSubMembersBaselineable = false;
        break;
      }
    }
    if (!allSubMembersBaselineable) {
      throw new WTException(EPMRESOURCE, "91", new Object[0]);
    }

    // members must not already own an as-stored configuration
    QueryResult qr = extractsOwners(members);
    // Any member that already owns a configuration rejects the whole set with code 95.
    if (qr.size() > 0) {
      throw new WTException(EPMRESOURCE, "95", new Object[0]);
    }
  }

  // WHERE EXPRESSION to search for owners or non owners in an EPMAsStoredConfig
  public static WhereExpression getOwnerWhereExpression(boolean isOwner) throws WTException {
    // No class index is bound here, so the caller supplies one when it appends this condition.
    return new SearchCondition(EPMAsStoredMember.class, "owner", isOwner ? "TRUE" : "FALSE");
  }

  /**
   * Returns substitutes, non-substitutes objects per the found AsStored Members.
   */
  public static QueryResult[] findSubstitutes(EPMAsStoredConfig asStoredConfig, QueryResult members) throws WTException, WTPropertyVetoException {
    // Returns two results: members that some link of this configuration flags as substitute, then
    // all the remaining members. The members result is reset before it is read and is left
    // exhausted afterwards.
    ObjectVector subs = new ObjectVector(), submembers = new ObjectVector();
    int size = members.size();
    HashMap map = new HashMap(size);
    // Hash the oid's of members
    members.reset();
    while (members.hasMoreElements()) {
      Persistable p = (Persistable) members.nextElement();
      ObjectIdentifier moid = PersistenceHelper.getObjectIdentifier(p);
      map.put(moid, p);
    }

    QuerySpec qs = new QuerySpec();
    int memberidx = qs.appendClassList(EPMAsStoredMember.class, true);
    // Loads every link of this configuration by matching role A to the configuration's id.
    qs.appendWhere(new SearchCondition(EPMAsStoredMember.class, "roleAObjectRef.key.id", SearchCondition.EQUAL, PersistenceHelper.getObjectIdentifier(asStoredConfig).getId()), new int[] { memberidx });
    // get all the members associated with the EPMAsStoredConfig
    QueryResult epmasStoredMembers = PersistenceHelper.manager.find((StatementSpec) qs);

    Object o;

    // Members are matched by the key of the role B object reference
    while (epmasStoredMembers.hasMoreElements()) {
      // Each row of a find is an array of the selected class lists, and the link sits at index 0.
      Persistable[] links = (Persistable[]) epmasStoredMembers.nextElement();
      EPMAsStoredMember epmasStoredMember = (EPMAsStoredMember) links[0];
      ObjectReference roleBOR = (ObjectReference) epmasStoredMember.getRoleBObjectRef();
      Object roleBKey = roleBOR.getKey();
      // remove moves a member out of the map at most once, so two substitute links to the same
      // member cannot list it twice.
      if (epmasStoredMember.isSubstitute() && ((o = map.remove(roleBKey)) != null)) {
        subs.addElement(o);
      }
    }

    // The elements remaing in "map" are the non subs
    Iterator it = map.values().iterator();
    // The non-substitutes come out in HashMap order, not in the order of members.
    while (it.hasNext()) {
      o = it.next();
      submembers.addElement(o);
    }

    QueryResult subResult = new QueryResult(subs);
    QueryResult subMembersResult = new QueryResult(submembers);
    return new QueryResult[] { subResult, subMembersResult };
  }

  /**
   * Throws code 94 when two members share a master. For example, iterations A.1 and A.2 of one
   * master map to the same key, so the second put returns the first.
   */
  private static void validateMasters(Vector members) throws WTException {
    int mSize = members.size();
    HashMap mastersMap = new HashMap(mSize);
    ArrayList alist = new ArrayList(members);
    for (int i = 0; i < members.size(); i++) {
      Iterated iterated = (Iterated) alist.get(i);
      Object old = mastersMap.put((ObjectIdentifier) ((iterated.getMasterReference())).getKey(), iterated);
      if (old != null) {// duplicate master found
        throw new WTException(EPMRESOURCE, "94", new Object[] {});
      }
    }
  }

  /**
   * Trace dependencies from a set of seeds and create an EPMAsStored config.
   **/
  public static EPMAsStoredConfig createEPMAsStoredConfig(Collection objects, WTSet submembers, EPMWorkspace epmws) throws WTException, WTPropertyVetoException {
    // Traces through the workspace checkpoint and adds the given submembers; no container
    // restriction is applied.
    return createEPMAsStoredConfigInternal(objects, submembers, epmws, false);
  }

  public static EPMAsStoredConfig createEPMAsStoredConfig(Collection objects, ConfigSpec spec, boolean restrictToContainer) throws WTException, WTPropertyVetoException {
    // Traces with the config spec and adds no extra submembers.
    return createEPMAsStoredConfigInternal(objects, CollectionsHelper.EMPTY_SET, spec, restrictToContainer);
  }

  private static EPMAsStoredConfig createEPMAsStoredConfigInternal(Collection objects, WTSet submembers, Object context, boolean restrictToContainer) throws WTException, WTPropertyVetoException {
    //Filter and retain possible candidates for baselining
    List ownersToTrace = filterOwners(objects);

    //short circuit return
    if (ownersToTrace.size() == 0) {
      // No eligible seed means no tracing and no configuration.
      return null;
    }

    EPMAsStoredConfig result = null;
    // Complete dependency list from sources
    long timeHandle = logger.starttiming("Tracing dependencies ...");

    // The context type selects the tracer: a ConfigSpec uses DependencyGraph and anything else is
    // cast to EPMWorkspace.
    List traceResults = null;
    if (context instanceof ConfigSpec) {

      DependencyGraph dependencyGraph = null;
      dependencyGraph = new DependencyGraph((ConfigSpec) context);
      traceResults = dependencyGraph.traceDependencies(ownersToTrace, false);

    }
    else {
      traceResults = traceDependencies(ownersToTrace, (EPMWorkspace) context);
    }

    logger.elapsedTime("Tracing dependencies is done ", timeHandle);

    // Keep EPM and WT documents, replacing working copies by their originals
    List members = filterMembers(traceResults);

    // If this flag is set, remove EPMDocuments and submembers not belonging to the seed object's container
    if (restrictToContainer) {
      // The first seed's container decides which container is kept for every member.
      WTContained obj = (WTContained) ownersToTrace.get(0);

      // Restrict the members list
      members = filterSBMembers(members, obj.getContainerReference());
    }

    // The set removes duplicate objects between the traced members and the given submembers before
    // the seeds are taken out.
    WTSet mset = new WTHashSet(members);
    mset.addAll(submembers);
    // Remove seed from the mset (original set of members)
    mset.removeAll(ownersToTrace);

    // A lone seed with nothing traced gives 1 + 0 = 1, so null is returned; two seeds, or one seed
    // with one dependency, create a configuration.
    if (ownersToTrace.size() + mset.size() != 1) {
      // no EPMAsStoredConfig is created for a single object
      result = EPMBaselineHelper.service.createEPMAsStoredConfig(EPMConfigurationType.AS_CHECKED_IN, new Vector(ownersToTrace), EPMHelper.toVector(mset));
    }

    return result;
  }

  /**
   * Maps each link class to its SQL text, so each statement is built once and shared by all
   * threads.
   */
  private static Map checkDependenciesCache = Collections.synchronizedMap(new HashMap());
  /**
   * Each tracing round queries member links, reference links and variant links, in that order.
   */
  private static Class[] linkClasses = { EPMMemberLink.class, EPMReferenceLink.class, EPMVariantLink.class };

  /**
   * Breadth-first closure over dependency links, limited to documents held in the workspace
   * checkpoint. Each round finds children whose master is the target of a link from a current seed
   * and whose iteration is a member of the checkpoint; ids not seen before become the next round's
   * seeds. Null or empty seeds, or a null workspace, give an empty list.
   */
  private static List<EPMDocument> traceDependencies(Collection ownersToTrace, EPMWorkspace workspace) throws WTException {
    long timeHandle = logger.starttiming("traceDependencies() is started ...");

    WTSet result = new WTHashSet();
    if (ownersToTrace != null && ownersToTrace.size() > 0 && workspace != null) {
      EPMCheckpoint chkpt = workspace.getCheckpoint();

      // current seed set
      Collection pubs = ownersToTrace;

      // puts seeds in the result
      result.addAll(ownersToTrace);

      // The loop ends when a round finds no new ids. With a cycle A -> B -> A, round two finds A
      // again, adds nothing, and stops.
      int iter = 0;
      while (true) {
        if (pubs.size() <= 0) {
          break;
        }

        if (logger.isDebugEnabled()) {
          logger.debug("Iteration #" + iter++);
          logger.debug(" Seeds = %s", pubs);
          logger.debug(" result = %s", result);
        }

        Collection newPubs = new HashSet();

        for (int i = 0; i < linkClasses.length; i++) {
          //EPMMemberLink | EPMReferenceLink | EPMVariantLink
          Class linkClass = linkClasses[i];
          String sql = (String) checkDependenciesCache.get(linkClass);
          if (sql == null) {
            sql =
                "SELECT distinct child.id " + "  FROM wt.epm.EPMDocument child, " + "       wt.vc.baseline.BaselineMember no descendants memLink, " + linkClass.getName() + " depLink " +

                " WHERE (memLink.aid = :ch) " + "       AND depLink.aid in (:ids) " + "       AND (child.id = memLink.bid) " + "       AND child.mid = depLink.bid ";
            checkDependenciesCache.put(linkClasses[i], sql);
          }

          logger.elapsedTime("Creating query ", timeHandle);
          Query query = new Query(sql);
          // Dependency research should always be unauthorized, otherwise the result could be incomplete.
          query.setUseAuthorization(false);

          // The first round binds the seed objects, and later rounds bind the child id numbers
          // gathered in newPubs.
          query.setParam("ids", pubs);

          query.setParam("ch", chkpt.getPersistInfo().getObjectIdentifier().getId());
          logger.elapsedTime("Executing query ", timeHandle);
          List resultList = query.executeList("child.id");

          logger.elapsedTime("Query is executed ", timeHandle);
          if (resultList != null && resultList.size() > 0) {
            for (Iterator it = resultList.iterator(); it.hasNext();) {
              Number n = (Number) it.next();
              ObjectIdentifier oid = ObjectIdentifier.newObjectIdentifier(EPMDocument.class, n.longValue());
              // add returns false for ids already in the result, which keeps each document from
              // being traced more than once.
              if (result.add(oid)) {
                // not yet in the result
                newPubs.add(n);
              }
            }
          }
          logger.elapsedTime("Result is processed ", timeHandle);
        }

        pubs = newPubs;

        if (logger.isDebugEnabled()) {
          logger.debug(" newSeeds = %s", pubs);
        }
      }
    }

    List<EPMDocument> epmResult = new ArrayList<EPMDocument>();
    if (result.size() > 0) {
      // Unlike tracing, this load checks authorization, so documents the user cannot read are
      // traced through but left out of the returned list.
      Query query = new Query("SELECT d " + " FROM wt.epm.EPMDocument d " + "WHERE d IN (:ids)");
      query.setUseAuthorization(true);
      query.setParam("ids", result);
      epmResult = query.executeList("d");
    }
    logger.elapsedTime("traceDependencies() is done ", timeHandle);

    return epmResult;
  }

  /**
   * Filter out those EPMDocuments for which an as-stored configuration will be created
   *
   * @param objects Collection of Objects to be filtered
   * @return a List of the retained EPMDocuments contained in the original Collection.
   */
  protected static List filterOwners(Collection objects) throws WTException {
    // Keeps only EPMDocuments whose container and authoring application allow as-stored creation,
    // in iteration order.
    List owners = new ArrayList(objects.size());

    // List the candidates for baselining
    for (Iterator it = EPMHelper.persistableIterator(objects); it.hasNext();) {
      Object obj = it.next();
      // Trace only if the candidates are valid type
      if (obj instanceof EPMDocument) {
        EPMDocument epmDoc = (EPMDocument) obj;
        if (EPMBaselineHelper.willCreateAsStored(epmDoc.getContainerReference(), epmDoc.getAuthoringApplication())) {
          owners.add(obj);
        }
      }
    }

    return owners;
  }

  /**
   * Keep EPMDocuments and WTDocuments from a List, replacing working copies
   * by their original copies
   *
   * @param candidates List to filter
   * @return a List of Objects retained.
   */
  private static List filterMembers(List candidates) throws WTException {
    // List the members
    ArrayList members = new ArrayList();
    // EPMDocuments are listed before WTDocuments, so the input order is grouped by class.
    members.addAll(EPMHelper.filterObjects(candidates, EPMDocument.class));
    members.addAll(EPMHelper.filterObjects(candidates, WTDocument.class));
    // Replace working copies by their originals
    for (int i = 0, size = members.size(); i < size; i++) {
      Workable member = (Workable) members.get(i);

      if (WorkInProgressHelper.isWorkingCopy(member)) {
        Workable workingCopy = (Workable) member;
        // The original takes the working copy's slot, so size and positions stay the same.
        members.set(i, WorkInProgressHelper.service.originalCopyOf(workingCopy));
      }
    }

    return members;
  }

  private static List filterSBMembers(List members, WTContainerRef ref) throws WTException {
    ArrayList result = new ArrayList(members.size());
    Iterator it = members.iterator();
    while (it.hasNext()) {
      Versioned v = (Versioned) it.next();
      // In case of user working in sandbox, original copy of the EPMDocument/WTDocument needs to be
      // added as a member for baselining.
      if (SandboxHelper.service.isWorkingCopy(v)) {
        // A sandbox working copy is swapped for its original before the container test, so the
        // original is the one that becomes a member.
        v = SandboxHelper.service.getOriginalCopyOf(v);
      }
      // Members that fail isSameSolution against the seed's container are left out.
      if (EPMContainerHelper.isSameSolution(((WTContained) v).getContainerReference(), ref)) {
        result.add(v);
      }
    }
    return result;
  }
}
