/*
 * Keeps EPM structure constants, an Externalizable form that stores only a version UID, link role
 * tests and link fabrication, and the repair of EPMMemberLink unique link IDs that collide under
 * one RoleA object. findAndHealDuplicateUniqueLinkId reads the given map's entries and groups the
 * colliding links. It then resolves them in a fixed order: fresh pool IDs for plain duplicates,
 * IDs reused from links found through build history, fresh IDs for branches whose document is the
 * latest iteration, IDs reused from the latest iteration's links, and fresh IDs for whatever is
 * left. Each stage removes the branches it handled from linksByBranchId, so a later stage sees
 * only unresolved branches. The new IDs are then written with one column update per link, and the
 * map's link values are refreshed.
 */
package wt.epm.structure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.query.Query;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.MapMap;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectToObjectLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.SequencePool;
import wt.fc.batch.UpdateBatchSpec;
import wt.fc.batch.UpdateColumnExpression;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.pds.PDSObjectInput;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.ConstantExpression;
import wt.query.WhereExpression;
import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;

/**
 * EPM 结构辅助类，提供 EPM 结构相关的常量、序列化/反序列化实现、以及链接去重（healing）逻辑。
 *
 * 核心功能：
 *   - 外部化（writeExternal/readExternal）实现
 *   - readVersion()：版本兼容读取
 *   - fabricate()：重建链接角色
 *   - findAndHealDuplicateUniqueLinkId()：EPM 链接唯一 ID 去重修复
 */
public class EPMStructureHelper implements Externalizable {
   
   /**
    * Used as the class name in the InvalidClassException raised for an unknown stream version.
    */
   private static final String CLASSNAME = EPMStructureHelper.class.getName();
   
   /**
    * EPMStructureService 单例
    */
   public static final EPMStructureService service = (EPMStructureService) ServiceFactory.getService(EPMStructureService.class);
   
   static final long serialVersionUID = 1L;
   
   /** 当前版本 UID */
   public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
   
   /** 旧版本兼容 UID */
   protected static final long OLD_FORMAT_VERSION_UID = 909307981830643309L;
   
   /** EPM 根路径 */
   public static final String ROOT_FOR_EPM = "/wt/epm";
   
   /** ProjectCheckin 节点 */
   public static final String PROJECT_CHECKIN_NODE = "/ProjectCheckin";
   
   /** 允许缺失子件的偏好键 */
   public static final String MISSING_DEPENDENTS_PREFERENCE = "isMissingDependentsAllowed";
   
   /** true 的字符串表示 */
   public static final String TRUE_STRING = Boolean.TRUE.toString();
   
   /** false 的字符串表示 */
   public static final String FALSE_STRING = Boolean.FALSE.toString();
   
   /** EPM 链接唯一 ID 序列池 */
   private static SequencePool epmLinkIDPool = null;
   
   // ==========================================================================
   // 静态初始化块
   // ==========================================================================
   
   static {
      try {
         // Every new uniqueLinkID assigned in this class is drawn from this one pool.
         epmLinkIDPool = new SequencePool(EPMLinkSequence.class);
      }
      catch (WTException wtexception) {
         // A pool that cannot be created stops class initialization, so the class cannot be loaded
         // or used without it.
         throw new ExceptionInInitializerError(wtexception);
      }
   }
   
   // ==========================================================================
   // Externalizable
   // ==========================================================================
   
   @Override
   public void writeExternal(ObjectOutput objectoutput) throws IOException {
      // The helper has no instance state, so the serialized form is this single long and nothing
      // else.
      objectoutput.writeLong(EXTERNALIZATION_VERSION_UID);
   }
   
   @Override
   public void readExternal(ObjectInput objectinput) throws IOException, ClassNotFoundException {
      // Consumes the single long that writeExternal wrote; both flags are passed as false.
      readVersion(this, objectinput, objectinput.readLong(), false, false);
   }
   
   /**
    * 根据版本 UID 读取对应版本的对象数据。
    *
    * @param epmstructurehelper 本对象
    * @param objectinput         对象输入流
    * @param version            数据流中的版本 UID
    * @param flag               读取标志
    * @param flag1              读取标志
    * @return 读取成功时返回 true
    */
   protected boolean readVersion(EPMStructureHelper epmstructurehelper,
         ObjectInput objectinput, long version, boolean flag, boolean flag1)
         throws IOException, ClassNotFoundException {
      int i = 1;
      
      if (version == EXTERNALIZATION_VERSION_UID) {
         // The current format has nothing to read after the UID.
         return readVersion957977401221134810L(objectinput, version, flag1);
      }
      
      // readOldVersion either accepts the old UID or throws, so execution continues past here only
      // for old-format data.
      boolean result = readOldVersion(objectinput, version, flag, flag1);
      if (objectinput instanceof PDSObjectInput) {
         // For an old-format object read through PDSObjectInput, asks that the stored blob be
         // rewritten as an evolved object.
         EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      }
      return result;
   }
   
   /**
    * 读取旧版本格式数据。
    * 当检测到旧版本兼容 UID 时，跳过数据读取，返回 true。
    *
    * @param objectinput  对象输入流
    * @param version     数据流中的版本 UID
    * @param flag        读取标志
    * @param flag1       读取标志
    * @return 始终返回 true
    * @exception InvalidClassException 版本既不匹配当前也不匹配旧版本时
    */
   private boolean readOldVersion(ObjectInput objectinput, long version, boolean flag,
         boolean flag1) throws IOException, ClassNotFoundException {
      boolean result = true;
      
      // The old format carries no fields either, so accepting its UID needs no further reads.
      if (version == OLD_FORMAT_VERSION_UID) {
         return result;
      }
      
      // Any other UID is rejected, and the message shows both values; for example, a stream UID of
      // 5 reports 5 against 957977401221134810.
      throw new InvalidClassException(CLASSNAME, "Local class not compatible: "
            + "stream classdesc externalizationVersionUID=" + version
            + " local class externalizationVersionUID="
            + EXTERNALIZATION_VERSION_UID);
   }
   
   /**
    * 判断持久化对象是否是链接的 RoleA 端。
    *
    * @param objecttoobjectlink 对象到对象关联
    * @param persistable         待判断对象
    * @return true 若 persistable 是 RoleA 端
    */
   public static boolean isRoleAObject(ObjectToObjectLink objecttoobjectlink,
         Persistable persistable) {
      // Compares the key of the link's stored RoleA reference with the object's identifier, so no
      // role object has to be loaded.
      return objecttoobjectlink.getRoleAObjectRef().getKey().equals(
            PersistenceHelper.getObjectIdentifier(persistable));
   }
   
   /**
    * 判断持久化对象是否是链接的 RoleB 端。
    *
    * @param objecttoobjectlink 对象到对象关联
    * @param persistable         待判断对象
    * @return true 若 persistable 是 RoleB 端
    */
   public static boolean isRoleBObject(ObjectToObjectLink objecttoobjectlink,
         Persistable persistable) {
      // Same comparison as isRoleAObject, done on the RoleB reference.
      return objecttoobjectlink.getRoleBObjectRef().getKey().equals(
            PersistenceHelper.getObjectIdentifier(persistable));
   }
   
   /**
    * 读取当前版本格式数据，无额外字段需要读取。
    *
    * @param objectinput  对象输入流
    * @param version     当前版本 UID
    * @param flag        读取标志
    * @return 始终返回 true
    */
   private boolean readVersion957977401221134810L(ObjectInput objectinput, long version,
         boolean flag) throws IOException, ClassNotFoundException {
      return true;
   }
   
   // ==========================================================================
   // 链接修复（Healing）逻辑
   // ==========================================================================
   
   /**
    * 重建单个链接。
    *
    * @param fabricateoptions 重建选项
    * @return 重建后的选项
    */
   public static FabricateOptions fabricate(FabricateOptions fabricateoptions)
         throws WTException, WTPropertyVetoException {
      // Each option is applied only when it is non-null. The link is marked fabricated if either
      // option is applied; if both are null, the link is left unchanged.
      if (fabricateoptions.suppressed != null) {
         fabricateoptions.link.setSuppressed(fabricateoptions.suppressed);
         fabricateoptions.link.setFabricated(true);
      }
      if (fabricateoptions.child != null) {
         // The child replaces the link's RoleB reference.
         fabricateoptions.link.setRoleBObjectRef(fabricateoptions.child);
         fabricateoptions.link.setFabricated(true);
      }
      return fabricateoptions;
   }
   
   /**
    * 重建链接集合。
    *
    * @param collection 待重建选项集合
    * @return 重建后的选项集合
    */
   public static Collection<FabricateOptions> fabricate(Collection<FabricateOptions> collection)
         throws WTException, WTPropertyVetoException {
      // The links are changed in place, and the same collection instance is returned.
      for (FabricateOptions fabricateoptions : collection) {
         fabricate(fabricateoptions);
      }
      return collection;
   }
   
   /**
    * 重复 UniqueLinkId 去重修复入口。
    * 调用后，如果发现重复的 uniqueLinkID，会申请新 ID 进行修复。
    *
    * @param wtvaluedmap 链接关系映射，仅处理键为 EPMMemberLink 的条目
    * @exception WTException 处理异常时
    */
   static void findAndHealDuplicateUniqueLinkId(WTValuedMap wtvaluedmap)
         throws WTException {
      // Returns at once when no key is an EPMMemberLink, so none of the maps or queries below are
      // set up.
      if (!wtvaluedmap.wtKeySet().containsInstance(EPMMemberLink.class)) {
         return;
      }
      
      // linksById holds the IDs seen per RoleA ref; linksByBranchId holds conflicting distinct
      // links per document branch; duplicateMap keeps the first link seen for each (RoleA ref, ID)
      // pair; latestMap records per branch whether its document is the latest iteration;
      // duplicates collects links that just need fresh IDs.
      Map<Object, Set<Long>> linksById = new HashMap<Object, Set<Long>>();
      Map<Long, Collection<EPMMemberLink>> linksByBranchId = new HashMap<Long, Collection<EPMMemberLink>>();
      MapMap duplicateMap = new MapMap();
      Map<Long, Boolean> latestMap = new HashMap<Long, Boolean>();
      WTCollection duplicates = new WTHashSet();
      
      // 第一遍遍历：收集重复链接
      Iterator iterator = wtvaluedmap.entrySet().iterator();
      do {
         if (!iterator.hasNext()) {
            break;
         }
         WTValuedMap.WTValuedEntry wtvaluedentry = (WTValuedMap.WTValuedEntry) iterator.next();
         
         // Entries whose key is not an EPMMemberLink are skipped, and the value is cast on the
         // assumption that it is one as well.
         if (!(wtvaluedentry.getKeyAsPersistable() instanceof EPMMemberLink)) {
            continue;
         }
         
         EPMMemberLink keyLink = (EPMMemberLink) wtvaluedentry.getKeyAsPersistable();
         EPMMemberLink valueLink = (EPMMemberLink) wtvaluedentry.getValueAsPersistable();
         // Collisions are counted per RoleA reference of the value link, so the same ID under two
         // different parents is not a conflict.
         Set<Long> ids = linksById.get(valueLink.getRoleAObjectRef());
         if (ids == null) {
            ids = new HashSet<Long>();
            linksById.put(valueLink.getRoleAObjectRef(), ids);
         }
         
         // A failed add means this ID was already seen under this parent. For example, a second
         // link under parent P with ID 42 takes this branch, while the first one was stored in
         // duplicateMap.
         if (!ids.add(Long.valueOf(valueLink.getUniqueLinkID()))) {
            // This is always the first link recorded for the pair, even on a third or later
            // collision.
            EPMMemberLink existingLink = (EPMMemberLink)
                  duplicateMap.get(valueLink.getRoleAObjectRef(),
                        Long.valueOf(valueLink.getUniqueLinkID()));
            // A link without an identifier, or one with the same identifier and RoleB object as
            // the first, is treated as a plain duplicate, and both links get fresh IDs.
            if (valueLink.getIdentifier() == null) {
               duplicates.add(valueLink);
               duplicates.add(existingLink);
            } else if (isLinkMatching(valueLink, existingLink)) {
               duplicates.add(valueLink);
               duplicates.add(existingLink);
            } else {
               // Otherwise two distinct members share an ID. They are grouped by the branch of the
               // key link's RoleA document, so that the queries below can look up earlier IDs for
               // them.
               Long docBranchId = Long.valueOf(((EPMDocument) keyLink.getRoleAObject()).getBranchIdentifier());
               Collection branchLinks = linksByBranchId.get(docBranchId);
               if (branchLinks == null) {
                  branchLinks = new HashSet();
                  linksByBranchId.put(docBranchId, branchLinks);
                  // The latest-iteration flag is evaluated once per branch, from the first
                  // colliding key link seen for it.
                  latestMap.put(docBranchId,
                        Boolean.valueOf(VersionControlHelper.isLatestIteration((EPMDocument) keyLink.getRoleAObject())));
               }
               
               // The set keeps the first link from being added twice when several links collide
               // with it.
               branchLinks.add(valueLink);
               branchLinks.add(duplicateMap.get(valueLink.getRoleAObjectRef(),
                     Long.valueOf(valueLink.getUniqueLinkID())));
            }
         } else {
            // Only the first link for each (parent, ID) pair is stored, and that is the link later
            // collisions are compared against.
            duplicateMap.put(valueLink.getRoleAObjectRef(),
                  Long.valueOf(valueLink.getUniqueLinkID()), valueLink);
         }
      } while (true);
      
      WTCollection collection = new WTHashSet();
      
      // 如果之前收集到相同的 uniqueLinkId，我们直接创建新链接 ID
      if (!duplicates.isEmpty()) {
         Iterator duplicateIterator = duplicates.persistableIterator();
         while (duplicateIterator.hasNext()) {
            EPMMemberLink duplicateLink = (EPMMemberLink) duplicateIterator.next();
            // The field is set directly; it reaches the database only through the batch update
            // further down.
            duplicateLink.uniqueLinkID = epmLinkIDPool.next();
            collection.add(duplicateLink);
         }
      }
      
      // 获取已有链接，检查这些 ID 是否可以重用
      if (!linksByBranchId.isEmpty()) {
         // Finds, for the conflicting branches, the member links of document iterations recorded
         // in build history against the latest part built by a rule from that branch. Documents
         // whose own links already repeat a uniqueLinkID are left out.
         StringBuilder buildQueryBuilder = new StringBuilder();
         buildQueryBuilder.append("select doc.iterationInfo.branchId, link ");
         buildQueryBuilder.append(" from wt.epm.EPMDocument doc, wt.epm.structure.EPMMemberLink link, wt.epm.build.EPMBuildRule rule, wt.epm.build.EPMBuildHistory his, wt.part.WTPart part");
         buildQueryBuilder.append(" where rule.abid in (:docBranchId)");
         buildQueryBuilder.append(" and rule.bbid = part.iterationInfo.branchId");
         buildQueryBuilder.append(" and part.iterationInfo.latest = 1");
         buildQueryBuilder.append(" and part.id = his.bid");
         buildQueryBuilder.append(" and his.buildRuleID = rule.uniqueID");
         buildQueryBuilder.append(" and his.aid = doc.id");
         buildQueryBuilder.append(" and doc.id = link.aid");
         buildQueryBuilder.append(" and not exists ");
         buildQueryBuilder.append("  ( select 1 from wt.epm.structure.EPMMemberLink link1 ");
         buildQueryBuilder.append("    where link1.aid = doc.id ");
         buildQueryBuilder.append("    group by  link1.uniqueLinkID , link1.aid ");
         buildQueryBuilder.append("    having count(link1.uniqueLinkID) > 1");
         buildQueryBuilder.append("  )");
         Query query = new Query(buildQueryBuilder.toString());
         // The set of branch IDs is bound as the IN list.
         query.setParam("docBranchId", linksByBranchId.keySet());
         
         // Rows come back keyed by branch ID as BigDecimal. processResult resolves every candidate
         // of each returned branch and drops that branch from linksByBranchId.
         WTCollection buildResultLinks = processResult(query.executeNoDistinct(BigDecimal.class, EPMMemberLink.class, "doc.iterationInfo.branchId", "link"), linksByBranchId);
         collection.addAll(buildResultLinks);
         
         // Branches with no build-history match whose document is the latest iteration get fresh
         // IDs and are removed.
         WTSet wtset = removeLatestAndAssignNew(linksByBranchId, latestMap);
         if (wtset != null) {
            collection.addAll(wtset);
         }
         
         // What is left are branches whose document is not the latest iteration and that had no
         // build-history match.
         if (!linksByBranchId.isEmpty()) {
            // Takes the links of the latest iteration of each remaining branch, again leaving out
            // documents whose links repeat an ID.
            StringBuilder latestQueryBuilder = new StringBuilder();
            latestQueryBuilder.append("select doc.iterationInfo.branchId, link ");
            latestQueryBuilder.append(" from wt.epm.EPMDocument doc, wt.epm.structure.EPMMemberLink link ");
            latestQueryBuilder.append(" where doc.iterationInfo.branchId in (:docBranchId)");
            latestQueryBuilder.append(" and doc.iterationInfo.latest = 1 ");
            latestQueryBuilder.append(" and link.aid = doc.id");
            latestQueryBuilder.append(" and not exists ");
            latestQueryBuilder.append("  ( select 1 from wt.epm.structure.EPMMemberLink link1 ");
            latestQueryBuilder.append("    where link1.aid = doc.id ");
            latestQueryBuilder.append("    group by  link1.uniqueLinkID , link1.aid ");
            latestQueryBuilder.append("    having count(link1.uniqueLinkID) > 1");
            latestQueryBuilder.append("  )");
            Query latestQuery = new Query(latestQueryBuilder.toString());
            latestQuery.setParam("docBranchId", linksByBranchId.keySet());
            WTCollection latestResultLinks = processResult(latestQuery.executeNoDistinct(BigDecimal.class, EPMMemberLink.class, "doc.iterationInfo.branchId", "link"), linksByBranchId);
            collection.addAll(latestResultLinks);
            
            // 剩余未匹配的链接一律分配新 ID
            if (!linksByBranchId.isEmpty()) {
               // Links that neither query could match get fresh IDs.
               Iterator branchIterator = linksByBranchId.values().iterator();
               while (branchIterator.hasNext()) {
                  Collection branchLinks = (Collection) branchIterator.next();
                  Iterator linkIterator = branchLinks.iterator();
                  while (linkIterator.hasNext()) {
                     EPMMemberLink remainingLink = (EPMMemberLink) linkIterator.next();
                     remainingLink.uniqueLinkID = epmLinkIDPool.next();
                     collection.add(remainingLink);
                  }
               }
            }
         }
      }
      
      if (!collection.isEmpty()) {
         // Maps object ID to new uniqueLinkID; a link reached by more than one stage ends up with
         // the value from its last assignment.
         Map<Long, Long> linkIdsByObjectId = new HashMap<Long, Long>();
         Iterator updatedIterator = collection.persistableIterator();
         while (updatedIterator.hasNext()) {
            EPMMemberLink updatedLink = (EPMMemberLink) updatedIterator.next();
            linkIdsByObjectId.put(Long.valueOf(updatedLink.getPersistInfo().getObjectIdentifier().getId()),
                  Long.valueOf(updatedLink.getUniqueLinkID()));
         }
         
         try {
            ClassTableExpression classtableexpression = new ClassTableExpression(EPMMemberLink.class);
            ClassAttribute classattribute = new ClassAttribute(EPMMemberLink.class, "uniqueLinkID");
            Iterator entryIterator = linkIdsByObjectId.entrySet().iterator();
            while (entryIterator.hasNext()) {
               Map.Entry entry = (Map.Entry) entryIterator.next();
               // One UpdateBatchSpec per link sets only the uniqueLinkID column on the row with
               // that object ID, rather than saving the whole link.
               WhereExpression whereexpression = EPMQueryHelper.buildExpression(
                     EPMMemberLink.class, "thePersistInfo.theObjectIdentifier.id",
                     new long[] { ((Long) entry.getKey()).longValue() });
               UpdateColumnExpression updatecolumnexpression = new UpdateColumnExpression(
                     classattribute, ConstantExpression.newExpression(entry.getValue()));
               UpdateBatchSpec updatebatchspec = new UpdateBatchSpec(classtableexpression,
                     whereexpression,
                     new UpdateColumnExpression[] { updatecolumnexpression });
               PersistenceServerHelper.manager.execute(updatebatchspec);
            }
         }
         catch (WTPropertyVetoException wtpropertyvetoexception) {
            // A property veto from building the expression is rethrown as WTException.
            throw new WTException(wtpropertyvetoexception);
         }
         
         // Reloads the map's EPMMemberLink values from the database so that callers holding them
         // see the updated IDs.
         WTCollection memberLinks = wtvaluedmap.wtValues().subCollection(EPMMemberLink.class, true);
         CollectionsHelper.manager.refresh(memberLinks);
      }
   }
   
   /**
    * 从候选链接集合中移除最新版本关联的链接，并为它们分配新 ID。
    *
    * @param linksByBranchId 按 branch ID 分组的链接集合
    * @param latestMap        branch ID -> 是否为最新版本
    * @return 重新分配 ID 的链接集合，若 latestMap 为空返回 null
    */
   private static WTSet removeLatestAndAssignNew(
         Map<Long, Collection<EPMMemberLink>> linksByBranchId,
         Map<Long, Boolean> latestMap) throws WTException {
      // latestMap gets an entry each time a branch is added to linksByBranchId, so the lookup at
      // 439 finds a value for each branch still present. An empty map yields null, which the
      // caller checks for.
      if (!latestMap.isEmpty()) {
         WTHashSet wthashset = new WTHashSet();
         Iterator<Map.Entry<Long, Collection<EPMMemberLink>>> iterator = linksByBranchId.entrySet().iterator();
         do {
            if (!iterator.hasNext()) {
               break;
            }
            Map.Entry<Long, Collection<EPMMemberLink>> entry = iterator.next();
            if (latestMap.get(entry.getKey()).booleanValue()) {
               Iterator<EPMMemberLink> linkIterator = entry.getValue().iterator();
               do {
                  if (!linkIterator.hasNext()) {
                     break;
                  }
                  EPMMemberLink epmmemberlink = linkIterator.next();
                  epmmemberlink.uniqueLinkID = epmLinkIDPool.next();
                  wthashset.add(epmmemberlink);
               } while (true);
               // Removing the branch keeps it out of the latest-iteration query and out of the
               // final fallback.
               iterator.remove();
            }
         } while (true);
         return wthashset;
      } else {
         return null;
      }
   }
   
   /**
    * 处理 SQL 查询结果，将可重用的链接现存 ID 分配给新建链接。
    *
    * @param map             SQL 结果：branchId -> 链接集合
    * @param linksByBranchId  按 BranchID 分组的候选链接
    * @return 包含已更新链接的集合
    */
   private static WTCollection processResult(
         Map<BigDecimal, Collection<EPMMemberLink>> map,
         Map<Long, Collection<EPMMemberLink>> linksByBranchId) throws WTException {
      WTCollection wtcollection = new WTHashSet();
      // A null or empty result returns an empty collection and leaves linksByBranchId unchanged.
      if (map != null && !map.isEmpty()) {
         Iterator<Map.Entry<BigDecimal, Collection<EPMMemberLink>>> iterator = map.entrySet().iterator();
         do {
            if (!iterator.hasNext()) {
               break;
            }
            Map.Entry<BigDecimal, Collection<EPMMemberLink>> entry = iterator.next();
            Collection<EPMMemberLink> resultLinks = entry.getValue();
            // Converts the BigDecimal branch key from the query into the Long key used by
            // linksByBranchId.
            Long branchId = Long.valueOf(entry.getKey().longValue());
            Collection<EPMMemberLink> candidateLinks = linksByBranchId.get(branchId);
            // updateLinks assigns an ID to every candidate and removes each one from
            // candidateLinks.
            wtcollection.addAll(updateLinks(candidateLinks, resultLinks, epmLinkIDPool));
            // Since updateLinks empties the collection, each branch returned by the query is
            // dropped here.
            if (candidateLinks.isEmpty()) {
               linksByBranchId.keySet().remove(branchId);
            }
         } while (true);
      }
      return wtcollection;
   }
   
   /**
    * 更新链接 ID：对于候选链接集合中每个链接，找到结果集中对应链接，
    * 复用其 ID；若找不到则申请新 ID。
    *
    * @param candidateLinks 候选链接集合
    * @param resultLinks    SQL 结果中的链接集合
    * @param linkIDPool     序列池
    * @return 已更新的链接集合
    */
   private static Collection<EPMMemberLink> updateLinks(
         Collection<EPMMemberLink> candidateLinks,
         Collection<EPMMemberLink> resultLinks,
         SequencePool linkIDPool) throws WTException {
      Collection<EPMMemberLink> collection = new HashSet();
      Iterator<EPMMemberLink> iterator = candidateLinks.iterator();
      do {
         if (!iterator.hasNext()) {
            break;
         }
         EPMMemberLink candidateLink = iterator.next();
         EPMMemberLink matchedLink = findMatchingLink(candidateLink, resultLinks);
         // A match with a different ID lends that ID, for example candidate 42 matched to 57
         // becomes 57; a match that already has 42, or no match at all, draws a new pool value.
         if (matchedLink != null && matchedLink.getUniqueLinkID() != candidateLink.getUniqueLinkID()) {
            candidateLink.uniqueLinkID = matchedLink.getUniqueLinkID();
         } else {
            candidateLink.uniqueLinkID = linkIDPool.next();
         }
         collection.add(candidateLink);
         // Removing each candidate is how processResult detects that the branch is fully resolved.
         iterator.remove();
      } while (true);
      return collection;
   }
   
   /**
    * 在结果集中查找与候选链接匹配的链接。
    *
    * @param candidateLink    候选链接
    * @param resultLinks      结果链接集合
    * @return 匹配的链接，若无则 null
    */
   private static EPMMemberLink findMatchingLink(EPMMemberLink candidateLink,
         Collection<EPMMemberLink> resultLinks) {
      Iterator<EPMMemberLink> iterator = resultLinks.iterator();
      do {
         if (!iterator.hasNext()) {
            break;
         }
         EPMMemberLink resultLink = iterator.next();
         // The first matching link in iteration order wins, and that order is not fixed for
         // hash-based collections.
         if (isLinkMatching(candidateLink, resultLink)) {
            return resultLink;
         }
      } while (true);
      return null;
   }
   
   /**
    * 判断两个链接是否匹配（相同标识 + 相同 RoleB 对象）。
    *
    * @param link1 链接 1
    * @param link2 链接 2
    * @return true 若两个链接等价
    */
   private static boolean isLinkMatching(EPMMemberLink link1, EPMMemberLink link2) {
      // Identifiers are compared with equals, and RoleB objects with
      // PersistenceHelper.isEquivalent; both must agree for a match.
      if (link1.getIdentifier().equals(link2.getIdentifier())
            && PersistenceHelper.isEquivalent(link1.getRoleBObject(), link2.getRoleBObject())) {
         return true;
      }
      return false;
   }
}
