/*
 * Keeps a per-upload, in-memory index of persistable objects wrapped as CacheObject instances,
 * loads documents and their related data from the database into it, and writes changes back. Each
 * wrapper is stored once by CacheId in objectsByCacheId and is also passed to every registered
 * CacheHandler whose type matches, and these handlers keep secondary indexes by master, by scope
 * and name, and by ID. The queryAndCache methods run queries against the workspace given to
 * setWorkspace and attach links, family table data, model items and parameters to the cached
 * documents or family tables that own them. Flusher then sorts the cached objects into delete,
 * undo-checkout, create, update and ignore groups, prepares them, and persists them in a fixed
 * class order. The static newNumber2OldNumber map carries temporary document numbers from
 * querryAndCacheSameNumberInformation to executeCreating.
 */
package wt.epm.upload;

import com.ptc.windchill.option.model.Choice;
import com.ptc.windchill.option.model.ChoiceMappableChoiceLink;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.conflict.MessageElement;
import wt.conflict.MessageServerHelper;
import wt.enterprise.Master;
import wt.enterprise.RevisionControlled;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.EPMDocumentMasterKey;
import wt.epm.alternaterep.AlternateRepContainer;
import wt.epm.alternaterep.AlternateRepContainerLink;
import wt.epm.alternaterep.AlternateRepresentation;
import wt.epm.alternaterep.EPMDefinitionRule;
import wt.epm.alternaterep.EPMResultRule;
import wt.epm.annotation.EPMStructAnnotationAddMatchingData;
import wt.epm.annotation.EPMStructAnnotationReplaceData;
import wt.epm.annotation.EPMStructureAnnotation;
import wt.epm.annotation.EPMStructureAnnotationData;
import wt.epm.attributes.EPMParameterData;
import wt.epm.attributes.EPMParameterMap;
import wt.epm.attributes.EPMParameterUnitInfo;
import wt.epm.build.EPMBuildRule;
import wt.epm.build.EPMDerivedRepRule;
import wt.epm.conflict.EPMConflictStoreHelper;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMErrorType;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.familytable.EPMFamilyTable;
import wt.epm.familytable.EPMFamilyTableAttribute;
import wt.epm.familytable.EPMFamilyTableCell;
import wt.epm.familytable.EPMFamilyTableCellDependency;
import wt.epm.familytable.EPMFamilyTableColumn;
import wt.epm.familytable.EPMFamilyTableFeature;
import wt.epm.familytable.EPMFamilyTableMaster;
import wt.epm.familytable.EPMFamilyTableMember;
import wt.epm.familytable.EPMFamilyTableParameter;
import wt.epm.familytable.EPMFamilyTableReference;
import wt.epm.familytable.EPMFeatureContainer;
import wt.epm.familytable.EPMFeatureDefinition;
import wt.epm.familytable.EPMFeatureValue;
import wt.epm.familytable.EPMParameterContainer;
import wt.epm.familytable.EPMParameterDefinition;
import wt.epm.familytable.EPMParameterValue;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.familytable.EPMSepFamilyTableMaster;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemContainer;
import wt.epm.modelitems.ModelItemHelper;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.modelitems.link.ModelItemPartLink;
import wt.epm.ndi.EPMNDDerivedFrom;
import wt.epm.ndi.EPMNDDerivedRepSet;
import wt.epm.ndi.EPMNDDerivedRepresentation;
import wt.epm.ndi.EPMNDDocument;
import wt.epm.query.Query;
import wt.epm.query.QueryException;
import wt.epm.structure.EPMContainedIn;
import wt.epm.structure.EPMDependencyLink;
import wt.epm.structure.EPMDescribeLink;
import wt.epm.structure.EPMIDSpaceContainer;
import wt.epm.structure.EPMIDSpaceHelper;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.structure.EPMVariantLink;
import wt.epm.upload.CacheDocument.CacheAlternateRepresentation;
import wt.epm.upload.CacheDocument.CacheAnnotation;
import wt.epm.upload.CacheDocument.CacheContainedInLink;
import wt.epm.upload.CacheDocument.CacheDependencyLink;
import wt.epm.upload.CacheDocument.CacheModelItem;
import wt.epm.upload.CacheDocument.CacheModelItemLink;
import wt.epm.upload.CacheDocument.CacheModelItemPartLink;
import wt.epm.util.EPMCacheInterface;
import wt.epm.util.EPMException;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMCheckpoint;
import wt.epm.workspaces.EPMInitialCheckinData;
import wt.epm.workspaces.EPMWorkspace;
import wt.epm.workspaces.EPMWorkspaceHelper;
import wt.fc.BinaryLink;
import wt.fc.IdentityHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectToObjectLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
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
import wt.iba.value.IBAHolder;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContainerRef;
import wt.option.ChoiceMappable;
import wt.org.WTPrincipalReference;
import wt.part.WTPartMaster;
import wt.pds.StatementSpec;
import wt.pom.DBProperties;
import wt.preference.PreferenceHelper;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.Baselineable;
import wt.vc.wip.WorkInProgressState;

/**
 * The cache is its own CacheObjectOwner: getCache returns this and releaseChildObject does
 * nothing, so objects owned directly by the cache have no parent bookkeeping beyond the indexes
 * kept here.
 */
public class Cache implements EPMCacheInterface, CacheObjectOwner
{
  /**
   * Resource bundle name for the messages built here with keys "50" (variant link ends not cached)
   * and "280" (warning when build rules or describe links of new documents are deleted).
   */
  private static final String RESOURCE = "wt.epm.epmResource";
  /**
   * Resource bundle name for the messages with keys "290", "408" and "376", raised by the
   * dependent document lookup, the new-in-another-workspace check and the numbering conflict
   * records.
   */
  private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

  /**
   * Preference name that executeCreating reads through PreferenceHelper each time it stores a
   * class group. Only when the value is Boolean true are temporary numbers mapped back and
   * numbering conflicts recorded.
   */
  private static final String ALLOW_UPLOAD_NUM_CONFLICT = "AllowUploadWithNumberingConflict";

  /**
   * Must be set before any query method runs. Its checkpoint serves as the baseline in the
   * workspace queries, and it is passed as the config spec parameter. If it is null, the calls to
   * getWorkspace().getCheckpoint() throw NullPointerException.
   */
  private EPMWorkspace workspace = null;

  /**
   * Read only by queryAndCacheDependentDocuments, where true appends ",latest" to the workspace
   * config spec, so documents outside the workspace can also be found in their latest iteration.
   */
  private boolean isNonLatest = false;

  // Cache object index for persistables.
  private Map objectsByCacheId = new HashMap();

  // Cache handlers to categorize and index cache objects.
  private IteratedCacheHandler iteratedCacheHandler = new IteratedCacheHandler();
  /**
   * The four built-in handlers are kept in fields as well as in cacheHandlers. The lookup methods
   * can then call them directly instead of searching the type map, and the Flusher also reaches
   * the iterated and mastered handlers through these fields.
   */
  private NamedCacheHandler namedCacheHandler = new NamedCacheHandler();
  private MasteredCacheHandler masteredCacheHandler = new MasteredCacheHandler();
  private IDManagedCacheHandler idManagedCacheHandler = new IDManagedCacheHandler();

  // A map of all the newly uploaded ModelItems with no parents (new root model items) to their container.
  // These new roots are set on their containers once saved.
  private Map<ModelItem, EPMDocument> newRootModelItemsToContainer = new HashMap<ModelItem, EPMDocument>();

  // Names of the family tables that are not to be updated.
  private Collection<String> ftNamesNotToBeUpdated;

  /**
   * This map is static, so it is shared by every Cache in the JVM. Entries are removed when the
   * created document with the temporary number is handled in executeCreating.
   */
  private static Map<String, String> newNumber2OldNumber = Collections.synchronizedMap(new HashMap<String, String>()); //for documentnumber duplication.  New Number(key)--Duplicate Number
  
  /**
   * Logger shared by Cache and its nested classes. Most debug output is guarded by isDebugEnabled,
   * so building the map and collection strings costs nothing when debugging is off.
   */
  private static final EPMLogger logger = EPMLogger.getLogger(Cache.class);

  /**
   * Creates the set on first use, so a cache that never excludes a family table keeps the field
   * null. Adding the same name twice has no effect because the set is a HashSet.
   */
  public void addFtNameNotToBeUpdated(String ftName) {
    if (ftNamesNotToBeUpdated == null) {
      ftNamesNotToBeUpdated = new HashSet<String>();
    }
    ftNamesNotToBeUpdated.add(ftName);
  }

  /**
   * Returns false while no name has been added yet, because the set is still null, and otherwise
   * does an exact, case-sensitive lookup by name.
   */
  public boolean isFtNameNotToBeUpdated(String ftName) {
    return ftNamesNotToBeUpdated != null && ftNamesNotToBeUpdated.contains(ftName);
  }

  /**
   * Records a new root model item together with the document that will own it. The Flusher's
   * fixNewlyCreatedModelItemRoots uses these entries after storing and then clears the map.
   * Registering the same item again replaces its container.
   */
  public void addNewRootModelItem(ModelItem rootModelItem, EPMDocument container) {
    newRootModelItemsToContainer.put(rootModelItem, container);
  }

  // Cache handlers by CacheObject class type.
  private Map cacheHandlers = new HashMap();

  /**
   * Contract for secondary indexes. Cache calls init when the handler is registered and release
   * when it is removed. cacheObject and releaseObject are called for each object whose wrapper
   * class or persistable class is assignable to the type the handler was registered under.
   */
  public static interface CacheHandler
  {
    /**
     * Receives the owning cache before any object is passed in; registerCacheHandler calls it
     * before adding the handler to its type list.
     */
    public void init(Cache cache) throws WTException;
    public void release() throws WTException;
    public void cacheObject(CacheObject cacheObject) throws WTException;
    public void releaseObject(CacheObject cacheObject) throws WTException;
  }

  /**
   * Objects that NamedCacheHandler indexes under a scope and a name. If either value is null, the
   * object is silently left out of the name index.
   */
  public static interface Named
  {
    public String getCacheScope() throws WTException;
    public String getCacheName() throws WTException;
  }

  /**
   * Objects that IDManagedCacheHandler indexes by a string ID. A null ID leaves the object out of
   * that index.
   */
  public static interface IDManaged
  {
    public String getCacheID() throws WTException;
  }

  /**
   * Non-iterated objects that can still be found through a master identity, indexed by
   * MasteredCacheHandler. A null master id leaves the object out of that index.
   */
  public static interface Mastered
  {
    public CacheId getMasterCacheId() throws WTException;
  }

  /**
   * Iterated objects indexed by the CacheId of their master, so a lookup by master returns the
   * cached iteration. isCheckedOut decides in Flusher.addCacheObject whether a persisted object
   * marked for deletion is undone by undo checkout or deleted outright.
   */
  public static interface Iterated
  {
    /** Returns the CacheId of the master of the iterated object. */
    public CacheId getMasterCacheId() throws WTException;
    public boolean isCheckedOut() throws WTException;    
  }

  /**
   * Implemented by cache objects that can tell whether their deletion is undone
   * by an undo checkout of the given collection.
   */
  public static interface UndoCheckoutDependent {
    /**
     * Returns true if the deletion of this cache object is undone by an undo checkout.
     * 
     * @param chkOutSet Collection to be checked
     * @return true, if deletion mark of the given CacheObject will be undone.
     * @throws WTException
     */
    public boolean isUndoCheckoutDeleted (WTCollection chkOutSet) throws WTException;
  }

  /**
   * Base handler that only stores the cache given to init and has an empty release. Subclasses
   * supply cacheObject and releaseObject.
   */
  public abstract static class CacheHandlerAdapter implements CacheHandler
  {
    /**
     * Stays null until init runs, so getCache returns null for a handler that was never
     * registered.
     */
    private Cache cache = null;

    public void init(Cache cache) throws WTException
    {
      this.cache = cache;
    }

    public void release() throws WTException
    {
    }

    public Cache getCache()
    {
      return cache;
    }
  }

  /**
   * Index from master CacheId to the cached iteration. It holds one entry per master, so if a
   * second iteration of the same master is cached, it replaces the first in this index but not in
   * the primary index.
   */
  public static class IteratedCacheHandler extends CacheHandlerAdapter
  {
    private Map objectsByMasterCacheId = new HashMap();

    /**
     * The cast assumes the cache only passes objects matching Iterated, which holds because the
     * handler is registered under Iterated.class. An object that is not itself Iterated but whose
     * persistable class matches would fail this cast.
     */
    public void cacheObject(CacheObject cacheObject) throws WTException
    {
      CacheId masterCacheId = ((Iterated) cacheObject).getMasterCacheId();
      if (masterCacheId != null)
        objectsByMasterCacheId.put(masterCacheId, cacheObject);
    }

    /**
     * Removes the entry for the object's master id, whatever object the entry currently maps to.
     * The master id must therefore still be the one it had when the object was cached.
     */
    public void releaseObject(CacheObject cacheObject) throws WTException
    {
      CacheId masterCacheId = ((Iterated) cacheObject).getMasterCacheId();
      if (masterCacheId != null)
        objectsByMasterCacheId.remove(masterCacheId);
    }

    /**
     * The three lookups turn an object identifier, a persistable or a reference into the same
     * CacheId form used as the key, and each returns null for null input without calling
     * CacheId.create.
     */
    public CacheObject getCacheObjectByMasterObjectIdentifier(ObjectIdentifier aMasterOid) throws WTException
    {
      return aMasterOid == null ? null : (CacheObject) objectsByMasterCacheId.get(CacheId.create(aMasterOid));
    }
    
    public CacheObject getCacheObjectByMaster(Persistable aMaster) throws WTException
    {
      return aMaster == null ? null : (CacheObject) objectsByMasterCacheId.get(CacheId.create(aMaster));
    }

    public CacheObject getCacheObjectByMasterReference(WTReference aMasterReference) throws WTException
    {
      return aMasterReference == null ? null : (CacheObject) objectsByMasterCacheId.get(CacheId.create(aMasterReference));
    }
  }

  /**
   * Same master-keyed index as IteratedCacheHandler, but for objects that implement Mastered.
   * Cache.getCacheObjectByMaster and related lookups consult it only after the iterated index
   * misses.
   */
  public static class MasteredCacheHandler extends CacheHandlerAdapter
  {
    private Map objectsByMasterCacheId = new HashMap();

    public void cacheObject(CacheObject cacheObject) throws WTException
    {
      CacheId masterCacheId = ((Mastered) cacheObject).getMasterCacheId();
      if (masterCacheId != null)
        objectsByMasterCacheId.put(masterCacheId, cacheObject);
    }

    public void releaseObject(CacheObject cacheObject) throws WTException
    {
      CacheId masterCacheId = ((Mastered) cacheObject).getMasterCacheId();
      if (masterCacheId != null)
        objectsByMasterCacheId.remove(masterCacheId);
    }

    public CacheObject getCacheObjectByMasterObjectIdentifier(ObjectIdentifier aMasterOid) throws WTException
    {
      return aMasterOid == null ? null : (CacheObject) objectsByMasterCacheId.get(CacheId.create(aMasterOid));
    }
    
    public CacheObject getCacheObjectByMaster(Persistable aMaster) throws WTException
    {
      return aMaster == null ? null : (CacheObject) objectsByMasterCacheId.get(CacheId.create(aMaster));
    }

    public CacheObject getCacheObjectByMasterReference(WTReference aMasterReference) throws WTException
    {
      return aMasterReference == null ? null : (CacheObject) objectsByMasterCacheId.get(CacheId.create(aMasterReference));
    }
  }

  /**
   * Two-level index: scope, then name within that scope. For example, getCacheDocumentByCADName
   * looks under the scope "epmDocument" with the CAD name as key, so the same name in another
   * scope does not collide.
   */
  public static class NamedCacheHandler extends CacheHandlerAdapter
  {
    private Map objectsByName = new HashMap();

    public void cacheObject(CacheObject cacheObject) throws WTException
    {
      Named named = (Named) cacheObject;
      String scope = named.getCacheScope();
      String name = named.getCacheName();
      if (scope != null && name != null)
      {
        // The map for a scope is created on the first object seen in that scope and is never
        // removed, even after all its names are released.
        Map map = (Map) objectsByName.get(scope);
        if (map == null)
        {
          map = new HashMap();
          objectsByName.put(scope, map);
        }
        map.put(name, cacheObject);
      }
    }

    /**
     * Mirrors cacheObject. Scope and name must be the same at release time as they were when the
     * object was cached, or the entry is left behind.
     */
    public void releaseObject(CacheObject cacheObject) throws WTException
    {
      Named named = (Named) cacheObject;
      String scope = named.getCacheScope();
      String name = named.getCacheName();
      if (scope != null && name != null)
      {
        Map map = (Map) objectsByName.get(scope);
        if (map != null)
          map.remove(name);
      }
    }

    /**
     * Returns null for an unknown scope or name. A null scope or name can only ever miss, because
     * cacheObject never stores such entries.
     */
    public CacheObject getCacheObjectByName(String scope, String name)
    {
      Map map = (Map) objectsByName.get(scope);
      if (map != null)
        return (CacheObject) map.get(name);
      return null;
    }
  }

  /**
   * Flat index by string ID. A later object with the same ID replaces the earlier one, and
   * releasing either object removes the entry.
   */
  public static class IDManagedCacheHandler extends CacheHandlerAdapter
  {
    private Map objectsByID = new HashMap();

    public void cacheObject(CacheObject cacheObject) throws WTException
    {
      String id = ((IDManaged) cacheObject).getCacheID();
      if (id != null)
        objectsByID.put(id, cacheObject);
    }

    public void releaseObject(CacheObject cacheObject) throws WTException
    {
      String id = ((IDManaged) cacheObject).getCacheID();
      if (id != null)
        objectsByID.remove(id);
    }

    public CacheObject getCacheObjectByID(String id)
    {
      return (CacheObject) objectsByID.get(id);
    }
  }

  /** Predicate interface to define filter for CacheObject operations like categorizing of CacheObjects. */
  public static interface Filter
  {
    /** Returns if the specified CacheObject is accepted by the filter. */
    public boolean accept(CacheObject cacheObject) throws WTException;
  }

  /** Common Filter implementation to filter for instances of a specified class type. */
  public static class ClassFilter implements Filter
  {
    /**
     * Class tested against both the wrapper and its persistable. For example,
     * ClassFilter(EPMDocument.class) accepts a CacheDocument because its persistable is an
     * EPMDocument, and ClassFilter(CacheDocument.class) accepts it because of the wrapper class.
     */
    private Class clazz;

    public ClassFilter(Class clazz)
    {
      this.clazz = clazz;
    }

    /**
     * getPersistableObject must not return null here, since isInstance(null) is false and the
     * wrapper check alone would then decide.
     */
    public boolean accept(CacheObject cacheObject) throws WTException
    {
      return clazz.isInstance(cacheObject)
      || clazz.isInstance(cacheObject.getPersistableObject());
    }
  }

  /** Filters cache objects by class type. */
  public static Collection getCacheObjects(Collection cacheObjects, Class clazz) throws WTException
  {
    // Returns a new list of the matching wrappers. A null class means no filter, so every object
    // is copied.
    return filterObjects(cacheObjects, clazz, true);
  }

  /** Filters persistables by class type. */
  public static Collection getPersistableObjects(Collection cacheObjects, Class clazz) throws WTException
  {
    // Same as the wrapper variant but collects each accepted object's persistable, in iteration
    // order, with duplicates kept.
    return filterObjects(cacheObjects, clazz, false);
  }

  /** Filters objects by class type for retrieving CacheObject's or the underlying Persistables. */
  public static Collection filterObjects(Collection cacheObjects, Class clazz, boolean cacheList) throws WTException
  {
    // A null class becomes a null filter, which filterObjects treats as accept all. flush() relies
    // on this to pass every cached object to the Flusher.
    return filterObjects(cacheObjects, clazz == null ? null : new ClassFilter(clazz), cacheList);
  }

  /** Filters cache objects by specified filter. */
  public static Collection getCacheObjects(Collection cacheObjects, Filter filter) throws WTException
  {
    return filterObjects(cacheObjects, filter, true);
  }

  /** Filters persistables by specified filter. */
  public static Collection getPersistableObjects(Collection cacheObjects, Filter filter) throws WTException
  {
    return filterObjects(cacheObjects, filter, false);
  }

  /** Filters objects for retrieving CacheObject's or the underlying Persistables. */
  public static Collection filterObjects(Collection cacheObjects, Filter filter, boolean cacheList) throws WTException
  {
    // Stays null when the input collection is null. Callers that pass a Flusher list disabled by
    // its constructor therefore get null rather than an empty list.
    Collection result = null;
    if (cacheObjects != null)
    {
      if (filter == null)
      {
        // With no filter and cacheList true, the input is copied as is, so the elements are not
        // checked to be CacheObjects.
        if (cacheList)
          result = new ArrayList(cacheObjects);
        else
        {
          result = new ArrayList();
          for (Iterator iter = cacheObjects.iterator(); iter.hasNext();)
          {
            CacheObject cacheObject = (CacheObject) iter.next();
            result.add(cacheObject.getPersistableObject());
          }
        }
      }
      else
      {
        // Filtered path: each element must be a CacheObject, otherwise the cast throws
        // ClassCastException.
        result = new ArrayList();
        for (Iterator iter = cacheObjects.iterator(); iter.hasNext();)
        {
          CacheObject cacheObject = (CacheObject) iter.next();
          if (filter.accept(cacheObject))
          {
            if (cacheList)
              result.add(cacheObject);
            else
              result.add(cacheObject.getPersistableObject());
          }
        }
      }
    }
    return result;
  }

  /**
   * Part of CacheObjectOwner; objects owned by the cache reach the cache through this method.
   */
  public Cache getCache() throws WTException
  {
    return this;
  }

  /**
   * Objects owned directly by the cache need no child bookkeeping, so releasing them only affects
   * the indexes, through releaseObject.
   */
  public void releaseChildObject(CacheObject cacheObject) throws WTException
  {
  }

  /**
   * Reverse of cacheObject: notifies every handler registered under a type that matches the
   * wrapper class or the persistable class, then removes the object from the primary index. Null
   * input is ignored.
   */
  void releaseObject(CacheObject cacheObject) throws WTException
  {
    if (cacheObject != null)
    {
      Class cacheObjectType = cacheObject.getClass();
      Class objectType = cacheObject.getPersistableObject().getClass();

      for (Iterator iter = cacheHandlers.entrySet().iterator(); iter.hasNext();)
      {
        Map.Entry entry = (Map.Entry) iter.next();
        Class cacheHandlerType = (Class) entry.getKey();
        // The same type test as in cacheObject. If handlers are registered or removed between
        // caching and releasing an object, its secondary entries can get out of step.
        if (cacheHandlerType.isAssignableFrom(cacheObjectType)
        || cacheHandlerType.isAssignableFrom(objectType))
        {
          Collection cacheHandlers = (Collection) entry.getValue();
          for (Iterator iter2 = cacheHandlers.iterator(); iter2.hasNext();)
          {
            CacheHandler cacheHandler = (CacheHandler) iter2.next();
            cacheHandler.releaseObject(cacheObject);
          }
        } // endif
      } // endfor

      // The primary index entry is removed last, so while the handlers run,
      // getCacheObjectByCacheId still finds the object being released.
      CacheId cacheId = cacheObject.getCacheId();
      objectsByCacheId.remove(cacheId);
    }
  }

  /**
   * Registers the four built-in handlers. Each handler's init receives this cache before the
   * constructor returns, so lookups work for every object cached afterwards.
   */
  public Cache(boolean aNonLatest) throws WTException
  {
    this.isNonLatest = aNonLatest;

    registerCacheHandler(Iterated.class, iteratedCacheHandler);
    registerCacheHandler(Named.class, namedCacheHandler);
    registerCacheHandler(Mastered.class, masteredCacheHandler);
    registerCacheHandler(IDManaged.class, idManagedCacheHandler);
  }

  /**
   * Default cache: dependent documents are searched only in the workspace config spec, without the
   * latest fallback.
   */
  public Cache() throws WTException
  {
    this(false);
  }

  public EPMWorkspace getWorkspace()
  {
    return workspace;
  }

  /**
   * Sets the workspace whose checkpoint and config spec scope all the query methods. It must be
   * called before the first query method.
   */
  public void setWorkspace(EPMWorkspace workspace)
  {
    this.workspace = workspace;
  }

  /**
   * Several handlers may share a type, and each is called in registration order. Objects cached
   * before registration are not replayed to the new handler. A null handler is ignored.
   */
  public void registerCacheHandler(Class type, CacheHandler handler) throws WTException
  {
    if (handler != null)
    {
      handler.init(this);
      Collection handlers = (Collection) cacheHandlers.get(type);
      if (handlers == null)
        cacheHandlers.put(type, handlers = new ArrayList());
      handlers.add(handler);
    }
  }

  /**
   * release is called only if the handler was actually registered under this type, so removing an
   * unknown handler has no effect.
   */
  public void removeCacheHandler(Class type, CacheHandler handler) throws WTException
  {
    if (handler != null)
    {
      Collection handlers = (Collection) cacheHandlers.get(type);
      if (handlers != null && handlers.remove(handler))
      {
        handler.release();
      }
    }
  }

  /**
   * Primary lookup. Every other lookup by persistable, reference or identifier is turned into a
   * CacheId and ends here.
   */
  public CacheObject getCacheObjectByCacheId(CacheId cacheId) throws WTException
  {
    return cacheId == null ? null : (CacheObject) objectsByCacheId.get(cacheId);
  }

  /**
   * The persistable, reference and identifier forms resolve to the same CacheId key, so an object
   * cached from one form can be found with another.
   */
  public CacheObject getCacheObjectByPersistable(Persistable obj) throws WTException
  {
    return obj == null ? null : getCacheObjectByCacheId(CacheId.create(obj));
  }

  public CacheObject getCacheObjectByReference(WTReference objRef) throws WTException
  {
    return objRef == null ? null : getCacheObjectByCacheId(CacheId.create(objRef));
  }

  public CacheObject getCacheObjectByObjectIdentifier(ObjectIdentifier objID) throws WTException
  {
    return objID == null ? null : getCacheObjectByCacheId(CacheId.create(objID));
  }

  /**
   * The iterated index is searched first and the mastered index only on a miss. If a master has
   * both an iteration and a mastered object cached, the iteration is returned.
   */
  public CacheObject getCacheObjectByMaster(Persistable master) throws WTException
  {
    CacheObject result = iteratedCacheHandler.getCacheObjectByMaster(master);
    if (result == null)
      result = masteredCacheHandler.getCacheObjectByMaster(master);
    return result;
  }

  public CacheObject getCacheObjectByMasterReference(WTReference masterRef) throws WTException
  {
    CacheObject result = iteratedCacheHandler.getCacheObjectByMasterReference(masterRef);
    if (result == null)
      result = masteredCacheHandler.getCacheObjectByMasterReference(masterRef);
    return result;
  }

  public CacheObject getCacheObjectByMasterObjectIdentifier(ObjectIdentifier masterOID) throws WTException
  {
    CacheObject result = iteratedCacheHandler.getCacheObjectByMasterObjectIdentifier(masterOID);
    if (result == null)
      result = masteredCacheHandler.getCacheObjectByMasterObjectIdentifier(masterOID);
    return result;
  }

  /**
   * Delegates to the name index; returns null if the scope or the name is unknown.
   */
  public CacheObject getCacheObjectByName(String scope, String name)
  {
    return namedCacheHandler.getCacheObjectByName(scope, name);
  }

  public CacheObject getCacheObjectByID(String id)
  {
    return idManagedCacheHandler.getCacheObjectByID(id);
  }

  /**
   * Returns the wrapped persistable, or null when nothing is cached under the identifier.
   */
  public Persistable getPersistableByObjectIdentifier(ObjectIdentifier objID) throws WTException
  {
    CacheObject cacheObject = getCacheObjectByObjectIdentifier(objID);
    return cacheObject == null ? null : cacheObject.getPersistableObject();
  }

  /**
   * Returns the persistable of whatever the master lookup finds: an iteration if one is cached,
   * otherwise the mastered object.
   */
  public Persistable getPersistableByMasterObjectIdentifier(ObjectIdentifier masterOID) throws WTException
  {
    CacheObject cacheObject = getCacheObjectByMasterObjectIdentifier(masterOID);
    return cacheObject == null ? null : cacheObject.getPersistableObject();
  }

  public Persistable getPersistableByName(String scope, String name)
  {
    CacheObject cacheObject = getCacheObjectByName(scope, name);
    return cacheObject == null ? null : cacheObject.getPersistableObject();
  }

  public Persistable getPersistableByID(String id) throws WTException
  {
    CacheObject cacheObject = getCacheObjectByID(id);
    return cacheObject == null ? null : cacheObject.getPersistableObject();
  }

  /**
   * Scans the whole primary index every time, so the cost grows with the cache size. The result is
   * a new list, so the caller may change it without affecting the cache.
   */
  public Collection getCacheObjects(Class clazz) throws WTException
  {
    return getCacheObjects(objectsByCacheId.values(), clazz);
  }

  public Collection getPersistables(Class clazz) throws WTException
  {
    return getPersistableObjects(objectsByCacheId.values(), clazz);
  }

  public Collection getCacheObjects(Filter filter) throws WTException
  {
    return getCacheObjects(objectsByCacheId.values(), filter);
  }

  public Collection getPersistables(Filter filter) throws WTException
  {
    return getPersistableObjects(objectsByCacheId.values(), filter);
  }

  /**
   * Adding is idempotent by CacheId. If an object with the same id is already cached, that
   * existing wrapper is returned and the new one is discarded without reaching any handler.
   * Callers must keep the returned object, as cacheDocument does.
   */
  public CacheObject cacheObject(CacheObject cacheObject) throws WTException
  {
    if (cacheObject != null)
    {
      CacheId cacheId = cacheObject.getCacheId();
      CacheObject cached = getCacheObjectByCacheId(cacheId);
      if (cached != null)
      {
        return cached;
      }

      // The object is put in the primary index before the handlers run, so a handler that looks up
      // the cache during cacheObject already finds it.
      objectsByCacheId.put(cacheId, cacheObject);

      Class cacheObjectType = cacheObject.getClass();
      // Handler matching also uses the persistable's class, so a handler registered for a
      // persistable type, such as EPMDocument.class, sees the wrappers of such objects.
      Class objectType = cacheObject.getPersistableObject().getClass();

      for (Iterator iter = cacheHandlers.entrySet().iterator(); iter.hasNext();)
      {
        Map.Entry entry = (Map.Entry) iter.next();
        Class cacheHandlerType = (Class) entry.getKey();
        if (cacheHandlerType.isAssignableFrom(cacheObjectType)
        || cacheHandlerType.isAssignableFrom(objectType))
        {
          Collection cacheHandlers = (Collection) entry.getValue();
          for (Iterator iter2 = cacheHandlers.iterator(); iter2.hasNext();)
          {
            CacheHandler cacheHandler = (CacheHandler) iter2.next();
            cacheHandler.cacheObject(cacheObject);
          }
        } // endif
      } // endfor
    } // endif
    return cacheObject;
  }

  public CacheObject cacheObject(Persistable obj) throws WTException
  {
    return null;
  }

  /**
   * The identifier must refer to a cached object; the lookup result is used without a check, so a
   * miss throws NullPointerException.
   */
  public CacheObject releaseObject(ObjectIdentifier objectIdentifier) throws WTException
  {
    CacheObject cacheObject = getCacheObjectByObjectIdentifier(objectIdentifier);
    cacheObject.release();
    return cacheObject;
  }

  /**
   * Calls release on each element in iteration order. A null collection is ignored.
   */
  public static void releaseObjects(Collection cacheObjects) throws WTException
  {
    if (cacheObjects != null)
      for (Iterator iter = cacheObjects.iterator(); iter.hasNext();)
      {
        CacheObject cacheObject = (CacheObject) iter.next();
        cacheObject.release();
      }
  }

  /**
   * Iterates over a copy of the values, so changes made to the map while objects are being
   * released do not disturb the loop.
   */
  public static void releaseObjects(Map cacheObjectsMap) throws WTException
  {
    if (cacheObjectsMap != null)
    {
      releaseObjects(new ArrayList(cacheObjectsMap.values()));
    }
  }

  /**
   * A WTException is printed and turned into a null result, so callers that iterate the result
   * directly, such as dump and getNewCacheDocuments, would then fail with NullPointerException.
   */
  public Collection getCacheDocuments()
  {
    try
    {
      return getCacheObjects(CacheDocument.class);
    }
    catch (WTException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public EPMDocument getDocumentByObjectIdentifier(ObjectIdentifier objID) throws WTException
  {
    return (EPMDocument) getPersistableByObjectIdentifier(objID);
  }

  public CacheDocument getCacheDocumentByObjectIdentifier(ObjectIdentifier objID) throws WTException
  {
    return (CacheDocument) getCacheObjectByObjectIdentifier(objID);
  }

  /**
   * Looks in the name index under the scope "epmDocument". A document is found only if its cache
   * wrapper reports that scope and this exact CAD name.
   */
  public EPMDocument getDocumentByCADName(String documentName)
  {
    return (EPMDocument) getPersistableByName("epmDocument", documentName);
  }

  public CacheDocument getCacheDocumentByCADName(String documentName)
  {
    return (CacheDocument) getCacheObjectByName("epmDocument", documentName);
  }

  public EPMDocument getDocumentByMasterObjectIdentifier(ObjectIdentifier masterOID) throws WTException
  {
    return (EPMDocument) getPersistableByMasterObjectIdentifier(masterOID);
  }

  public CacheDocument getCacheDocumentByMasterObjectIdentifier(ObjectIdentifier masterOID) throws WTException
  {
    return (CacheDocument) getCacheObjectByMasterObjectIdentifier(masterOID);
  }

  /**
   * Same error handling as getCacheDocuments: a query failure is printed and null is returned.
   */
  public Collection getCacheFamilyTables()
  {
    try
    {
      return getCacheObjects(CacheFamilyTable.class);
    }
    catch (WTException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The cast assumes the identifier belongs to a family table. The checked WTException is printed
   * and swallowed, so a failure shows up as null.
   */
  public EPMFamilyTable getFamilyTableByObjectIdentifier(ObjectIdentifier objID)
  {
    try
    {
      return (EPMFamilyTable) getPersistableByObjectIdentifier(objID);
    }
    catch (WTException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public CacheFamilyTable getCacheFamilyTableByObjectIdentifier(ObjectIdentifier objID)
  {
    try
    {
      return (CacheFamilyTable) getCacheObjectByObjectIdentifier(objID);
    }
    catch (WTException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public EPMFamilyTable getFamilyTableByMasterObjectIdentifier(ObjectIdentifier masterOID) throws WTException
  {
    return (EPMFamilyTable) getPersistableByMasterObjectIdentifier(masterOID);
  }

  public CacheFamilyTable getCacheFamilyTableByMasterObjectIdentifier(ObjectIdentifier masterOID) throws WTException
  {
    return (CacheFamilyTable) getCacheObjectByMasterObjectIdentifier(masterOID);
  }

  /**
   * CAD-free index of separate family table masters by name, filled only by
   * findAdditionalProminentFamilyTables. Entries are never removed, and a later master with the
   * same name overwrites the earlier one.
   */
  private Map nameFTMasterMap = new HashMap();

  /**
   * Returns null for a name no query has recorded, including every name when no top generics were
   * passed in.
   */
  public EPMFamilyTableMaster getFamilyTableMasterByName(String ftName) 
  {
	  return (EPMFamilyTableMaster)nameFTMasterMap.get(ftName);
  }

  
  public Choice getChoiceByObjectIdentifier(ObjectIdentifier objID) throws WTException
  {
     return (Choice) getPersistableByObjectIdentifier(objID);
  }

  public CacheChoice getCacheChoiceByObjectIdentifier(ObjectIdentifier objID) throws WTException
  {
     return (CacheChoice) getCacheObjectByObjectIdentifier(objID);
  }
    
  /**
   * The reference key is cast to ObjectIdentifier, so the reference must point to a persisted
   * object.
   */
  protected static ObjectIdentifier reference2ObjectId(ObjectReference reference)
  {
    return reference == null ? null : (ObjectIdentifier) reference.getKey();
  }

  /**
   * Returns the result's backing vector, so callers that change the list also change the query
   * result's contents.
   */
  protected static List queryResult2List(QueryResult qr)
  {
    return qr == null ? null : qr.getObjectVectorIfc().getVector();
  }

  /**
   * Issues & resolves series of queries to obtain the uploaded documents, their dependents
   * and the associated separate family tables.
   * 
   * @param ndDocs - map of CAD names to NDDocuments
   * @param topGenericNames - names of the top generics whose separate family tables are also looked up
   * @throws WTException
   */
  public void queryAndCacheDocumentsWithDependents(Map ndDocs, Collection topGenericNames) throws WTException
  {
    // Set of names of the uploading documents:
    Set namesSet = new HashSet(ndDocs.keySet());
    // Copies the names before ndDocs is reduced below, so the marking step at the end still covers
    // every uploaded name, including those found in the workspace.
    logger.debug("UPLOAD: "+namesSet);

    //get all documents that are in the respective workspace
    Query qry = new Query("select d"+
                          "   from wt.epm.EPMDocument d,"+
                          "        wt.epm.EPMDocumentMaster m,"+
                          "        (m, wt.epm.MasterIteration l, d)"+
                          "  where m.CADName in (:names)"+
                          " config spec d"+
                          "        workspace(:ws)");
    // The query finds, for each requested CAD name, the iteration chosen by the workspace config
    // spec. Authorization is switched off, so documents the user cannot read are still cached.
    qry.setParam("names", ndDocs.keySet());
    qry.setParam("ws", workspace);
    qry.setUseAuthorization(false);

    List list = qry.executeList("d");
    // Turned into a set so that duplicate rows for the same iteration are cached and processed
    // once.
    Collection uploadedDocuments = new HashSet(list);

    if (uploadedDocuments != null && uploadedDocuments.size() > 0)
    {
      cacheDocuments(uploadedDocuments);

      // Names found in the workspace are removed from the caller's map. loadOtherDocumentOids
      // therefore sees only new documents, and the caller's map changes as a side effect.
      for (Iterator it = uploadedDocuments.iterator(); it.hasNext();) {
        EPMDocument doc = (EPMDocument) it.next();
        ndDocs.remove(doc.getCADName());
      }
    }
    
    //get all oids of the incoming NDDocuments, that have been not been identified yet
    //in the workspace
    loadOtherDocumentOids(ndDocs);

    // The filter runs over the whole cache, so documents just added by loadOtherDocumentOids are
    // included. Only generics or instances can belong to a family table.
    Collection genericOrInstanceDocs = getPersistables(
    new Filter()
    {
      public boolean accept(CacheObject cacheObject)
      {
        Persistable obj = cacheObject.getPersistableObject();
        if (obj instanceof EPMDocument)
        {
          EPMDocument doc = (EPMDocument) obj;
          return doc.isGeneric() || doc.isInstance();
        }
        return false;
      }
    });
        
    // search for the separate family tables of the generic or instance documents in the workspace checkpoint
    Collection fTList = null;
        
    // Finds the separate family tables that contain these documents and are members of the
    // workspace checkpoint baseline. With no generic or instance document, fTList stays null and
    // only the top-generic lookup below can fill it.
    if (genericOrInstanceDocs.size() > 0) {
          EPMCheckpoint checkpoint = getWorkspace().getCheckpoint();
          Query ftQry = new Query("select ft  from wt.epm.familytable.EPMSepFamilyTable ft  where ft in (               select distinct ft0.id               from wt.epm.EPMDocument d,                  wt.epm.familytable.EPMSepFamilyTable ft0,                  (d, wt.epm.structure.EPMContainedIn l, ft0),                  (wt.epm.workspaces.EPMCheckpoint bl,                     wt.vc.baseline.BaselineMember no descendants blLink, ft0)              where d in (:ids) and bl.id=:blId              )");
          ftQry.setParam("ids", genericOrInstanceDocs);
          ftQry.setParam("blId", checkpoint);
          fTList = ftQry.executeList("ft");
    }
    
    // search for associated family tables also if there are any independent top generic ones
    fTList = addTo(fTList, findAdditionalProminentFamilyTables(topGenericNames, fTList));
   
    // Order matters here: the tables are cached first, so parameter and feature definitions can
    // find their table by master, and columns can find their table by id.
    if ( fTList != null && fTList.size() > 0) {
        cacheFamilyTables(fTList);
      
        QueryResult qr = EPMQueryHelper.lookupParameterDefinitions(fTList);
        Collection<EPMParameterDefinition> pdColl = queryResult2List(qr);
        cacheParameterDefinitions(pdColl);
            
        qr = EPMQueryHelper.lookupFeatureDefinitions(fTList);
        Collection<EPMFeatureDefinition> fdColl = queryResult2List(qr);
        cacheFeatureDefinitions(fdColl);

        qr = EPMQueryHelper.lookupFamilyTableColumns(fTList);            
        // Filled by cacheFamilyTableColumns and read by cacheFamilyTableCells, which needs each
        // cell's column name.
        Map columnsByOid = new HashMap();
        Collection<EPMFamilyTableColumn> ftcColl = queryResult2List(qr);            
        cacheFamilyTableColumns(ftcColl,columnsByOid);

        // Get all the SepFTContainedInLinks
        qry = new Query("select d, cl"+
                        "   from wt.epm.EPMDocument d,"+
                        "        wt.epm.familytable.EPMSepFamilyTable ft,"+
                        "        (d, wt.epm.structure.EPMContainedIn cl, ft)"+
                        "  where ft in (:ids)");
        // Returns one row per contained-in link, as [document, link], for every cached family
        // table, including members that were not part of the upload.
        qry.setParam("ids", fTList);
        qry.setUseAuthorization(false);
        Collection contInLinkColl = qry.executeList();

        if ( contInLinkColl != null && contInLinkColl.size() > 0)
        {
          Collection<EPMContainedIn> allcontInLinkColl = new ArrayList<EPMContainedIn>(contInLinkColl.size());
          
          // Cache the family table member documents first.
          for (Iterator it = contInLinkColl.iterator(); it.hasNext();)
          {
             Persistable[] objects = (Persistable[]) it.next();
             EPMDocument doc = (EPMDocument) objects[0];
             cacheDocument(doc);
             ndDocs.remove(doc.getCADName());
          }

          // caching the links...
          for (Iterator it = contInLinkColl.iterator(); it.hasNext();)
          {
             Persistable[] objects = (Persistable[]) it.next();
             EPMDocument doc = (EPMDocument) objects[0];
             EPMContainedIn contInLink = (EPMContainedIn) objects[1];
             allcontInLinkColl.add(contInLink);
             cacheDocument(doc).createCacheContainedInLink(contInLink);
          }
                    
          Collection ftCellsList = null;
          // Cells are attached through their contained-in link and column. This step therefore has
          // to wait until the links above and the column map exist; otherwise
          // cacheFamilyTableCells silently skips the cells.
          if (allcontInLinkColl != null && allcontInLinkColl.size() > 0)
          {
              qr = EPMQueryHelper.lookupFamilyTableCells(allcontInLinkColl);
              ftCellsList = queryResult2List(qr);
              cacheFamilyTableCells(ftCellsList, columnsByOid);
          }
        }            
    }
    // mark all documents as being part of upload context
    markDocumentsAsPartOfUpload(namesSet);
    
    // Member links run before reference links, and both run before loadAnnotations, which reads
    // the member links they cached. Their dependent documents are cached too, so the later steps
    // also cover those documents.
    loadDependencies(EPMMemberLink.class.getName());
    loadDependencies(EPMReferenceLink.class.getName());
    loadAnnotations();

    // Model items are loaded before model item links, because the link query is limited to the
    // model items already cached. Parameters, features, IBAs and parameter data come last, so they
    // cover every document cached by now.
    loadModelItems();
    loadModelItemLinks();                    
    loadVariantLinks();    
    queryAndCacheParameters();
    queryAndCacheFeatures();
    queryAndCacheIBAS(); 
    queryAndCacheParamData(); 
  } 
  
  /** 
   * Sets document status to UPLOAD so these documents can be identified later as the ones that participated in an upload.
   * 
   * @param names - collection of CAD names for the documents 
   */
  
  private void markDocumentsAsPartOfUpload (Set names) throws WTException {
       // Names not found in the cache, for example new documents with no database object, are
       // skipped without error.
       for (String name : (Set<String>)names) {
         CacheDocument cd = getCacheDocumentByCADName(name);
         if (cd != null) 
           cd.setStatus(15); // upload status
       }
  }

  /** 
   * Issues query on a collection of ndDocuments to get the objects from Model to make sure
   * the oids on both sides are identical.
   * If there is conflict between java and model objects, the conflict is thrown.
   * If there is a match, the model object is cached
   * 
   * @param ndDocs - map of CAD names to NDDocuments
   * @return collection of documents found by the object ids of the NDDocuments
   */
  private Collection loadOtherDocumentOids(Map ndDocs) throws WTException
  {
       // Returned when no NDDocument has an object id, so callers always get a non-null
       // collection.
       Collection found = Collections.EMPTY_LIST;
     
       if (ndDocs != null && ndDocs.size() > 0)
       {
             // Only NDDocuments that carry an object id take part. Documents without one are new
             // and are not checked here.
             Map ndDocs_byOid = new HashMap(ndDocs.size());
             //index by object id only those NDDocuments that have object id
             
             for (Iterator it=ndDocs.values().iterator();it.hasNext();)
             {
                  EPMNDDocument nd = (EPMNDDocument)it.next();
                  ObjectIdentifier oid = nd.getObjectId();
                  if (oid != null) ndDocs_byOid.put(oid, nd);
             }
            
             if (ndDocs_byOid.size() > 0)
             {
                  //find conflicting oids
                  Query qry2 = new Query("select d"+
                                "   from wt.epm.EPMDocument d"+
                                "  where d in (:ids) ");
                  // Queries the documents by the NDDocument object ids, with authorization off, to
                  // see whether those ids already exist.
                  qry2.setParam("ids",ndDocs_byOid.keySet());
                  qry2.setUseAuthorization(false);
         
                  found = qry2.executeList("d");
                  if (found != null && !found.isEmpty())
                  {
                      WTCollection conflicting=null;
                      for (Iterator jt=found.iterator(); jt.hasNext();)
                      {
                           // The conflicts are gathered across all rows before anything is thrown,
                           // so one exception reports every mismatched document at once, while the
                           // matching rows are still cached.
                           EPMDocument doc = (EPMDocument)jt.next();            
                           
                           //compare the names
                           EPMNDDocument nd = (EPMNDDocument)ndDocs_byOid.get(doc.getPersistInfo().getObjectIdentifier());
                           // A conflict means the id exists in the database but belongs to a
                           // document with a different CAD name. For example, an NDDocument
                           // "a.prt" with id 42 conflicts when document 42 is named "b.prt".
                           if (nd==null || !(nd.getCadName().equals(doc.getCADName())))
                           {
                               if (conflicting==null) conflicting= new WTArrayList();
         	                    conflicting.add(doc);
                           } 
                           else //all right - can continue...
                           {
    	                       cacheDocument(doc);
    	                       continue;
                           }
                      }
         
                      //there are objects in Windchill that have the same object id but different cadname  	
         
                      if (conflicting!=null)
                 	      throw new EPMUploadNonoverridableConflictException(conflicting,
            		          "wt.epm.upload.EPMUploadConflictsRB", "19");
                  }
             }
       }
       // Returns every document found, including the conflicting ones, but the method only returns
       // when no conflict occurred.
       return found;
  }
  
  /**
   * The method issues a query to find the separate family tables in the workspace checkpoint
   * that belong to the specified top generics.
   *
   * @param  genericNames - collection of names of the top generic documents
   * @param  existingFT - separate family tables whose masters are excluded
   * @return collection of separate family tables
   */
  
  private Collection findAdditionalProminentFamilyTables(Collection genericNames, Collection existingFT) throws WTException {

      // Exclusion clause appended to the subquery. It stays empty, and its parameter is not bound,
      // when no family tables were found before.
      String FT_uploadCondition = "";
        
      // Query to identify all family tables to be downloaded in the workspace context
      Collection ftList = new ArrayList();
      if ( genericNames != null && genericNames.size()>0) {
          
          // Collects the masters of the tables already found, so the same master is not returned
          // twice.
          Collection<ObjectIdentifier> excludeFTMastersOID = new HashSet();
          
          if ( existingFT!=null && !existingFT.isEmpty()) {
              FT_uploadCondition = "and m.id not in (:excludeFTMasters)";
              for (Iterator it=existingFT.iterator();it.hasNext();) {
                  EPMSepFamilyTable cft = (EPMSepFamilyTable) it.next();
                  excludeFTMastersOID.add((ObjectIdentifier)cft.getFamilyTableMasterReference().getKey());
              }   
          }
          
          // The checkpoint id limits the result to family table iterations that are baseline
          // members of this workspace.
          ObjectIdentifier blId = getWorkspace().getCheckpoint().getPersistInfo().getObjectIdentifier();
          
          // Selects the separate family table iterations in the checkpoint whose master belongs to
          // any family table containing a document with one of the given CAD names, and only in
          // the listed working, private-working, to-be-deleted and to-be-checked-in states.
          Query qry = new Query("select ft "+   
                  "  from (wt.epm.workspaces.EPMCheckpoint bl, "+
                  "         wt.vc.baseline.BaselineMember no descendants blLink, "+ 
                  "          wt.epm.familytable.EPMSepFamilyTable ft )"+
                  " where ft.mid in (select distinct m.id "+
                                  "   from "+
                                  "     (wt.epm.EPMDocumentMaster docMaster,"+ 
                                  "        wt.epm.MasterIteration docMasterLink,"+
                                  "          wt.epm.EPMDocument d), "+
                                  "     (d, "+
                                  "        wt.epm.structure.EPMContainedIn cl,"+
                                  "          wt.epm.familytable.EPMSepFamilyTable f ),"+
                                  "      (wt.epm.familytable.EPMSepFamilyTableMaster m,"+ 
                                  "        wt.epm.familytable.EPMFamilyTableMasterFamilyTableLink ml, f)"+ 
                                  "  where  docMaster.CADName in (:topGenericNames) "+FT_uploadCondition+ 
                                  "                 ) and "+
                  "       bl.id=:blId and "+
                  "       ft.checkoutInfo.state in ('"+WorkInProgressState.WORKING+"','"+
                                                         WorkInProgressState.PRIVATE_WORKING+"','"+
                                                         WorkInProgressState.TO_DELETED+"','"+
                                                         WorkInProgressState.PRIVATE_TO_DELETED+"','"+                                                    
                                                         WorkInProgressState.TO_CHECKED_IN+"')  ");
            qry.setParam("topGenericNames", genericNames);

            // Binds the exclusion parameter only when the clause was added above; this condition
            // has to match the one that built FT_uploadCondition.
            if ( existingFT!=null && !existingFT.isEmpty())
              qry.setParam("excludeFTMasters", excludeFTMastersOID);
            qry.setParam("blId", blId);

            ftList = qry.executeList("ft");
            // Each result's master is recorded by name for getFamilyTableMasterByName. The counter
            // i is incremented but never read.
            int i=0;
            for (Iterator it=ftList.iterator();it.hasNext(); i++ ) {
                EPMFamilyTableMaster ftMaster = ((EPMSepFamilyTable) it.next()).getFamilyTableMaster();
                String name = ftMaster.getName();
                nameFTMasterMap.put(name, ftMaster);
            } 
      }    
    return ftList;
  }
  
  /**
   * Starts query to retrieve all ModelItems attached to the cached EPMDocuments
   * 
   * @throws WTException
   */
  private void loadModelItems() throws WTException
  {
    // The model items are limited to those contained in any cached document, including dependents
    // cached by loadDependencies.
    Collection uploadedDocs = getPersistables(EPMDocument.class);
    if(uploadedDocs != null && uploadedDocs.size() > 0)
    {
      // Returns l.aid as a raw number, not as an object, so the owning document's identifier has
      // to be rebuilt below.
      Query qry = new Query("select m, l.aid"+
          "   from wt.epm.modelitems.ModelItem m,"+
          "        wt.epm.modelitems.ModelItemContainedIn l"+
          "  where m.id = l.bid"+  
          "    and l.aid in (:docs)");

      qry.setParam("docs", uploadedDocs);
      qry.setUseAuthorization(false);

      List list = qry.executeList();

      if(list.size() > 0)
      {
        Iterator it = list.iterator();
        Object[] obj;
        while(it.hasNext())
        {
          obj = (Object[])it.next();                    
          // Builds an EPMDocument identifier from the numeric id. The owning document must already
          // be cached, because cacheModelItem looks it up and relies on it.
          cacheModelItem((ModelItem)obj[0], ObjectIdentifier.newObjectIdentifier(EPMDocument.class, ((Number)obj[1]).longValue()));          
        }
      }
    }
  }

  /**
   * Query to retrieve all ModelItemLinks attached to the cached EPMDocuments
   * 
   * @throws WTException
   */
  private void loadModelItemLinks() throws WTException
  {
    // The link query is limited to model items already cached by loadModelItems, so that step must
    // come first.
    Collection modelItems = getPersistables(ModelItem.class);
    Collection uploadedDocuments = getPersistables(EPMDocument.class);
    List list = getModelItemLinks(uploadedDocuments, modelItems);
     if(list != null && !list.isEmpty())
    {
      Iterator it = list.iterator();
      Object[] obj;
      while(it.hasNext())
      {
        obj = (Object[])it.next();                    
        // As with model items, each row's numeric document id is turned into an identifier to find
        // the owning CacheDocument.
        cacheModelItemLink((ModelItemLink)obj[0], ObjectIdentifier.newObjectIdentifier(EPMDocument.class, ((Number)obj[1]).longValue()));
      }
    }
  }

  
  /**
   * Single-document convenience that wraps the document in a one-element list.
   */
  public static List<Object[]> getModelItemLinks(EPMDocument doc, Collection modelItems) throws QueryException
  {
    Collection uploadedDocuments = new ArrayList(1);
    uploadedDocuments.add(doc);
    
    return getModelItemLinks(uploadedDocuments, modelItems);
  }
  
  /**
   * Returns null when there is nothing to query. modelItems must not be null, because its size is
   * read before the null check on the documents.
   */
  public static List<Object[]> getModelItemLinks(Collection uploadedDocuments, Collection modelItems) throws QueryException
  {
    List list = null;
    
    // Both collections must be non-empty. The query returns each ModelItemLink whose parent model
    // item is in the given set and contained in one of the given documents, together with that
    // document's numeric id.
    if(modelItems.size() > 0 && uploadedDocuments != null && uploadedDocuments.size() > 0) 
    {
      Query qry = new Query("select ml, l.aid"+
                            "   from wt.epm.modelitems.ModelItemLink ml," + 
                            "   wt.epm.modelitems.ModelItem m,"+
                            "   wt.epm.modelitems.ModelItemContainedIn l"+
                            "  where m.id = l.bid"+
                            "  and ml.aid = m.id"+
                            "  and m.id in (:models)"+
                            " and l.aid in (:docs) ");  
    
      qry.setParam("models", modelItems);
      qry.setParam("docs", uploadedDocuments);
      list = qry.executeList();
    }
    return list;
  }

  /**
   * Query for retrieving dependency links of specified type and all dependents.
   * The master ids of the dependents are looked up first; the dependents are then
   * searched in the workspace, and those not found there are taken as latest iterations.
   * 
   * @param linkType - name of the link to search for.
   * @throws WTException
   */
  private void loadDependencies(String linkType) throws WTException
  {
    // Loads links of one dependency type from every cached document. Documents cached by earlier
    // calls are also used as parents, so calling it for member links and then for reference links
    // widens the second search.
    Collection cachedOids = getPersistables(EPMDocument.class);
    if(cachedOids != null && cachedOids.size() > 0)
    {
      //issues a simple query to get all the dependents' ids
      StringBuffer qs = new StringBuffer("select distinct l.bid ");
      qs.append("from "+linkType+" l ");
      qs.append("where l.aid in (:ids) ");

      Query qry = new Query(qs.toString());
      qry.setParam("ids", cachedOids);
      qry.setBypassMarkForDelete(true);
     
      Iterator it = qry.execute(Number.class,"l.bid").keySet().iterator(); 
      Set masterIds = new HashSet();
      Number id;
      while(it.hasNext())
      {
        id = (Number)it.next();
        // Stores long primitives, boxed as Long, so that the removal below, which passes getId(),
        // finds the same keys.
        masterIds.add(id.longValue());
      }
      
      if (!masterIds.isEmpty()) {
        //do the first dependents query - for workspace context
        Collection wsList = loadDependenciesInWorkspace(linkType, cachedOids,masterIds);
        
        cacheDependencies(wsList);

        if (wsList != null && wsList.size() > 0) {
            //remove belonging to the workspace masters - for second query
          for (Iterator jt=wsList.iterator();jt.hasNext();)
          {
            Persistable[] objects = (Persistable[])jt.next();          
            EPMDocument doc = (EPMDocument)objects[1];          
            // Each master resolved in the workspace is removed, so the latest-iteration query that
            // follows only looks for dependents not present in the workspace.
            masterIds.remove(((ObjectIdentifier)doc.getMasterReference().getKey()).getId());
          }
        }
        //do the second dependents query -- latest
        if (!masterIds.isEmpty())
        {
          wsList = loadDependenciesLatest(linkType, cachedOids,masterIds);
          cacheDependencies(wsList);
        }  
      }
    }
  }
  
  /**
   * Query for retrieving dependency links of specified type and all dependents' containers.<br>
   * 
   * @param linkType - name of the link to search for.
   * @param sourceOids - ids of the parent dependencies
   * @param destinationMasterIds - master ids of the dependents
   * @throws WTException
   */
  private Collection loadDependenciesInWorkspace(String linkType,Collection sourceOids, Set<Long> destinationMasterIds) throws WTException
  {
    // q1 lists the iterations in the checkpoint baseline with their master ids, and q2 lists the
    // parent and child-master pairs of the matching links. Joining them gives each link with the
    // workspace iteration of its child.
    StringBuffer qs = new StringBuffer("select l, i ");
    qs.append(" from ");

    // In on-demand mode the master table is joined so that the results can be limited to the
    // workspace container's organization.
    if(EPMUpload.isOnDemandMode())    
      qs.append(" wt.epm.EPMDocumentMaster m, ");
    
    qs.append("  (select child_i.mid child_m_id, child_i.id child_id  ");
    qs.append("    from wt.epm.EPMDocument child_i, ");
    qs.append("    wt.vc.baseline.BaselineMember no descendants bl ");
    qs.append("    where bl.aid = (:bl) ");
    qs.append("    and bl.bid = child_i.id HINTS NO_MERGE ) q1, ");
    qs.append("  (select distinct l_i.aid parent_id, l_i.bid child_m_id");
    qs.append("    from "+linkType+" l_i ");
    qs.append("    where l_i.aid in (:ids) ");
    qs.append("    and l_i.bid in (:masters) ) q2, ");

    qs.append("    wt.epm.EPMDocument i, ");
    qs.append(linkType+" l ");
    qs.append("  where q1.child_m_id = q2.child_m_id ");
    qs.append("  and i.id = q1.child_id " );
    qs.append("  and l.aid = q2.parent_id ");
    qs.append("  and l.bid = q2.child_m_id ");
    if(EPMUpload.isOnDemandMode())
    {
    qs.append("     and (m.id = i.mid) and (m.organizationReference.key.id = :org_id) ");          
    }           
    
    Query qry = new Query(qs.toString());
    // The checkpoint parameter is bound only when a workspace is set. Without one, the baseline
    // parameter stays unbound in the query.
    if(workspace!=null)
        qry.setParam("bl",workspace.getCheckpoint());
    qry.setParam("ids",sourceOids);
    qry.setParam("masters",destinationMasterIds);
    
    
    if(EPMUpload.isOnDemandMode() && workspace != null)
    {
      // The organization id of the workspace container is bound for the on-demand filter and must
      // match the master's organization reference.
      qry.setParam("org_id", Long.valueOf(PersistenceHelper.getObjectIdentifier(workspace.getContainer().getOrganization()).getId()));          
    }    
    
    qry.setUseAuthorization(false);
    return qry.executeList();
    
  }
  
  /**
   * Query for retrieving dependency links of specified type and all dependents' containers <br> 
   * 
   * @param linkType - name of the link to search for.
   * @param sourceOids - ids of the parent dependencies
   * @param destinationMasterIds - master ids of the dependents
   * @throws WTException
   */
  private Collection loadDependenciesLatest(String linkType, Collection sourceOids, Set<Long> destinationMasterIds) throws WTException
  {    
    // Same links as the workspace query, but the child iteration is chosen by the latest config
    // spec instead of the checkpoint.
    StringBuffer qs = new StringBuffer("select l, i ");
    qs.append(" from ");
        
    if(EPMUpload.isOnDemandMode())
    qs.append(" wt.epm.EPMDocumentMaster m, ");
    
    qs.append("     wt.epm.EPMDocument i, ");
    qs.append(linkType+" l ");
    qs.append("where l.aid in (:ids) ");
    qs.append("   and l.bid in (:masters) ");
    qs.append("   and l.bid = i.mid ");
    if(EPMUpload.isOnDemandMode())
     {
       qs.append("     and (m.id = i.mid) and (m.organizationReference.key.id = :org_id) ");          
     }           
    qs.append("config spec i" +
              "        latest");
    
    Query qry = new Query(qs.toString());
    qry.setParam("ids",sourceOids);
    qry.setParam("masters",destinationMasterIds);
    
    if(EPMUpload.isOnDemandMode() && workspace != null)
    {
      qry.setParam("org_id", Long.valueOf(PersistenceHelper.getObjectIdentifier(workspace.getContainer().getOrganization()).getId()));
    }    
    
    qry.setUseAuthorization(false);
    return qry.executeList();
  }
  
  /**
   * Cache all dependencies in the collection and all parent epm documents
   * 
   * @param dependencies - collection or dependencies and their connected epm documents
   * @throws WTException
   */
  private void cacheDependencies(Collection dependencies) throws WTException
  {
      // Row layout is [link, dependent document]. ID space containers among the links are
      // refreshed in one batch before any link is cached, so the cached links already hold their
      // ID space members.
      Collection collect_epmDocuments = new ArrayList();
      
      if (dependencies != null && dependencies.size() > 0)
      {
          for (Iterator i=dependencies.iterator(); i.hasNext(); ){
               Persistable[] objects = (Persistable[])i.next();                    
               if (objects[0] instanceof EPMIDSpaceContainer) {
                   collect_epmDocuments.add(objects[0]);
               }
          }
          
          // populate id space members of the links before caching them
          if (!collect_epmDocuments.isEmpty()) 
            EPMIDSpaceHelper.manager.refreshIDSpaceContainers(collect_epmDocuments);
          
          // The link is attached to its role A parent, which is already cached because the query
          // was limited to cached parents. The child document is cached afterwards.
          for (Iterator i=dependencies.iterator(); i.hasNext(); )
          {
               Persistable[] objects = (Persistable[])i.next();                    
               cacheDependencyLink((EPMDependencyLink)objects[0]);
               cacheDocument((EPMDocument)objects[1]);
          }
      }
  }

  private void loadAnnotations() throws WTException
  {
    // Only member links already cached by loadDependencies are checked, so annotations of links
    // not yet loaded are missed.
    Collection cachedLinks = getPersistables(EPMMemberLink.class);
    Collection annotatableLinks = new HashSet();
    String linkType = EPMMemberLink.class.getName();

    if(cachedLinks != null && cachedLinks.size() > 0)
    {
        for(Iterator i=cachedLinks.iterator(); i.hasNext();)
            {
                EPMMemberLink link = (EPMMemberLink)i.next();
                // Links that are not annotated are skipped, so the annotation query only names
                // links that can have annotations.
                if(link.isAnnotated())
                    annotatableLinks.add(link);
            }
    }
    if(annotatableLinks.size() > 0)
    {
        String qs = new String("select a from wt.epm.annotation.EPMStructureAnnotation a, "+linkType+" l,  "+
                                         "(l, wt.epm.annotation.EPMStructureAnnotationAnnotatableLink ml, a)"+ 
                               "where l in (:ids) ");
       
        Query qry = new Query(qs);
        qry.setParam("ids",annotatableLinks);

        Iterator it = qry.executeList().iterator();

        while (it.hasNext())
        {
             EPMStructureAnnotation ant = (EPMStructureAnnotation)((Persistable[])it.next())[0];
             // Each annotation is attached to its annotatable member link, which has to be a
             // cached CacheDependencyLink. Its data is attached as well when present.
             cacheAnnotation(ant, ant.getData());
        }
    }
  }

  private void loadVariantLinks() throws WTException
  {
      // Only variant links whose role A is a cached document are queried.
      Collection cachedDocs = getPersistables(EPMDocument.class);

      if(cachedDocs != null && cachedDocs.size() > 0)
      {
          Query qry = new Query("select vl"+  
                                "   from wt.epm.structure.EPMVariantLink vl"+
                                "  where vl.aid in (:ids) ");
       
          qry.setParam("ids",cachedDocs);

          Collection list = qry.executeList("vl");

          if (list != null && list.size() > 0)
          {
              EPMVariantLink link;
              for (Iterator i=list.iterator(); i.hasNext(); )
              {
                   link = (EPMVariantLink)i.next();   
                   // The single-argument overload attaches the link only when its role B master is
                   // cached, so links to documents outside the cache are dropped silently.
                   cacheVariantLink( link);
              }
          }
      }
  }

  /**
   * Not called by queryAndCacheDocumentsWithDependents, so callers run it separately once the
   * documents are cached. It attaches each alternate representation, its container link and its
   * definition and result rules to the cached container document.
   */
  public void queryAndCacheAlternateRepresentations() throws WTException
  {
    WTCollection cachedContainers = new WTArrayList(getPersistables(AlternateRepContainer.class));
    if(cachedContainers != null && cachedContainers.size() > 0)
    {
       // The container ids are passed as one long array wrapped in Object[], the form used here to
       // bind an id array for the IN clause.
       long doc_ids[] = EPMQueryHelper.extractIds(cachedContainers);

       Query qry = new Query("select rep, link"+
                             "   from wt.epm.alternaterep.AlternateRepContainerLink link,"+
                             "        wt.epm.alternaterep.AlternateRepresentation rep"+
                             "  where link.bid=rep.id "+ 
                             "  and link.aid in (:docs) ");

       qry.setParam("docs", new Object[]{doc_ids});

       // Maps each representation to its container link, so one link per representation is
       // assumed. Debug logging shows the map.
       Map rep2Link = qry.execute(AlternateRepresentation.class, AlternateRepContainerLink.class, "rep", "link");
       if ( logger.isDebugEnabled()) logger.debug("queryAndCacheAlternateRepresentations::rep2Link - "+rep2Link);

       if (rep2Link == null || rep2Link.size()==0) return;

       // Get the cache documents that are the role A holder for each alt rep
       Map rep2Doc = new HashMap();
       // Only representations whose container document is cached are kept, so rep2Doc can be
       // smaller than rep2Link and the rule queries are limited to the kept ones.
       WTReference rf = null;
       ObjectIdentifier oid = null;
       CacheDocument cacheDoc= null; 
       for (Iterator j=rep2Link.entrySet().iterator(); j.hasNext(); )
       {
           Map.Entry e = (Map.Entry) j.next();
           rf = ((AlternateRepContainerLink) e.getValue()).getRoleAObjectRef();
           oid = rf == null ? null : (ObjectIdentifier) rf.getKey();
           if ( oid != null ) {
               cacheDoc = getCacheDocumentByObjectIdentifier(oid);
               if ( cacheDoc != null )  rep2Doc.put(e.getKey(), cacheDoc);
           }
       }
       
       if ( logger.isDebugEnabled()) logger.debug("queryAndCacheAlternateRepresentations::rep2Doc - "+rep2Doc);

       // Now get the Definition and Result rules for all the reps
       // Create a new map rep->(list of def rules)
       //        map rep->(list of result rules)
       WTSet rep_ids = new WTHashSet();
       rep_ids.addAll(rep2Doc.keySet());

       Query defQuery = new Query("select rule.representationReference.key.id, rule"+
                                  " from " + EPMDefinitionRule.class.getName()+ " rule "+
                                  " where rule.representationReference.key.id in (:ids)");
       
       defQuery.setParam("ids", EPMHelper.wrapWithPersistableIterator(rep_ids), "rule.representationReference.key.id");
       // executeNoDistinct groups the rules into a collection per representation and keeps
       // duplicate rows.
       Map rep2DefRule =defQuery.executeNoDistinct(AlternateRepresentation.class, EPMDefinitionRule.class, "rule.representationReference.key.id", "rule");       

       Query resultQuery = new Query("select rule.representationReference.key.id, rule"+
                                     " from " + EPMResultRule.class.getName()+ " rule "+
                                     " where rule.representationReference.key.id in (:ids)");
       
       resultQuery.setParam("ids", EPMHelper.wrapWithPersistableIterator(rep_ids), "rule.representationReference.key.id");
       Map rep2ResultRule =resultQuery.executeNoDistinct(AlternateRepresentation.class, EPMResultRule.class, "rule.representationReference.key.id", "rule");       

       

       if ( logger.isDebugEnabled())  {
           logger.debug("queryAndCacheAlternateRepresentations::rep2DefinitionRules - "+rep2DefRule);
           logger.debug("queryAndCacheAlternateRepresentations::rep2ResultRules - "+rep2ResultRule);
       }        
       AlternateRepresentation rep = null;
       CacheAlternateRepresentation cacheRep = null;
       // A cache representation is created on its document for each kept representation, with its
       // container link. Rule collections are attached only when the rule query returned
       // something.
       for (Iterator h=rep2Doc.entrySet().iterator(); h.hasNext(); ) {
            Map.Entry entry = (Map.Entry) h.next();
            rep = (AlternateRepresentation) entry.getKey();
            cacheRep = ((CacheDocument) entry.getValue()).createCacheAlternateRepresentation(rep);
            cacheRep.createCacheAlternateRepContainerLink( (AlternateRepContainerLink)rep2Link.get(rep));
            // The rule maps are checked for emptiness as a whole. A representation with no rules
            // passes a null collection, which createCacheDefinitionRules must tolerate.
            if ( rep2DefRule!=null && rep2DefRule.size()>0 )
               cacheRep.createCacheDefinitionRules((Collection)rep2DefRule.get(rep));
            if ( rep2ResultRule!=null && rep2ResultRule.size()>0 )
               cacheRep.createCacheResultRules((Collection)rep2ResultRule.get(rep));
       }

    }
  }
  
  private void queryAndCacheParameters() throws WTException
  {
      // EPMParameterContainer is checked against the wrapper or the persistable class, so every
      // cached document that is a parameter container is included.
      Collection cachedContainers = getPersistables(EPMParameterContainer.class);

      if(cachedContainers != null && cachedContainers.size() > 0)
      {
          Query qry = new Query("select v"+  
                                "   from wt.epm.familytable.EPMParameterContainer c,"+
                                "        wt.epm.familytable.EPMParameterValue v,"+
                                "        (c, wt.epm.familytable.EPMParameterValueContainerLink l, v)"+
                                "  where c in (:ids)");
       
          qry.setParam("ids", cachedContainers);

          Collection list = qry.executeList("v");
          CacheDocument cDoc;
          WTReference rf;
          ObjectIdentifier oid;
          EPMParameterValue value;
          if (list != null && list.size() > 0)
          {
           for (Iterator i=list.iterator(); i.hasNext(); )
           {
               value = (EPMParameterValue)i.next();   

               // Each value is attached to the CacheDocument of its container. Values whose
               // container is not cached as a CacheDocument are skipped.
               rf = value.getContainerReference();
               oid = rf == null ? null : (ObjectIdentifier) rf.getKey();
               if ( oid != null ) {
                   cDoc = getCacheDocumentByObjectIdentifier(oid);
                   if ( cDoc != null ) cDoc.createCacheParameterValue(value);
               }
           }// end for 
          }
      }
  }

  private void queryAndCacheFeatures() throws WTException
  {
      // Same pattern as the parameters: feature values are loaded for all cached feature
      // containers and attached to the owning CacheDocument.
      Collection cachedContainers = getPersistables(EPMFeatureContainer.class);

      if(cachedContainers != null && cachedContainers.size() > 0)
      {
          Query qry = new Query("select v"+  
                                "   from wt.epm.familytable.EPMFeatureContainer c,"+
                                "        wt.epm.familytable.EPMFeatureValue v,"+
                                "        (c, wt.epm.familytable.EPMFeatureValueContainerLink l, v)"+
                                "  where c in (:ids)");
       
          qry.setParam("ids", cachedContainers);

          Collection list = qry.executeList("v");
          CacheDocument cDoc;
          WTReference rf;
          ObjectIdentifier oid;
          EPMFeatureValue value;
          if (list != null && list.size() > 0)
          {
           for (Iterator i=list.iterator(); i.hasNext(); )
           {
               value = (EPMFeatureValue)i.next();   

               rf = value.getContainerReference();
               oid = rf == null ? null : (ObjectIdentifier) rf.getKey();
               if ( oid != null ) {
                   cDoc = getCacheDocumentByObjectIdentifier(oid);
                   if ( cDoc != null ) cDoc.createCacheFeatureValue(value);
               }
           }// end for 
          }
      }
  }

  // Looks up the IBAs of all cached IBA holders.
  private void queryAndCacheIBAS() throws WTException
  {
      // IBA values are loaded for every cached IBA holder in one call. Nothing is attached here,
      // so the result stays within the holders themselves.
      Collection cachedContainers = getPersistables(IBAHolder.class);

      if( cachedContainers!=null && cachedContainers.size()>0 )
      {
        EPMQueryHelper.lookupIBAs( cachedContainers );
      }
  }

  // Caches the parameter maps and the parameter unit infos of all cached IBA holders.
  private void queryAndCacheParamData() throws WTException
  {
      // One query returns both parameter maps and unit infos for all cached IBA holders. They are
      // told apart by type below, and any other EPMParameterData kind is ignored.
      Collection cachedContainers = getPersistables(IBAHolder.class);

      if( cachedContainers!=null && cachedContainers.size()>0 )
      {
        QueryResult qr = EPMQueryHelper.lookupEPMParameterUnitInfoAndParameterMap( cachedContainers );
        if ( qr!=null )
        {
          EPMParameterData ed=null;
          while ( qr.hasMoreElements() )
          {
            ed = (EPMParameterData)qr.nextElement();
            if ( ed instanceof EPMParameterMap )
            {
              cacheParameterMap((EPMParameterMap) ed );
            }
            else if ( ed instanceof EPMParameterUnitInfo )
            {
              cacheParameterUnitInfo((EPMParameterUnitInfo)ed);
            }
          }
        }
      }
  }

  
  /**
   * The method performs series of queries to retrieve dependent documents, check for the existence 
   * of the documents and cache them.
   * 
   * @param defs - names and master ids of the dependent documents. It is used to retrieve dependent documents based
   *               upon oid and cadname
   */
  
  public void queryAndCacheDependentDocuments(HashMap<String, ObjectIdentifier> defs) 
  throws WTException
  { 
    // defs maps each dependent CAD name to its master id, or to null for a name-only lookup. A
    // null map does nothing.
    if(defs!=null)
    {        
        //retrieve missing definitions by cadname only 
        //(existence of the objects with proper names is verified against the java objects)
        ArrayList nameList = new ArrayList();
        // Keeps the uncached names that come with a master id. Entries are removed as documents
        // are confirmed by name, and the ones left over are tried by master id alone at the end.
        HashMap<String, ObjectIdentifier> cachedDoc2OidMap = new HashMap<String, ObjectIdentifier>();
        ObjectIdentifier oid;
        for(Iterator it=defs.keySet().iterator();it.hasNext();)
        {
         String name = (String)it.next();       
         // Names already in the cache are not queried again.
         if(getCacheDocumentByCADName(name)==null)
         {
          nameList.add(name);
          
          oid = (ObjectIdentifier) defs.get(name);
          
          if (oid != null) cachedDoc2OidMap.put(name, oid) ;
         }
        }
      
        if(nameList.size()>0)
        {
            StringBuffer queryString = new StringBuffer();
            
            // With no master ids, the lookup is by CAD name only. Otherwise the union finds
            // documents by master id or by name, so a renamed document can still be found through
            // its master.
            if (cachedDoc2OidMap.isEmpty()) { 
                   //find documents by names only
                   queryString.append( "SELECT d "+ 
                          "  FROM wt.epm.EPMDocument d, "+
                          "       wt.epm.EPMDocumentMaster m, "+
                          "       (m, wt.epm.MasterIteration l, d) "+ 
                          " WHERE m.CADName in (:names) ");

            } else {
                //find documents by names and also for fallback cases by master ids..
                queryString.append( "select d "+
                        "  from wt.epm.EPMDocument d "+
                        " where d.mid in ("+
                            "            select d1.mid from wt.epm.EPMDocument d1 where d1.mid in (:moids)"+
                            "            UNION"+
                            "            select m.id from wt.epm.EPMDocumentMaster m where m.CADName in (:names)) ");
                
            } 
            
            // The workspace config spec chooses the iteration. With isNonLatest, latest is added,
            // so dependents outside the workspace are found too.
            queryString.append("config spec d"+
                               "        workspace(:ws)");
            
            if ( isNonLatest ) queryString.append(" ,latest");
            Query qry = new Query(queryString.toString());
            qry.setParam("names", nameList);
            
            if (!cachedDoc2OidMap.isEmpty())
              qry.setParam("moids", cachedDoc2OidMap.values());

            qry.setParam("ws", workspace);
            qry.setUseAuthorization(false);
            
            Collection foundDocuments = qry.executeList("d");
            // The documents are cached before the check below, so they stay in the cache even if
            // the method then throws.
            cacheDocuments(foundDocuments);
            
            if(foundDocuments != null && foundDocuments.size() > 0)
            {
                EPMDocument doc;
                ObjectIdentifier fallback_oid=null;
                      
                
                for (Iterator it=foundDocuments.iterator(); it.hasNext();)
                {
                    doc = (EPMDocument)it.next();
                    String docName = doc.getCADName();
                    // A document that was neither requested by master id nor requested by name only is an error.
                    if ((cachedDoc2OidMap.remove(docName)==null) && !(defs.containsKey(docName) && defs.get(docName)==null))
                    {                        
                        // To report the original request, the failure searches defs for the entry
                        // with this document's master id. In the example, keyName becomes "a.prt"
                        // instead of "b.prt" before message "290" is thrown.
                        fallback_oid= (ObjectIdentifier)doc.getMasterReference().getKey();
                        String keyName = docName;
                        for (Iterator dit = defs.entrySet().iterator(); dit.hasNext(); ) {
                            Map.Entry e = (Map.Entry) dit.next();
                            if ( fallback_oid.equals(e.getValue()) ) {
                                keyName = (String) e.getKey();
                                break;
                            }
                        }

                        //log name and attempted to be fallbacked oid
                        Object[] args = new Object[] {keyName};
                        throw new WTException(EPMRESOURCE,"290", args);
                        
                    }
                }
            } 
        }    
        
        //the master ids left in the map were not found by cadname - try by master id
        Collection mids = cachedDoc2OidMap.values();
        
        // Master ids still in the map were not matched by name and are searched with latest,
        // outside the workspace config spec.
        if (mids!=null && !mids.isEmpty()) {
            
          String queryString = String.valueOf("select d "+
                                            "  from wt.epm.EPMDocument d"+
                                            "   where d.mid in (:mids) "+                              
                                            "  config spec d"+
                                            "        latest");
          Query qry = new Query(queryString);
          qry.setParam("mids", mids);
          qry.setUseAuthorization(false);
          List newDocs = qry.executeList("d");
          
          // Checked before caching, so a document that is new in another workspace causes a
          // conflict and is never cached.
          findNewDocsInAnotherWorkspace(newDocs);
          cacheDocuments(newDocs);
        }    
    }
  }

 /**
  * The method throws a conflict for the documents of the collection that are new in another workspace.
  * 
  * @param uploadDocs - list of EPMdocument to examine
  */
  private void findNewDocsInAnotherWorkspace(Collection uploadDocs) throws WTException
  { 
    // The result of getNewObjects is kept as a set of the documents that are still new, and only
    // those produce errors.
    WTArrayList uploadedDocs = new WTArrayList(uploadDocs);
    Collection errors = new HashSet();

    WTSet newDocs = EPMWorkspaceHelper.manager.getNewObjects( uploadedDocs);
    
    if ( logger.isDebugEnabled()) logger.debug("Started findNewDocsInAnotherWorkspace"); 

    if ( newDocs!=null && !newDocs.isEmpty() ){

        newDocs.connectAll(uploadedDocs, false);
        
        if ( logger.isDebugEnabled()) logger.debug(newDocs.size()+" New Documents from another workspace found "); 

        EPMDocument doc;
         // One error element with message "408" and the document's display identity is built for
         // each new document, and all of them are thrown together as one non-overridable conflict.
         for (Iterator it=newDocs.persistableIterator();it.hasNext();) {
            doc=(EPMDocument)it.next(); 
            Object[] args = {doc.getDisplayIdentity()};
            WTMessage msg = new WTMessage( EPMRESOURCE, "408", args);
            errors.add(new EPMErrorElement(doc,msg));
        } 
        if (!errors.isEmpty()) {
            throw new EPMNonOverrideableConflictException (errors);
        }
    } else
      if ( logger.isDebugEnabled()) logger.debug("No New Documents from another workspace found"); 

    if ( logger.isDebugEnabled()) logger.debug("End findNewDocsInAnotherWorkspace"); 
  }

  
  /**
   * Marks the cached documents, which are not created in this cache, that are new in the workspace.
   * 
   * @throws WTException
   */
  
  public void queryAndCacheNewInWorkspace() throws WTException
  {
      // Only documents not created in this cache are checked. Documents created here are marked
      // new in the workspace by executeCreating instead.
      Collection cachedDocuments = getCacheDocuments();
      WTCollection toCheck = new WTArrayList(cachedDocuments.size());
      
      for (Iterator it = cachedDocuments.iterator(); it.hasNext();)
      {
          CacheDocument cdoc = (CacheDocument)it.next();
          if(!cdoc.isCreated())
          {
              toCheck.add(cdoc.getPersistableObject());
          }
      }

      if(toCheck.size() > 0)
      {
          WTSet newDocuments = EPMWorkspaceHelper.manager.getNewObjects(toCheck);
          CacheDocument cdoc;
          if(newDocuments!=null)
          {
              // queryKeyIterator returns object identifiers, which map straight back to the cached
              // documents.
              for(Iterator i = newDocuments.queryKeyIterator(); i.hasNext();)
              {
                  cdoc = getCacheDocumentByObjectIdentifier((ObjectIdentifier)i.next());
                  if(cdoc!=null) 
                      cdoc.setNewInWorkspace(true);
              }
          }
      }
  }

  /**
   * Method queries and caches the derived representation rules of the cached derived documents,
   * given as derived representation sets or as NDDocuments.
   * 
   * @param ndDocs - a collection of NDDocuments
   * @param derrepset - a collection of derived representation sets
   * @throws WTException
   */
  public void queryAndCacheDerivedRepRules(Collection ndDocs, Collection<EPMNDDerivedRepSet> derrepset) throws WTException
  {
      // Targets are derived documents, taken from the derived representation sets and from the
      // uploaded NDDocuments, and only those that are cached and report isDerived.
      WTHashSet targetDocuments = new WTHashSet();

      if (derrepset!=null){
          for (Iterator n=derrepset.iterator(); n.hasNext(); ) {
              EPMNDDerivedRepSet rs = (EPMNDDerivedRepSet)n.next();
              for (Iterator l = rs.getDerivedRep().iterator(); l.hasNext(); ) {
                      EPMNDDerivedRepresentation derRep = (EPMNDDerivedRepresentation)l.next();
                      CacheDocument cacheDerived = getCacheDocumentByCADName(derRep.getCADName());
                      if ( cacheDerived!=null && cacheDerived.getDocument().isDerived()) 
                           targetDocuments.add(cacheDerived.getDocument());
              }
          }
     }
      
    if (ndDocs != null) {
         for (Iterator k=ndDocs.iterator();k.hasNext();) {
                 EPMNDDocument nd = (EPMNDDocument)k.next();
                 CacheDocument cacheDoc = getCacheDocumentByCADName(nd.getCadName());
                 if ( cacheDoc!=null && cacheDoc.getDocument().isDerived()) 
                         targetDocuments.add(cacheDoc.getDocument());
        }
    }
        
    if (derrepset!=null) {
    
        // Collects the iteration ids of the source documents named by the derived-from entries.
        // Entries without an id are skipped.
        WTHashSet sourceDocumentSet = new WTHashSet();

        for (Iterator n=derrepset.iterator(); n.hasNext(); ) {
            EPMNDDerivedRepSet rs = (EPMNDDerivedRepSet)n.next();
            for (Iterator l = rs.getDerivedRep().iterator(); l.hasNext(); ) {
                EPMNDDerivedRepresentation derRep = (EPMNDDerivedRepresentation)l.next();
                for (Iterator b=derRep.getDerivedFrom().iterator(); b.hasNext(); ) {
                    EPMNDDerivedFrom derFrom= (EPMNDDerivedFrom)b.next();
                    if (derFrom.getIterationObjectId()!=null) {
                        sourceDocumentSet.add(derFrom.getIterationObjectId());
                    }
                }
            }
        }

      if (sourceDocumentSet.size()>0 ) {

         // Loads all source documents in one batch, so the loop below can read them without one
         // query per document.
         sourceDocumentSet.inflate();


         for(Iterator dit = sourceDocumentSet.persistableIterator(); dit.hasNext();){
             EPMDocument sourceObject = (EPMDocument)dit.next();
             // Sources not yet cached are added as plain CacheObject wrappers, not as
             // CacheDocuments, so they can be found by id without taking part in document
             // processing.
             if (getCacheDocumentByObjectIdentifier(PersistenceHelper.getObjectIdentifier(sourceObject)) == null) {
                cacheObject(new CacheObject(this, sourceObject));
             }
         }
       }
    }
      
     if (targetDocuments.size()>0)
     {
         
         // Rules are matched by the branch id of the target, so all iterations on a target's
         // branch match, not only the cached one.
         long[] masterObjId = EPMQueryHelper.extractBranchIds(targetDocuments);
         
         Query qry = new Query("select  r"+
                               " from    wt.epm.build.EPMDerivedRepRule r"+
                               " where   r.bbid in (:images) ");
         qry.setParam("images", new Object[]{masterObjId}); 
         qry.setUseAuthorization(false);

         Collection rs = qry.executeList();
         
         WTHashSet drRuleSet = new WTHashSet();
         for(Iterator i = rs.iterator(); i.hasNext();)
         {
                 Persistable[] persistables = (Persistable[])i.next();
                 EPMDerivedRepRule rule = (EPMDerivedRepRule)persistables[0];
                 // Collects the build targets of all rules and inflates them in one batch before
                 // the rules are attached.
                 drRuleSet.add(rule.getBuildTarget());
         }
         drRuleSet.inflate();
         
         for(Iterator i = rs.iterator(); i.hasNext();)
         {
                 Persistable[] persistables = (Persistable[])i.next();
                 EPMDerivedRepRule rule = (EPMDerivedRepRule)persistables[0];
                 // Each rule is attached to its cached role B document, or to the document cached
                 // for its master.
                 cacheDerivedRepRule(rule);
         }
      }
  }

    /**
     * Fetches from the query result documents and adds to the cache
     * 
     * @param fetched - collection containing arrays of objects resulting from a query
     * @param idx - index of the document that needs to be fetched
     */
  
    public void cacheDocumentsFromArray(Collection fetched, int idx) throws WTException
    {
        // Row layout is given by idx, for example 1 when each row is [link, document]. Every
        // element at that position must be an EPMDocument.
        if (fetched != null && fetched.size() > 0) 
        {
            for (Iterator i=fetched.iterator(); i.hasNext();) 
                cacheDocument((EPMDocument) ((Object[]) i.next())[idx]);
        }
    }
    
    public void cacheDocuments(Collection docs) throws WTException
    {
        if (docs != null && docs.size() > 0) 
        {
            for (Iterator i=docs.iterator(); i.hasNext();) 
                cacheDocument((EPMDocument) i.next());
        }
    }
    
    /**
     * Returns the wrapper the cache keeps. If the document is already cached, that earlier
     * CacheDocument is returned and the new one is dropped.
     */
    public CacheDocument cacheDocument(EPMDocument doc) throws WTException
    {
        CacheDocument cd = null;
        if (doc != null) 
        {
            cd = (CacheDocument) cacheObject(new CacheDocument(this, doc));
        }
        return cd;
    }

    /**
     * Fetches from the query result family table and adds to the cache
     * 
     * @param fetched - collection containing arrays of objects resulting from a query
     * @param idx - index of the family table that needs to be fetched
     */
    
    public void cacheFamilyTablesFromArray(Collection fetched, int idx) throws WTException
    {
      // Takes the family table at position idx of each row. Null entries are skipped by
      // cacheFamilyTable.
      if (fetched != null && fetched.size() > 0) 
      {
          for (Iterator i=fetched.iterator(); i.hasNext();) 
              cacheFamilyTable((EPMFamilyTable) ((Object[]) i.next())[idx]);
      }
    }

    public void cacheFamilyTables(Collection fetched) throws WTException
    {
        if (fetched != null && fetched.size() > 0) 
        {
          for (Iterator i=fetched.iterator(); i.hasNext();) 
              cacheFamilyTable((EPMFamilyTable) i.next());
        }
    }

    /**
     * The table's master is also cached as a plain wrapper, so lookups by master identity can
     * reach it.
     */
    public CacheFamilyTable cacheFamilyTable(EPMFamilyTable fetched) throws WTException
    {
        CacheFamilyTable cacheFamilyTable = null;
        if ( fetched != null ) {
            cacheFamilyTable = new CacheFamilyTable(this, fetched);
            cacheObject(cacheFamilyTable);
            EPMFamilyTableMaster master = fetched.getFamilyTableMaster();
            if ( master != null ) {
                cacheObject(new CacheObject(this, master));
            }
        }

        return cacheFamilyTable;
    }

    /** 
     * The methods caches depending documents along with their incidental link - EPMContainedIn.
     * 
     * @param links - map of document-to-link keyvalue pairs
     * @param docs - output collection for cached EPMDocuments
     * @param contIn - output collection for cached EPMContainedIns
     */
    
    public void cacheMembersAndContainedInLinks(Map links, Collection docs, Collection contIn) throws WTException
    {
        // Keys are member documents and values are their contained-in links. The output
        // collections are optional and filled only when not null.
        if (links != null && links.size() > 0) {
            
            for (Iterator i=links.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry e = (Map.Entry) i.next();
                EPMDocument doc = (EPMDocument)e.getKey();
                if(docs!=null)
                    docs.add(doc);
                EPMContainedIn contInLink = (EPMContainedIn)e.getValue();
                if(contIn!=null)
                    contIn.add(contInLink);                    
                cacheMemberAndContainedInLink(doc,contInLink);
            }
        }
    }

    /** 
     * The methods caches depending documents along with their incidental link - EPMContainedIn.
     * 
     * @param fetched
     * @param docs - output collection for caches EPMDocuments
     * @param contIn - output collection for caches EPMContainedIns
     */

    public void cacheMembersAndContainedInLinks(Collection fetched,Collection docs, Collection contIn) throws WTException
    {
        // Row layout is [contained-in link, document], the reverse of the order used in
        // queryAndCacheDocumentsWithDependents.
        if (fetched != null && fetched.size() > 0) {
            
            for (Iterator i=fetched.iterator(); i.hasNext();)
            {
                Persistable[] links = (Persistable[])i.next();
                EPMContainedIn contInLink = (EPMContainedIn)links[0];
                if(contIn!=null)
                    contIn.add(contInLink);                    
                EPMDocument doc = (EPMDocument)links[1];
                if(docs!=null)
                    docs.add(doc);
                cacheMemberAndContainedInLink(doc,contInLink);
            }
        }
    }

    /**
     * Both arguments must be non-null, otherwise nothing is cached and null is returned. The link
     * is attached to the wrapper the cache keeps for the document.
     */
    public CacheDocument cacheMemberAndContainedInLink(EPMDocument doc, EPMContainedIn contIn) throws WTException
    {
        CacheDocument cacheDoc = null;
            
        if (doc != null && contIn!=null)
        {
                cacheDoc = cacheDocument(doc);
                cacheDoc.createCacheContainedInLink(contIn);
        }    
        
        return cacheDoc;
    }

    /** 
     * Caches the fetched variant links together with their documents.
     * 
     * @param fetched
     *
     */

    public void cacheVariantLinks(Collection fetched) throws WTException
    {
        // Row layout is [variant link, document]. Each pair goes to the two-argument overload,
        // which needs both ends to be cached.
        if (fetched != null && fetched.size() > 0)
        {
            for (Iterator i=fetched.iterator(); i.hasNext();)
            {
                    Persistable[] links = (Persistable[])i.next();
                    cacheVariantLink((EPMVariantLink)links[0], (EPMDocument)links[1]);
            } 
        }  
    }

    /*
     * Caches the variant link at the cached role A document. Both the given document and
     * the role A document have to be cached.
     */

    public void cacheVariantLink(EPMVariantLink link, EPMDocument source) throws WTException
    {
        // Both the given document and the link's role A must be cached, otherwise message "50" is
        // thrown. The link is always attached to role A, whichever document is passed in.
        if (source != null && link != null)
        {
            CacheDocument cs = (CacheDocument) getCacheObjectByPersistable(source);
            CacheDocument ca = (CacheDocument) getCacheObjectByReference(link.getRoleAObjectRef());
            if (cs == null || ca == null)
            {
               Object[] args = new Object[] {};
               throw new WTException(WTMessage.getLocalizedMessage(RESOURCE,"50", args));
            }
            ca.initCacheVariantLink(link);
        }
    }
    /*
     * Caches the variant link at the cached role A document if the role B master is cached.
     */
    public void cacheVariantLink(EPMVariantLink link) throws WTException
    {
        // Links whose role B master is not cached are ignored without error. Once role B is found,
        // role A must be cached, otherwise message "50" is thrown.
        if (link != null)
        {
            CacheDocument cb = (CacheDocument) getCacheObjectByMasterReference(link.getRoleBObjectRef());
            if(cb != null)
            {
                CacheDocument ca = (CacheDocument) getCacheObjectByReference(link.getRoleAObjectRef());
                if (ca == null)
                {
                    Object[] args = new Object[] {};
                    throw new WTException(WTMessage.getLocalizedMessage(RESOURCE,"50", args));
                }
                ca.initCacheVariantLink(link);       
            }
        }
    }
    
    
    /** 
     * The method caches family table cells at the documents of their contained-in links.
     * 
     * @param fetched - collection or fetched cells
     * @param columnsByOid - mapping of family table columns to their oids in order to get column names for cells
     */
            
    public void cacheFamilyTableCells(Collection fetched, Map columnsByOid) throws WTException {

        // Each cell goes from its container reference to the cached CacheContainedInLink, from
        // there to the role A document, and to its column name through columnsByOid. A cell is
        // skipped silently when any of these is missing.
        if (fetched != null && fetched.size() > 0 && columnsByOid!=null) {
            ObjectReference rf_cont = null;
            CacheContainedInLink cLink = null;
            
            for (Iterator i=fetched.iterator(); i.hasNext();)
            {
                EPMFamilyTableCell cell = (EPMFamilyTableCell)i.next();
                rf_cont = cell.getContainerReference();
                cLink = (CacheContainedInLink) getCacheObjectByObjectIdentifier(reference2ObjectId(rf_cont));
                EPMContainedIn contInLink = cLink == null ? null : cLink.getContainedInLink();
                if ( contInLink!= null) {
                    EPMFamilyTableColumn column = (EPMFamilyTableColumn) columnsByOid.get(reference2ObjectId(cell.getColumnReference()));
                    if ( column != null ) {
                        WTReference rf = contInLink.getRoleAObjectRef();
                        CacheDocument cDoc = (CacheDocument) getCacheObjectByReference(rf);
                        if ( cDoc != null ) cDoc.createCacheFamilyTableCell(column.getName(), cell);
                    }   
                }
            }
        }
    }
        
    /**
     * The method caches family table columns to their owners separate family tables
     * 
     * @param fetched - collection or fetched columns
     * @param columnsByOid - output mapping of family table columns to their oids
     */
    
    public void cacheFamilyTableColumns(Collection fetched, Map columnsByOid) throws WTException {

        // Each column is recorded in columnsByOid and attached to its cached family table. Columns
        // whose table is not cached are still recorded in the map.
        if (fetched != null && fetched.size()>0)
        { 
            EPMFamilyTableColumn column = null;
            for (Iterator j=fetched.iterator(); j.hasNext();) 
            {
                column = (EPMFamilyTableColumn)j.next();
                if(columnsByOid!=null)
                    columnsByOid.put(PersistenceHelper.getObjectIdentifier(column),column);
                ObjectIdentifier id = reference2ObjectId(column.getFamilyTableReference());
                if ( id!= null ) {
                    CacheFamilyTable cft = getCacheFamilyTableByObjectIdentifier(id);
                    if (cft != null)
                        cft.createCacheFamilyTableColumn(column);
                }
            }
        }
    }
    /**
     * The method caches parameter definitions to their owners separate family tables
     * 
     * @param fetched - collection or fetched parameter definitions
     */
    
    public void cacheParameterDefinitions(Collection fetched) throws WTException {

        // The container of a parameter definition is the family table master, so the cached table
        // is found by master id. Definitions with no cached table are dropped.
        if (fetched != null && fetched.size()>0)
        {
            CacheFamilyTable cacheFT;
            EPMParameterDefinition definition;
            for (Iterator j=fetched.iterator(); j.hasNext();) 
            {
                definition = (EPMParameterDefinition)j.next();
                //obtain the separate family table master
                ObjectIdentifier id = reference2ObjectId(definition.getContainerReference());
                if ( id != null ) {
                    cacheFT = (CacheFamilyTable)getCacheFamilyTableByMasterObjectIdentifier(id) ;
                    if (cacheFT != null)
                        cacheFT.createCacheParameterDefinition(definition);
                }
            }
        }
    }
    /**
     * The method caches feature definitions to their owners separate family tables
     * 
     * @param fetched - collection or fetched feature definitions
     */
    
    public void cacheFeatureDefinitions(Collection fetched) throws WTException {

        // Same as the parameter definitions: the container is the family table master, and the
        // definition is attached only when the table for that master is cached.
        if (fetched != null && fetched.size()>0)
        {
            CacheFamilyTable cacheFT;
            EPMFeatureDefinition definition;
            for (Iterator j=fetched.iterator(); j.hasNext();) 
            {
                definition = (EPMFeatureDefinition)j.next();
                //obtain the separate family table master
                ObjectIdentifier id = reference2ObjectId(definition.getContainerReference());
                if ( id != null ) {
                    cacheFT = (CacheFamilyTable)getCacheFamilyTableByMasterObjectIdentifier(id) ;
                    if (cacheFT != null)
                    cacheFT.createCacheFeatureDefinition(definition);
                }
           }
        }
    }

    /**
     * The owning document must be cached; the assert only catches that when assertions are
     * enabled. The root flag is true when the item's id equals the document's root item reference.
     */
    public void cacheModelItem(ModelItem modelItem, ObjectIdentifier docId) throws WTException {
        if (modelItem != null)
        {
            CacheDocument cDoc = (CacheDocument) getCacheObjectByReference(ObjectReference.newObjectReference(docId));

            assert(cDoc != null) : "cacheDocument is null";
            ObjectIdentifier rootOid = (ObjectIdentifier)cDoc.getDocument().getRootItemReference().getKey();
            ObjectIdentifier modelItemOid = modelItem.getPersistInfo().getObjectIdentifier();
            boolean rootItem = false;
            if (modelItemOid.equals(rootOid))
            {
                rootItem = true;
            }
            cDoc.createCacheModelItem(modelItem, rootItem);
        }
    }

    /**
     * Attaches the link to its owning document; the document id comes from the query row, not from
     * the link.
     */
    private void cacheModelItemLink(ModelItemLink modelItemLink, ObjectIdentifier docId) throws WTException
    {
        if(modelItemLink != null)
        {
            CacheDocument cDoc = (CacheDocument) getCacheObjectByReference(ObjectReference.newObjectReference(docId));

            assert(cDoc != null) : "cacheDocument is null";
            cDoc.createCacheModelItemLink(modelItemLink);
        }
   }

    /**
     * Dependency links are attached to their role A parent document, which has to be cached before
     * the link is.
     */
    public void cacheDependencyLink(EPMDependencyLink dependencyLink) throws WTException
    {
        if (dependencyLink != null)
        {
            CacheDocument cDoc = (CacheDocument) getCacheObjectByReference(((ObjectToObjectLink) dependencyLink).getRoleAObjectRef());

            assert(cDoc != null) : "cacheDocument is null";
            cDoc.createCacheDependencyLink(dependencyLink);
       }
    }

    /**
     * The annotatable object must be a cached dependency link, since the lookup result is cast to
     * CacheDependencyLink without a check.
     */
    public void cacheAnnotation(EPMStructureAnnotation ant, EPMStructureAnnotationData data) throws WTException
    {
          if (ant != null)
            {
              CacheObject cLink = (CacheObject)getCacheObjectByReference(ant.getAnnotatableReference());

              assert(cLink != null) : "cacheAnnotation is null";
              CacheAnnotation cAnt = ((CacheDependencyLink)cLink).createCacheAnnotation(ant);
              if(data != null)
                  cAnt.createCacheAnnotationData(data);
            }
    }

    /**
     * The rule's role B is first looked up as a cached document. If that iteration is not cached
     * but another iteration of the same master is, the rule goes there. Rules with no cached role
     * B are dropped.
     */
    public void cacheDerivedRepRule(EPMDerivedRepRule drRule) throws WTException
    {
        if (drRule != null)
        {
            Object obj = getCacheDocumentByObjectIdentifier(PersistenceHelper.getObjectIdentifier(drRule.getRoleBObject()));
            if(obj == null)
            {
            //if roleB has new version...
                obj = getCacheObjectByMaster((Master)((RevisionControlled)drRule.getRoleBObject()).getMaster());
            }

            CacheDocument container = (CacheDocument)obj;

            if(container != null)
            {
                container.createCacheDerivedRepRule(drRule);
            }
        }
    }
    
    /**
     * Caches a parameter map
     * @param map - the EPMParameterMap to be cached
     * @throws WTException
     */

    public void cacheParameterMap(EPMParameterMap map) throws WTException
    {
        // The holder can be a document or a dependency link. Maps whose holder is cached as
        // another wrapper type are ignored.
        if (map != null){
            CacheObject cObject = (CacheObject)getCacheObjectByReference(map.getIBAHolderReference());
            assert (cObject != null) : "cacheObject is null";
            if (cObject instanceof CacheDocument)
                ((CacheDocument)cObject).createCacheParameterMap(map);
            else if (cObject instanceof CacheDependencyLink)
                ((CacheDependencyLink)cObject).createCacheParameterMap(map);
        }
    }  
    
    /**
     * Caches the parameter's unit info at the cached IBA holder.
     * 
     * @param info the EPMParameterUnitInfo object to be cached.
     * @throws WTException if anything goes wrong.
     *
     */
    public void cacheParameterUnitInfo(EPMParameterUnitInfo info) throws WTException
    {
      // Unit infos can also belong to model items and model item links, so four holder types are
      // handled. Any other type is ignored.
      if ( info!=null )
      {
        CacheObject cObject = (CacheObject)getCacheObjectByReference(info.getIBAHolderReference());
        assert (cObject != null) : "cacheObject is null";
        if (cObject instanceof CacheDocument)
          ((CacheDocument)cObject).createCacheParameterUnitInfo(info);
        else if (cObject instanceof CacheDependencyLink)
          ((CacheDependencyLink)cObject).createCacheParameterUnitInfo(info);
        else if (cObject instanceof CacheModelItem)
          ((CacheModelItem)cObject).createCacheParameterUnitInfo(info);
        else if (cObject instanceof CacheModelItemLink)
          ((CacheModelItemLink)cObject).createCacheParameterUnitInfo(info);
      }
    }

    /**
     * Loads the part links of every cached model item. Links whose role A is not a cached
     * CacheModelItem are skipped.
     */
    public void queryAndCacheModelItemPartLink() throws WTException
    {
      Collection models = getPersistables(ModelItem.class);
      if(models != null && !models.isEmpty())
      {
          CacheObject cacheParent;

          Query q = new Query("select link"+
                                "   from wt.epm.modelitems.link.ModelItemPartLink link"+
                                "  where link.aid in (:models) ");

          q.setParam("models", models);
         
          Collection list = q.executeList("link");
          Iterator it = list.iterator();
          
          while(it.hasNext())
          {
              ModelItemPartLink link = (ModelItemPartLink)it.next();
              cacheParent = (CacheObject)getCacheObjectByObjectIdentifier(PersistenceHelper.getObjectIdentifier(link.getRoleAObject()));
              if(cacheParent instanceof CacheModelItem)
              {
                  ((CacheModelItem)cacheParent).createCacheModelItemPartLink(link);
              }
            }          
        }
    }

    /** Converts the specified CacheObject's into the underlying Persistable's and adds them to the target collection. */
    public static void cacheObjects2Persistables(Collection cacheObjects, Collection persistables)
    {
        // Both collections must be non-null, otherwise nothing happens. Persistables are appended
        // to the target in iteration order.
        if (cacheObjects != null && persistables != null)
        for (Iterator i=cacheObjects.iterator(); i.hasNext();)
        {
            CacheObject obj = (CacheObject) i.next();
            persistables.add(obj.getPersistableObject());
        }
    }
    
    /**
     * Used to fetch ChoiceMappableChoiceLinks from DB and cache them for the configurable
     * cached documents and their member links.
     *
     */
    public void queryAndCacheChoiceMappableChoiceLinks() throws WTException
    {
        // Only configurable cached documents take part, and their member dependency links are
        // added as further mappables, because both documents and links can carry choice links.
        Collection cObjects = getCacheObjects(
           new Filter()
              {
                 public boolean accept(CacheObject cacheObject) throws WTException
                 {
                    if (cacheObject instanceof CacheDocument)
                    {
                       CacheDocument cd = (CacheDocument)cacheObject;
                       return cd.isConfigurable();
                    }   
                    else
                       return false;
                 }                
              });
				   
        if(cObjects != null && !cObjects.isEmpty())
        {
           Collection mappables = new ArrayList();
           Collection collect_ChoiceLinks = null;
           for (Iterator it= cObjects.iterator(); it.hasNext();)
           {
              CacheDocument cObj = (CacheDocument)it.next();
              if(cObj!=null)
              {
                 ChoiceMappable content = cObj.getDocument();
                 mappables.add(content);
                 Map map = cObj.getMemberDependencies();
                 if(map!=null && !map.isEmpty())
                 {
                   Iterator i = map.values().iterator();
                   while(i.hasNext())
                   {
                      CacheDependencyLink cdl = (CacheDependencyLink)i.next();
                      mappables.add((ChoiceMappable)cdl.getDependencyLink());
                   }
                 }
              }
           }
           // Every choice link found must have its role A cached as a document or a dependency
           // link. If no cached object is found for a link, the method throws.
           if(!mappables.isEmpty()) 
           {
              collect_ChoiceLinks = getChoiceLinks(mappables);
              if(collect_ChoiceLinks!=null && !collect_ChoiceLinks.isEmpty())
              {
                 Iterator it = collect_ChoiceLinks.iterator();
                 while(it.hasNext()) {
                    ChoiceMappableChoiceLink content = (ChoiceMappableChoiceLink)it.next();
                    CacheObject cMapObj = getCacheObjectByReference(content.getRoleAObjectRef());
                    if(cMapObj!=null)
                    {
                       if(cMapObj instanceof CacheDocument )
                          ((CacheDocument)cMapObj).createCacheChoiceMappableChoiceLink(content);
                       else if(cMapObj instanceof CacheDependencyLink)	  
                          ((CacheDependencyLink)cMapObj).createCacheChoiceMappableChoiceLink(content);
                    }   
                    else     
                    throw new WTException("Cached ChoiceMappable not found for the fetched ChoiceMappableChoiceLink");
                 }
              }
           }
        }	
    }

  /**
   * Returns null for a null input. The link rows are read by the ids of the mappables, and the
   * class is appended as selectable, so each row's first element is the link.
   */
  private Collection<ChoiceMappableChoiceLink> getChoiceLinks (Collection<ChoiceMappable> mappables) throws WTException {
      if ( mappables == null ) {
          return null;
      }
      
      Collection<ChoiceMappableChoiceLink> result = new ArrayList();
      long ids [] = EPMQueryHelper.extractIds(mappables);
      QuerySpec qs = new QuerySpec();
      int tnum = qs.appendClassList(ChoiceMappableChoiceLink.class, true);
      qs.appendWhere(new SearchCondition(ChoiceMappableChoiceLink.class, "roleAObjectRef.key.id", ids), new int[]{tnum});
      QueryResult qr = PersistenceHelper.manager.find((StatementSpec)qs);
      Object[] row = null;
      while ( qr.hasMoreElements()) {
          row = (Object[]) qr.nextElement();
          result.add((ChoiceMappableChoiceLink)row[0]);
      }
      return result;
  }

    /**
     * Caches the choices with access enforcement turned off.
     *  
     * @param choices - map of names to choices
     */
protected void cacheChoices (Map<String, Choice> choices) throws WTException {
    // setAccessEnforced returns the previous setting, and the finally block restores it, so access
    // enforcement is back in its former state even if caching a choice fails.
    boolean needRestore = SessionServerHelper.manager.setAccessEnforced(false);
    try {
        if(choices != null && choices.size()>0) {
            for (Iterator i = choices.entrySet().iterator();i.hasNext(); ) {
                Map.Entry e = (Map.Entry) i.next();
                cacheChoice((String) e.getKey(),(Choice) e.getValue()); 
            }
        }
    } finally {
        SessionServerHelper.manager.setAccessEnforced(needRestore);
    }
}

    /**
     * The user name is stored with the choice. As with other wrappers, a choice already cached
     * returns the existing CacheChoice.
     */
    protected CacheChoice cacheChoice(String userName, Choice choice) throws WTException
    {
      CacheChoice cc = null;
      if (choice != null)
      {
         cc = (CacheChoice) cacheObject(new CacheChoice(this, choice,userName));
      }
      return cc;
    }
    
    /**
     * Finds build rules whose source branch is one of the given documents' branches, and describe
     * links whose role B is one of the documents. Both sets are returned together for deletion.
     */
    private static WTHashSet getLinks(WTCollection oids) throws WTException
    {
        WTHashSet links = new WTHashSet();
        
        if(oids.size() > 0)
        {
           long buildSourceIds[] = EPMQueryHelper.extractBranchIds(oids);
                         
           Query qry1 = new Query("select  r"+
                              " from    wt.epm.build.EPMBuildRule r"+
                              " where   r.abid in (:sources) ");
           qry1.setParam("sources", new Object[]{buildSourceIds}); 
           links.addAll(qry1.executeList("r"));

           Query qry2 = new Query("select  r"+
                              " from    wt.epm.structure.EPMDescribeLink r"+
                              " where   r.bid in (:sources) ");
           qry2.setParam("sources", new Object[]{oids.toArray(new long[oids.size()])}); 
           links.addAll(qry2.executeList("r"));
       }
       return links;
    }
   
    

    /**
     * Helper class to manage lists of CacheObjects for creating, updating and deleting.
     */
    public static class Flusher
    {
        /**
         * The cache whose secondary handlers addCacheObject uses to find link ends by master.
         */
        private Cache cache;
        /**
         * These lists are null when the constructor disabled the operation, and addCacheObject
         * then drops objects routed to them. The ignore list is created on first use.
         */
        private Collection cacheObjectsForDeletion = null;
        private Collection cacheObjectsForUndocheckout = null;
        private Collection cacheObjectsForCreating = null;
        private Collection cacheObjectsForUpdating = null;
        private Collection cacheObjectsForIgnoring = null;
        /**
         * The prepare step builds these persistable collections from the cache object lists, and
         * the execute step writes them to the database.
         */
        private WTSet objectsForDeletion = null;
        /**
         * Maps each model item to delete to its owning document; the items are removed through
         * ModelItemHelper rather than by a plain delete.
         */
        private WTValuedMap modelItemsForDeletion = null;
        /**
         * Filled as a side effect of needsToBeWorkable. Maps each persisted, non-workable model
         * item to its owning document; executeUpdating makes them workable before the regular
         * update.
         */
        private WTValuedMap modelItemsToMakeWorkable = new WTValuedHashMap();  // modelItems
        private Set<ModelItemLink> modelItemLinksToMakeWorkable = new HashSet<ModelItemLink>();
        private Set<ModelItemPartLink> modelItemPartLinksToMakeWorkable = new HashSet<ModelItemPartLink>();
        private WTSet objectsForUndocheckout = null;
        /**
         * Keyed by each object's exact runtime class, not by superclass. A class not in classOrder
         * is left over and makes executeCreating throw.
         */
        private Map objectsForCreating = null;
        private WTCollection objectsForCreatingList = null;
        private WTCollection objectsForUpdating = null;

        /**
         * Writes to standard output, not to the logger, even though it is only called when debug
         * logging is on.
         */
        private void dumpObjects(String preText, Collection c) throws WTException {
          System.out.println(preText);
          if (c != null) {
            for (Iterator it = EPMHelper.persistableIterator(c); it.hasNext();) {
              System.out.println(it.next() + "");
            }
          }
        }

        public Flusher(Cache cache)
        {
            this(cache, true, true, true);
        }

        /**
         * Each disabled operation leaves its list null, so objects routed to it are dropped and
         * skipped by prepare and execute.
         */
        public Flusher(Cache cache, boolean delete, boolean create, boolean update)
        {
            this.cache = cache;
            if (delete)
            {
                cacheObjectsForDeletion = new ArrayList();
                cacheObjectsForUndocheckout = new ArrayList();
            }
            if (create) cacheObjectsForCreating = new ArrayList();
            if (update) cacheObjectsForUpdating = new ArrayList();
        }

        /** Returns the unmodified collection containing the cache objects for deletion. */
        public Collection getCacheObjectsForDeletion()
        {
            return cacheObjectsForDeletion;
        }

        /** Returns the unmodified collection containing the cache objects for undocheckout. */
        public Collection getCacheObjectsForUndocheckout()
        {
            return cacheObjectsForUndocheckout;
        }

        /**
         * Returns null when deletion was disabled, because filterObjects gives null for a null
         * input.
         */
        public Collection getCacheObjectsForDeletion(Class clazz) throws WTException
        {
            return Cache.getCacheObjects(cacheObjectsForDeletion, clazz);
        }

        public Collection getCacheObjectsForUndocheckout(Class clazz) throws WTException
        {
            return Cache.getCacheObjects(cacheObjectsForUndocheckout, clazz);
        }

        public Collection getCacheObjectsForCreating()
        {
            return cacheObjectsForCreating;
        }

        public Collection getCacheObjectsForCreating(Class clazz) throws WTException
        {
            return Cache.getCacheObjects(cacheObjectsForCreating, clazz);
        }

        public Collection getCacheObjectsForUpdating()
        {
            return cacheObjectsForUpdating;
        }

        public Collection getCacheObjectsForUpdating(Class clazz) throws WTException
        {
            return Cache.getCacheObjects(cacheObjectsForUpdating, clazz);
        }

        public WTSet getObjectsForDeletion()
        {
            return objectsForDeletion;
        }

        public WTValuedMap getModelItemsForDeletion()
        {
          return modelItemsForDeletion;
        }

        public WTSet getObjectsForUndocheckout()
        {
            return objectsForUndocheckout;
        }

        public WTCollection getObjectsForCreating()
        {
            return objectsForCreatingList;
        }

        public WTCollection getObjectsForUpdating()
        {
            return objectsForUpdating;
        }

        public void addCacheObjects(Map cacheObjectsMap) throws WTException
        {
            if (cacheObjectsMap != null)
                addCacheObjects(cacheObjectsMap.values());
        }

        public void addCacheObjects(Collection cacheObjects) throws WTException
        {
            if (cacheObjects != null)
                for (Iterator iter = cacheObjects.iterator(); iter.hasNext();)
                {
                    CacheObject cacheObject = (CacheObject) iter.next();
                    addCacheObject(cacheObject);
                }
        }

        /**
         * Sorts one cached object. Links are first marked for deletion when an end is missing or
         * deleted; then the object is routed by its deletion mark, persistence and modification
         * state. Derived representation rules skip the link check.
         */
        public void addCacheObject(CacheObject cacheObject) throws WTException
        {
            if (cacheObject != null)
            {
                Persistable obj = cacheObject.getPersistableObject();
                if(!(obj instanceof EPMDerivedRepRule)) //skip derived rep rules
                {
                //check links for marking for delete
                    if ( obj instanceof BinaryLink )
                    {
                        // Role A is looked up by the exact reference first, then as a master in
                        // the iterated index, then in the mastered index, because a link end can
                        // point to either an iteration or a master.
                        BinaryLink link = (BinaryLink)cacheObject.getPersistableObject();

                        WTReference rf = link.getRoleAObjectRef();
                        CacheObject cacheA = (CacheObject)cache.getCacheObjectByReference(rf);
                        if(cacheA==null)
                        {
                           cacheA = (CacheObject)cache.iteratedCacheHandler.getCacheObjectByMasterReference(rf);
                           if(cacheA==null)
                           {
                              cacheA = (CacheObject)cache.masteredCacheHandler.getCacheObjectByMasterReference(rf);
                           }
                        }
                           
                        CacheObject cacheB = null;
           
                        // The links for which the logic is different for deletion ..
                        if(!(obj instanceof ChoiceMappableChoiceLink) &&
                           !(obj instanceof ModelItemPartLink) )
                        {
                           rf = link.getRoleBObjectRef();
                           cacheB = (CacheObject)cache.getCacheObjectByReference(rf);
                           if(cacheB==null)
                           {
                               cacheB = (CacheObject)cache.iteratedCacheHandler.getCacheObjectByMasterReference(rf);
                               if(cacheB==null)
                               {
                                  cacheB = (CacheObject)cache.masteredCacheHandler.getCacheObjectByMasterReference(rf);
                               }
                           }
                        }                   

                        // One or both ends are not cached or are deleted.
                        if(cacheA== null || cacheB == null || cacheA.isDeleted() || cacheB.isDeleted())
                        {
                            if(obj instanceof ModelItemLink)
                            {
                                if(cacheA==null || !cacheA.isDeleted())
                                    cacheObject.markForDeletion();
                            }
                            else if (obj instanceof ChoiceMappableChoiceLink)
                            {
                                if(cacheA==null)
                                    cacheObject.markForDeletion();
                            }
                            else if( obj instanceof ModelItemPartLink) 
                            {
                                if(cacheA==null || cacheA.isDeleted())
                                    cacheObject.markForDeletion();
                            }
                            else 
                                cacheObject.markForDeletion();
                        }
                    }
                }
                // Routing: marked and persisted and checked out goes to undo checkout; marked and
                // persisted goes to deletion; marked but never persisted is ignored; not persisted
                // goes to creation; persisted and modified goes to update; anything else is left
                // alone.
                if (cacheObject.isMarkedForDeletion())
                {
                    if (cacheObject.isPersisted())
                    {
                        if(cacheObject instanceof Iterated && ((Iterated) cacheObject).isCheckedOut())
                        {
                            if (cacheObjectsForUndocheckout != null) cacheObjectsForUndocheckout.add(cacheObject);
                        }
                        else
                        {
                            if (cacheObjectsForDeletion != null) cacheObjectsForDeletion.add(cacheObject);
                        }
                    }
                    else
                    {
                        // Objects that were never stored only need to be released from the cache,
                        // which execute does before any database change.
                        if (cacheObjectsForIgnoring == null) cacheObjectsForIgnoring = new ArrayList();
                        cacheObjectsForIgnoring.add(cacheObject);
                    }
                }
                else if (!cacheObject.isPersisted())
                {
                    if (cacheObjectsForCreating != null) cacheObjectsForCreating.add(cacheObject);
                }
                else if (cacheObject.isModified())
                {
                    if (cacheObjectsForUpdating != null) cacheObjectsForUpdating.add(cacheObject);
                }
            }
        }

        /** Specifies the class order for the creation of new objects. */
        private static final Class[] classOrder =
        {
            EPMDocument.class,
            EPMSepFamilyTableMaster.class,
            EPMSepFamilyTable.class,
            EPMMemberLink.class,
            EPMReferenceLink.class,
            EPMStructAnnotationAddMatchingData.class,
            EPMStructAnnotationReplaceData.class,
            EPMStructureAnnotation.class,
            EPMVariantLink.class,
            EPMContainedIn.class,
            EPMParameterDefinition.class,
            EPMFeatureDefinition.class,
            EPMFamilyTableAttribute.class,
            EPMFamilyTableParameter.class,
            EPMFamilyTableFeature.class,
            EPMFamilyTableMember.class,
            EPMFamilyTableReference.class,
            EPMFamilyTableCell.class,
            EPMFamilyTableCellDependency.class,
            EPMParameterMap.class,
            EPMParameterValue.class,
            EPMFeatureValue.class,
            EPMDerivedRepRule.class,
            AlternateRepresentation.class,
            AlternateRepContainerLink.class,
            EPMDefinitionRule.class,
            EPMResultRule.class,
            ModelItem.class,
            ModelItemLink.class,
            ChoiceMappableChoiceLink.class,
            EPMParameterUnitInfo.class,
            ModelItemPartLink.class
        };

        /**
         * Order matters: the deletion, creation and update steps fill modelItemsToMakeWorkable
         * through needsToBeWorkable, and the model item link step reads that map, so it has to run
         * last.
         */
        public void prepare() throws WTException
        {
            try
            {
                prepareDeletion();
                prepareCreating();
                prepareUpdating();
                completeUpdatePreparationForModelItemLinks();
            }
            catch (WTException e)
            {
                e.printStackTrace();
                throw e;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new EPMException(e);
            }          
        }

        /**
         * Undo checkout objects and deletion objects are prepared separately. Each cache object's
         * prepareDeleting runs before its persistable is collected.
         */
        protected void prepareDeletion() throws WTException
        {
            if (cacheObjectsForUndocheckout != null && cacheObjectsForUndocheckout.size() > 0)
            {
                objectsForUndocheckout = new WTHashSet(cacheObjectsForUndocheckout.size());
                for (Iterator iter = cacheObjectsForUndocheckout.iterator(); iter.hasNext();)
                {
                    CacheObject cacheObject = (CacheObject) iter.next();
                    cacheObject.prepareDeleting();
                    objectsForUndocheckout.add(cacheObject.getPersistableObject());
                }
            }

            if (cacheObjectsForDeletion != null && cacheObjectsForDeletion.size() > 0)
            {
                objectsForDeletion = new WTHashSet(cacheObjectsForDeletion.size());          
                modelItemsForDeletion = new WTValuedHashMap();
                for (Iterator iter = cacheObjectsForDeletion.iterator(); iter.hasNext();)
                {
                    CacheObject cacheObject = (CacheObject) iter.next();
                    cacheObject.prepareDeleting();

                    // Model items are not deleted directly; they go to removeModelItems together
                    // with their owning document.
                    if (cacheObject instanceof CacheModelItem)
                    {
                      // ModelItems are removed together with their container.
                      CacheModelItem cacheModelItem = (CacheModelItem) cacheObject;
                      modelItemsForDeletion.put(cacheModelItem.getModelItem(), cacheModelItem.getOwnerDocument());
                    }
                    else if (cacheObject instanceof CacheModelItemLink || cacheObject instanceof CacheModelItemPartLink)
                    {
                        // Model item links and part links whose parent is about to be made
                        // workable are not deleted here. needsToBeWorkable also records that
                        // parent as a side effect.
                        if(!needsToBeWorkable(cacheObject))
                        {
                            objectsForDeletion.add(cacheObject.getPersistableObject());
                        }
                    }
                    else
                    {
                        objectsForDeletion.add(cacheObject.getPersistableObject());
                    }
                }
            }
        }

        /**
         * Each object's prepareCreating runs before its persistable is grouped by exact class for
         * ordered storing.
         */
        protected void prepareCreating() throws WTException
        {
            if (cacheObjectsForCreating != null && cacheObjectsForCreating.size() > 0)
            {
                objectsForCreating = new HashMap();
                objectsForCreatingList = new WTArrayList(cacheObjectsForCreating.size());
                for (Iterator iter = cacheObjectsForCreating.iterator(); iter.hasNext();)
                {
                    CacheObject cacheObject = (CacheObject) iter.next();
                    cacheObject.prepareCreating();
                    Persistable obj = cacheObject.getPersistableObject();
                    // Links under a non-workable persisted parent are stored by
                    // makeWorkableAndStore together with the parent instead, so the regular
                    // creation skips them.
                    if ((cacheObject instanceof CacheModelItemLink || cacheObject instanceof CacheModelItemPartLink) &&
                        needsToBeWorkable(cacheObject))
                    {
                        // do not add to regular flow of creation
                    } else
                    {
                        objectsForCreatingList.add(obj);
                        Class clazz = obj.getClass();
                        WTCollection col = (WTCollection) objectsForCreating.get(clazz);
                        if (col == null) objectsForCreating.put(clazz, col = new WTArrayList());
                        col.add(obj);
                    }
                }
            }
        }

        /**
         * Objects whose model item must be made workable are not modified directly;
         * makeWorkableAndStore stores them with their model item.
         */
        protected void prepareUpdating() throws WTException
        {
            if (cacheObjectsForUpdating != null && cacheObjectsForUpdating.size() > 0)
            {
                objectsForUpdating = new WTArrayList(cacheObjectsForUpdating.size());
                for (Iterator iter = cacheObjectsForUpdating.iterator(); iter.hasNext();)
                {
                    CacheObject cacheObject = (CacheObject) iter.next();
                    cacheObject.prepareUpdating();

                    // Objects that have to be made workable are stored when their ModelItems are made workable.
                    if(!needsToBeWorkable(cacheObject))
                    {
                        objectsForUpdating.add(cacheObject.getPersistableObject());

                        // A document whose master attributes changed also adds its master to the
                        // update, so both are modified in the same call.
                        if(cacheObject.isModifiedMaster() && cacheObject instanceof CacheDocument)
                        {
                            CacheDocument cDoc = (CacheDocument) cacheObject;
                            objectsForUpdating.add(cDoc.getDocument().getMaster());
                        }
                    }
                }
            }
        }

        /**
         * Has a side effect: it records the model item to make workable (the object itself, or the
         * parent of a link) whenever the result is true. It returns true only when that model item
         * is already persisted and not workable.
         */
        private boolean needsToBeWorkable(final CacheObject cacheObject)
        {
            boolean retVal = false;

            if(cacheObject instanceof CacheModelItem)
            {
                CacheModelItem cacheModelItem = (CacheModelItem) cacheObject;
                // Only add to the collection of modelItemsToMakeWorkable if
                // the object is persisted and it is not created in this flush or to be deleted.
                if(!cacheModelItem.isCreated() && !cacheModelItem.isDeleted() && !cacheModelItem.getModelItem().isWorkable())
                {
                    modelItemsToMakeWorkable.put(cacheModelItem.getModelItem(), cacheModelItem.getOwnerDocument());
                    retVal = true;
                }
            }
            else if(cacheObject instanceof CacheModelItemLink)
            {
                CacheModelItemLink cacheModelItemLink = (CacheModelItemLink) cacheObject;

                // A link counts as needing a workable parent even when that parent is deleted;
                // only the recording of the parent is skipped in that case.
                CacheModelItem cacheModelItemParent = cacheModelItemLink.getCacheParent();

                if(!cacheModelItemParent.isCreated() && !cacheModelItemParent.getModelItem().isWorkable())
                {
                    if(!cacheModelItemParent.isDeleted() && !modelItemsToMakeWorkable.containsKey(cacheModelItemParent.getModelItem()))
                        modelItemsToMakeWorkable.put(cacheModelItemParent.getModelItem(), cacheModelItemParent.getOwnerDocument());
                    retVal = true;
                }
            }
            else if(cacheObject instanceof CacheModelItemPartLink)
            {
                CacheModelItemPartLink cacheModelItemPartLink = (CacheModelItemPartLink) cacheObject;

                CacheModelItem cacheModelItemParent = cacheModelItemPartLink.getCachedModelItem();

                if(!cacheModelItemParent.isCreated() && !cacheModelItemParent.getModelItem().isWorkable())
                {
                    if(!cacheModelItemParent.isDeleted() && !modelItemsToMakeWorkable.containsKey(cacheModelItemParent.getModelItem()))
                        modelItemsToMakeWorkable.put(cacheModelItemParent.getModelItem(), cacheModelItemParent.getOwnerDocument());
                    retVal = true;
                }
            }
            return retVal;
        }

        /**
         * For each model item to make workable, collects its outgoing model item links and part
         * links that are not marked for deletion, so makeWorkableAndStore carries them over to the
         * new version.
         */
        private void completeUpdatePreparationForModelItemLinks() throws WTException
        {
          // Collects the links and part links of the ModelItems to be made workable that are not marked for deletion.
          Iterator modelItemEntryIt = modelItemsToMakeWorkable.entrySet().iterator();
          while(modelItemEntryIt.hasNext())
          {
            WTValuedMap.WTValuedEntry modelItemEntry = (WTValuedMap.WTValuedEntry) modelItemEntryIt.next();
            ModelItem modelItem = (ModelItem) modelItemEntry.getKeyAsPersistable();

            // Every model item in the map came from a cached wrapper, so the lookup finds it; the
            // result is used without a null check.
            CacheModelItem cacheModelItem = (CacheModelItem)cache.getCacheObjectByPersistable(modelItem);
            // There are ModelItemLinks associated to the ModelItem (outgoing).
            Map modelItemLinks = cacheModelItem.getModelItemLinks(); // modelItemLinkId to CacheModelItemLink
            if(modelItemLinks != null)
            {
              Iterator modelItemLinksIt = modelItemLinks.values().iterator();
              while (modelItemLinksIt.hasNext())
              {
                CacheModelItemLink cacheModelItemLink = (CacheModelItemLink) modelItemLinksIt.next();
                if (!cacheModelItemLink.isMarkedForDeletion())
                {
                  modelItemLinksToMakeWorkable.add(cacheModelItemLink.getModelItemLink());
                }
              }
            }
            // The part link map is expected to be non-null, because values() is called on it
            // before any check.
            Collection partLinks = cacheModelItem.getModelItemPartLinks().values();
            if(partLinks != null && !partLinks.isEmpty())
            {
              Iterator partLinkIt = partLinks.iterator();
              while (partLinkIt.hasNext())
              {
                CacheModelItemPartLink cacheModelItemPartLink = (CacheModelItemPartLink) partLinkIt.next();
                if (!cacheModelItemPartLink.isMarkedForDeletion())
                {
                  modelItemPartLinksToMakeWorkable.add((ModelItemPartLink)cacheModelItemPartLink.getPersistableObject());
                }
              }
            }
          }
        }

        /**
         * The ignored objects are released before any database work. Then deletion, creation and
         * update run in that order, so deleted objects no longer exist when new ones with the same
         * identity are stored.
         */
        public void execute() throws WTException
        {
            try
            {
              if(logger.isDebugEnabled())
              {
                  dumpObjects("IGNORE:", cacheObjectsForIgnoring);
                  dumpObjects("UNDOCH:", getCacheObjectsForUndocheckout());
                  dumpObjects("DELETE:", getCacheObjectsForDeletion());
                  dumpObjects("CREATE:", getCacheObjectsForCreating());
                  dumpObjects("UPDATE:", getCacheObjectsForUpdating());
              }

              Cache.releaseObjects(cacheObjectsForIgnoring);

              executeDeletion();
              executeCreating();
              executeUpdating();
            }
            catch (WTException e)
            {
                e.printStackTrace();
                throw e;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new EPMException(e);
            }
        }

        /**
         * Objects already deleted in the database are removed from the set, and the rest are
         * grouped by exact class. Baseline members are removed from the workspace first, then the
         * classes are deleted in reverse creation order.
         */
        protected void executeDeletion() throws WTException
        {
            // Delete EPMObjects for deletion
            if (objectsForDeletion != null && objectsForDeletion.size() > 0)
            {
                Map map = new HashMap();
                for (Iterator iter = objectsForDeletion.persistableIterator(); iter.hasNext();)
                {
                    Persistable obj = (Persistable) iter.next();

                    // Objects that are already deleted are removed from the set.
                    if (PersistenceHelper.isDeleted(obj))
                    {
                        // Removing through the iterator also removes the object from
                        // objectsForDeletion itself, so the baseline subcollection below excludes
                        // it.
                        iter.remove();
                        continue;
                    }

                    Class clazz = obj.getClass();
                    WTCollection col = (WTCollection) map.get(clazz);
                    if (col == null) map.put(clazz, col = new WTHashSet());
                    col.add(obj);
                }
                
                WTCollection baselineables = objectsForDeletion.subCollection(Baselineable.class);
                if(!baselineables.isEmpty())
                    EPMWorkspaceHelper.manager.removeFromWorkspace(cache.workspace,baselineables);
                
                // For documents being deleted that are new in the workspace, their build rules and
                // describe links are deleted first, and a warning message "280" listing the
                // affected documents is added.
                WTHashSet newdocs = new WTHashSet();
                for (Iterator it = getCacheObjectsForDeletion().iterator(); it.hasNext();) {
                  CacheObject cacheObject = (CacheObject)it.next();
                  if( (cacheObject instanceof CacheDocument) && ((CacheDocument)cacheObject).isNewInWorkspace() )
                    newdocs.add(cacheObject.getPersistableObject());
                }
                if (newdocs.size() > 0) {                  
                  WTHashSet links = getLinks(newdocs);
                  if (links.size() != 0) {
                    ArrayList displayIdenties = new ArrayList();
                    WTSet docs = new WTHashSet();
                    for (Iterator it = links.persistableIterator(); it.hasNext();) {
                      Persistable l = (Persistable)it.next();
                      EPMDocument doc = null;
                      if ( l instanceof EPMBuildRule ) {
                        // Get Build Source
                        doc = (EPMDocument) ((EPMBuildRule)l).getBuildSource();
                      } else if ( l instanceof EPMDescribeLink ) {
                          doc = ((EPMDescribeLink)l).getDescribedBy();
                      }
                      if ( doc != null ) {
                        docs.add(doc);
                        displayIdenties.add(IdentityFactory.getDisplayIdentity(doc));
                      }
                    }
                      
                    PersistenceHelper.manager.delete(links);
                     
                    Object[] args = { new LocalizableMessageCollection(displayIdenties) };
                    MessageServerHelper.addWarningMessage(new WTMessage(RESOURCE, "280", args), docs);
                  }
                }

                // Goes through classOrder backwards, so dependent objects are deleted before what
                // they point to. For example, EPMMemberLink is deleted before EPMDocument.
                for (int i = classOrder.length - 1; i >= 0; i--)
                {
                    Class clazz = classOrder[i];
                    WTSet sub = (WTSet) map.remove(clazz);
                    if (sub != null) PersistenceHelper.manager.delete(sub);
                }

                // A class left in the map was not in classOrder and throws. By then every listed
                // class has already been deleted.
                if (map.size() > 0)
                {
                    throw new WTException("Unexpected classes: " + map.keySet());
                }
            }

            // Model items are removed after the regular deletions and before undo checkout,
            // together with the documents that own them.
            if(modelItemsForDeletion != null && modelItemsForDeletion.size() > 0)
              ModelItemHelper.manager.removeModelItems(modelItemsForDeletion);

            // Undocheckout EPMObjects for deletion
            if (objectsForUndocheckout != null && objectsForUndocheckout.size() > 0)
            {
                EPMWorkspaceHelper.manager.undoCheckout(cache.getWorkspace(), objectsForUndocheckout);
            }

            // Released only after all deletions and undo checkouts, so any failure above leaves
            // these objects in the cache.
            Cache.releaseObjects(getCacheObjectsForDeletion());
            Cache.releaseObjects(getCacheObjectsForUndocheckout());
        }

        /**
         * Stores each class group in classOrder, so referenced objects exist before the objects
         * that point to them. For example, documents are stored before the member links that use
         * them.
         */
        protected void executeCreating() throws WTException
        {
            // Create EPMObjects for creating.
            if (objectsForCreating != null && objectsForCreating.size() > 0)
            {
                for (int i = 0; i < classOrder.length; i++)
                {
                    Class clazz = classOrder[i];
                    WTCollection col = (WTCollection) objectsForCreating.remove(clazz);
                    if (col != null)
                    {
                        // Reassign build source and target of the derived representation rules before storing them.
                        if(clazz.equals(EPMDerivedRepRule.class))
                        {
                            for (Iterator iter = col.persistableIterator(); iter.hasNext();)
                            {
                                Object o = iter.next();
                                // The group is keyed by exact class, so elements are
                                // EPMDerivedRepRule; the check still skips anything else.
                                if(!(o instanceof EPMDerivedRepRule)){continue;}
                                EPMDerivedRepRule drRule = (EPMDerivedRepRule)o;
                                try{
                                    drRule.setBuildSource(drRule.getBuildSource());
                                    drRule.setBuildTarget(drRule.getBuildTarget());
                                }
                                catch(WTPropertyVetoException e){throw new WTException(e);}
                            }//end for
                        }
                        // Result and definition rules are saved again right after being stored, in
                        // addition to the store call made for every class.
                        PersistenceHelper.manager.store(col);

                        if (clazz.equals(EPMResultRule.class) || clazz.equals(EPMDefinitionRule.class)) {
                          PersistenceHelper.manager.save(col);
                        }

                        // Read anew for each class group. The number mapping below only acts on
                        // the EPMDocument group and only when the preference is true.
                        Boolean allowUploadWithNumberingConflict = (Boolean) PreferenceHelper.service.getValue(ALLOW_UPLOAD_NUM_CONFLICT, "WINDCHILL");
                        if(allowUploadWithNumberingConflict != null && allowUploadWithNumberingConflict.booleanValue())
                        {
                            if(clazz.equals(EPMDocument.class))
                            {
                                // decide if you need to set any initial checkin data records
                                WTKeyedMap doc2OldNumber = new WTKeyedHashMap();
                                for (Iterator iter = col.persistableIterator(); iter.hasNext();)
                                {
                                    EPMDocument doc = (EPMDocument) iter.next();
                                    String incomingDocNumber = doc.getNumber();

                                    if(logger.isDebugEnabled())
                                    {
                                        logger.debug("newNumber2OldNumber MAP : " + newNumber2OldNumber);
                                        logger.debug("incoming docNumber : " + incomingDocNumber);
                                    }

                                    // Temporary numbers are stored upper-cased as keys by
                                    // querryAndCacheSameNumberInformation. For example, an entry
                                    // "ABC123" to "P-100" maps a new document numbered "ABC123"
                                    // back to "P-100", and the entry is removed so it is used only
                                    // once.
                                    if(!newNumber2OldNumber.isEmpty() && newNumber2OldNumber.containsKey(incomingDocNumber))
                                    {
                                        String oldNumber = (String)newNumber2OldNumber.remove(incomingDocNumber);
                                        if(logger.isDebugEnabled())
                                        {
                                            logger.debug("putting oldnumber in doc2OldNumber");
                                            logger.debug("doc :" + doc + " | oldNumber :" + oldNumber);
                                        }
                                        doc2OldNumber.put(doc, oldNumber);
                                    }
                                }//end for loop
                                if(logger.isDebugEnabled())
                                {
                                    logger.debug("doc2OldNumber :" + doc2OldNumber);
                                }
                                // Both steps need the stored documents, so they run after store:
                                // the original numbers are written to the initial check-in data,
                                // and the conflicts are recorded against the new documents.
                                if (!doc2OldNumber.isEmpty())
                                {
                                    // Set initial data...
                                    setInitialCheckinData(doc2OldNumber);
                                    // Persist numbering conflict as an edit time conflict.
                                    storeNumberingConflictInformation(doc2OldNumber.wtKeySet());
                                }
                            }
                        } // Endof if allowUploadWithNumberingConflict is true only.
                    } // end if collection not null.
                } // end for classOrder.

                // Any class group not in classOrder is left in the map and throws after all listed
                // classes have been stored.
                if (objectsForCreating.size() > 0)
                    throw new WTException("Unexpected classes: " + objectsForCreating.keySet());
            }

            // Mark CacheObjects for creating as unmodified and created.
            if (cacheObjectsForCreating != null && cacheObjectsForCreating.size() > 0)
                for (Iterator iter = cacheObjectsForCreating.iterator(); iter.hasNext();)
                {
                    CacheObject cacheObject = (CacheObject) iter.next();

                    // Clears the modified and created marks so a later flush does not store these
                    // objects again. The saved-created mark keeps the information for
                    // getCreatedDocuments.
                    cacheObject.setMarkedAsModified(false);
                    cacheObject.setMarkedAsCreated(false);
                    // The document has been persisted in the workspace context.
                    if(cacheObject instanceof CacheDocument)
                      ((CacheDocument)cacheObject).setNewInWorkspace(true);
                    cacheObject.setSavedMarkedAsCreated(true);
                }
        }

        protected void executeUpdating() throws WTException
        {
            // Update EPMObjects.
            if( (objectsForUpdating != null && objectsForUpdating.size() > 0) || (modelItemsToMakeWorkable != null && modelItemsToMakeWorkable.size() > 0) )
            {
                // Make ModelItems workable and store them (and their children) in order to get proper versions/OIDs.
                if(modelItemsToMakeWorkable != null && modelItemsToMakeWorkable.size() > 0)
                    fixModelItemRootForUpdate(ModelItemHelper.manager.makeWorkableAndStore(modelItemsToMakeWorkable, modelItemLinksToMakeWorkable, modelItemPartLinksToMakeWorkable));
                // Runs after makeWorkableAndStore, because fixModelItemRootForUpdate may have
                // added containers to objectsForUpdating whose root item changed.
                if(objectsForUpdating != null && objectsForUpdating.size() > 0)
                    PersistenceHelper.manager.modify(objectsForUpdating);

                // Mark CacheObjects for updating as unmodified.
                if (cacheObjectsForUpdating != null)
                for (Iterator iter = cacheObjectsForUpdating.iterator(); iter.hasNext();)
                {
                    // Clears the modified mark but sets the saved-modified mark, which
                    // getModifiedDocuments reports later.
                    CacheObject cacheObject = (CacheObject) iter.next();
                    cacheObject.setMarkedAsModified(false);
                    cacheObject.setSavedMarkedAsModified(true);
                }
            }

            // Fix ModelItem roots for newly created ModelItems (have to be done here because we need OIDs for all ModelItems and ModelItemLinks).
            fixNewlyCreatedModelItemRoots();
        }

        /**
         * The method updates an initial check in table with numbering conflicts
         * @param doc2OldNumber - the document to Old number mapping
         * @throws WTException
         */

        private static void setInitialCheckinData(WTKeyedMap doc2OldNumber) throws WTException
        {
            // Returns early for an empty map, so no query is made.
            if(doc2OldNumber.size() == 0)
            {
                return;
            }
            try
            {
                // Looks up each check-in record's original number by the key of its new object
                // reference and writes all records back in one modify call.
                WTSet checkInObjects = getInitialCheckinData(doc2OldNumber.wtKeySet());
                WTCollection epmInitialCheckinDataToBeUpdated = new WTArrayList();
                for(Iterator iter = checkInObjects.persistableIterator(); iter.hasNext();)
                {
                    EPMInitialCheckinData epmInitialCheckinData = (EPMInitialCheckinData)iter.next();
                    String orignalNumber = (String)doc2OldNumber.get(epmInitialCheckinData.getNewObjectReference().getKey());
                    epmInitialCheckinData.setOriginalNumber(orignalNumber);
                    epmInitialCheckinDataToBeUpdated.add(epmInitialCheckinData);
                }//endfor
                PersistenceHelper.manager.modify(epmInitialCheckinDataToBeUpdated);
            }
            catch(WTPropertyVetoException e)
            {
                throw new WTException(e);
            }
        }

        /**
         *  gets the initial check in data for the given documents.
         *
         *@param docs  the Documents
         *@return Set  a Set of associated EPMInitialCheckinData object.
         */
        protected static WTSet getInitialCheckinData(WTCollection docs) throws WTException
        {
            // Returns an empty set for no documents. Otherwise finds the check-in data records
            // whose new object id is one of the document ids.
            if (docs.size() == 0)
            {
                return new WTHashSet();
            }

            QuerySpec qs = new QuerySpec(EPMInitialCheckinData.class);
            qs.appendWhere(EPMQueryHelper.buildExpression(EPMInitialCheckinData.class, "newObjectReference.key.id", docs.toIdArray()), new int[] { 0 });
            WTHashSet set = new WTHashSet();
            PersistenceHelper.manager.find(qs, set);
            return set;
        }

        /**
         * The method stores the conflict records for duplicate numbers.
         *
         */
         private static void storeNumberingConflictInformation(WTCollection docs) throws WTException
        {
            // Builds one duplicate-number error per document with message "376" and the document's
            // CAD name, and stores them all at once, so a single failure affects the whole group.
            if ( docs != null )
            {
                if( docs.size() == 0)
                    return;

                Collection toCache = new ArrayList();
                EPMDocument doc = null;
                WTMessage wmsg = null;
                MessageElement eme = null;
                Collection coll = null;
                Iterator iter = null;
                Map attributeToIdentifiers = new HashMap();

                try
                {
                    String attrName = "number";
                    for(iter = docs.persistableIterator(); iter.hasNext();)
                    {
                        doc = (EPMDocument)iter.next();
                        Object args[] = { doc.getCADName()};
                        wmsg = new WTMessage(EPMRESOURCE, "376", args);
                        eme = new EPMErrorElement(EPMErrorType.toEPMErrorType("DUPLICATE_NUMBER_ERROR"),doc, wmsg);
                        // A fresh set is made per document, because each error element takes its
                        // own property collection.
                        coll = new HashSet(); // called for every doc
                        // The identifier of the number attribute is computed for the first
                        // document only and reused for all others, because attributeToIdentifiers
                        // is keyed by the attribute name alone.
                        String id = (String) attributeToIdentifiers.get(attrName);
                        if(logger.isDebugEnabled())
                        {
                            logger.debug("problematicProperty fetched from map - " + id);
                        }
                        if(id == null || id.isEmpty())
                        {
                            id = EPMConflictStoreHelper.getAttributeIdentifier(doc, attrName);
                            if(logger.isDebugEnabled())
                            {
                                logger.debug("ProblematicProperty :" + id + " is not present in prepopulated MAP ... so putting problematicProperty " + id + " into map");
                            }
                            attributeToIdentifiers.put(attrName,id);
                        }
                        if(logger.isDebugEnabled())
                        {
                            logger.debug("Problematic Property String for duplictae number " + id);
                        }
                        coll.add(id);
                        eme.setObjectPropertiesCollection(coll);
                        toCache.add(eme);
                    }
                    //Iterate over toCache collection and store all as conflicts.
                    if(!toCache.isEmpty())
                    EPMConflictStoreHelper.storeOrThrowConflicts(toCache);
                }
                catch(WTPropertyVetoException | WTException wte)
                {
                    throw new WTException(wte);
                }
            }
        }

        /**
         * Sets the stored ModelItems as roots of the containers whose root is one of the ModelItems
         * made workable, and adds the containers to the objects for updating.
         *
         * @throws WTException
         */
        private void fixModelItemRootForUpdate(final WTValuedMap storedModelItems)throws WTException
        {
          // For each model item made workable, if it was its container's root, the stored new
          // version becomes the root and the container is added to the update.
          Iterator modelItemsIt = modelItemsToMakeWorkable.entrySet().iterator();
          while(modelItemsIt.hasNext())
          {
              WTValuedMap.WTValuedEntry modelItemEntry = (WTValuedMap.WTValuedEntry) modelItemsIt.next();
              ModelItem modelItem = (ModelItem) modelItemEntry.getKeyAsPersistable();
              ModelItemContainer container = (ModelItemContainer) modelItemEntry.getValueAsPersistable();
              ObjectReference rootModelRef = container.getRootItemReference();

              // A container without a root reference is treated as an error, so every container in
              // the map must have a root set.
              if(rootModelRef == null)
                  throw new WTException("rootModelRef is null for " + EPMLogHelper.toString(container));

              ObjectIdentifier containerRootItemOid = (ObjectIdentifier) rootModelRef.getKey();
              ObjectIdentifier checkOid = modelItem.getPersistInfo().getObjectIdentifier();
              if(checkOid.equals(containerRootItemOid))
              {
                  // storedModelItems maps each original model item to the version returned by
                  // makeWorkableAndStore.
                  ModelItem pModelItem = (ModelItem)storedModelItems.getPersistable(modelItem);
                  try
                  {
                      container.setRootItem(pModelItem);
                  }
                  catch (WTPropertyVetoException e)
                  {
                      throw new WTException("Could not update Model Item root for container " + container.toString());
                  }
                  if(objectsForUpdating == null)
                      objectsForUpdating = new WTArrayList();

                  objectsForUpdating.add(container);
              }
          }
        }

        /**
         * Sets the newly created root ModelItems as roots of their containers and updates the containers.
         */
        private void fixNewlyCreatedModelItemRoots() throws WTException
        {
          // Sets each new root model item recorded by addNewRootModelItem on its container. The
          // containers are modified together, and the records are cleared afterwards.
          WTCollection updateColl = null;

          // Entries come from Cache.addNewRootModelItem; the map is emptied once the containers are updated.
          Iterator modelItemsIt = cache.newRootModelItemsToContainer.entrySet().iterator();
          while(modelItemsIt.hasNext())
          {
              Map.Entry<ModelItem, ModelItemContainer> entry = (Map.Entry<ModelItem, ModelItemContainer>) modelItemsIt.next();

              ModelItem modelItem = (ModelItem) entry.getKey();
              ModelItemContainer container = (ModelItemContainer) entry.getValue();
              ObjectReference rootModelRef = container.getRootItemReference();

              ObjectIdentifier containerRootItemOid = null;
              if (rootModelRef != null)
              {
                  containerRootItemOid = (ObjectIdentifier) container.getRootItemReference().getKey();
              }

              ObjectIdentifier checkOid = modelItem.getPersistInfo().getObjectIdentifier();

              // Cases: no root on the container sets this item; a different root throws; the same
              // item already set as root also throws. Only the first case leads to an update.
              if(containerRootItemOid != null && !checkOid.equals(containerRootItemOid))
                  throw new WTException("Internal error: Trying to set a new root model item to a Model Item Container that already has one");

              if (containerRootItemOid == null)
              {
                  try
                  {
                      container.setRootItem(modelItem);
                  }
                  catch (WTPropertyVetoException e)
                  {
                      throw new WTException("Could not update Model Item root for container " + container.toString());
                  }
                  if(updateColl == null)
                      updateColl = new WTHashSet();

                  updateColl.add(container);
              }
              else
              {
                  throw new WTException("Internal error: New root model item is already set as Model Item Container root.");
              }
          }

          if(updateColl != null && updateColl.size() > 0)
              PersistenceHelper.manager.modify(updateColl);
          // Cleared even when nothing was updated, so a later flush does not process the same
          // roots again.
          cache.newRootModelItemsToContainer.clear();
        }

        /**
         * Deletes the objects one by one, unlike the batch deletes in executeDeletion, and returns
         * what each call returns, in input order.
         */
        public static Collection delete(Collection array) throws WTException
        {
            Collection ret = new ArrayList();
            if (array != null && array.size() > 0)
                for (Iterator iter = EPMHelper.persistableIterator(array); iter.hasNext();)
                {
                    Persistable obj = (Persistable) iter.next();
                    ret.add(PersistenceHelper.manager.delete(obj));
                }
            return ret;
        }

        /**
         * Per-object modify; the returned collection holds each call's result in input order.
         */
        public static Collection modify(Collection array) throws WTException
        {
            Collection ret = new ArrayList();
            if (array != null && array.size() > 0)
                for (Iterator iter = EPMHelper.persistableIterator(array); iter.hasNext();)
                {
                    Persistable obj = (Persistable) iter.next();
                    ret.add(PersistenceHelper.manager.modify(obj));
                }
            return ret;
        }

        /**
         * Per-object store with the same result order as delete and modify.
         */
        public static Collection store(Collection array) throws WTException
        {
            Collection ret = new ArrayList();
            if (array != null && array.size() > 0)
                for (Iterator iter = EPMHelper.persistableIterator(array); iter.hasNext();)
                {
                    Persistable obj = (Persistable) iter.next();
                    ret.add(PersistenceHelper.manager.store(obj));
                }
            return ret;
        }
    }

    /** Convenience method for Flusher.prepare() followed by Flusher.execute() to flush all CacheObjects. */
    public Flusher flush() throws WTException
    {
        // A null class selects every cached object, with all three operations enabled.
        return flush((Class) null);
    }

    /** Convenience method for Flusher.prepare() followed by Flusher.execute() for the specified CacheObjects. */
    public Flusher flush(Class clazz) throws WTException
    {
        return flush(clazz, true, true, true);
    }

    /** Convenience method for Flusher.prepare() followed by Flusher.execute() for flushing the specified operations. */
    public Flusher flush(boolean delete, boolean create, boolean update) throws WTException
    {
        return flush((Class) null, delete, create, update);
    }

    /** Convenience method for Flusher.prepare() followed by Flusher.execute() for flushing the specified operations and CacheObjects. */
    public Flusher flush(Class clazz, boolean delete, boolean create, boolean update) throws WTException
    {
        // Prepare and execute run on the same Flusher, which is returned so the caller can inspect
        // the prepared collections afterwards.
        Flusher flusher = new Flusher(this, delete, create, update);
        flusher.addCacheObjects(getCacheObjects(clazz));

        flusher.prepare();
        flusher.execute();

        return flusher;
    }

    /** Refreshes all CacheObjects that are not persisted. */
    public void refreshCreatedObjects() throws WTException
    {
        // Iterates the live index, so refresh must not add or remove cache objects while this loop
        // runs.
        Collection cacheObjects = objectsByCacheId.values();
        for (Iterator iter = cacheObjects.iterator(); iter.hasNext();)
        {
            CacheObject cacheObject = (CacheObject) iter.next();
            if (!cacheObject.isPersisted())
            {
                cacheObject.refresh();
            }
        }
    }

    /** Convenience method for dump(java.io.PrintStream) with 'System.out'. */
    public void dump() throws WTException
    {
        dump(System.out, null);
    }

    /** Convenience method for dump(java.io.PrintStream, String) with 'System.out'. */
    public void dump(String section) throws WTException
    {
        dump(System.out, section);
    }

    /** Convenience method for dump(java.io.PrintStream, String). */
    public void dump(PrintStream out) throws WTException
    {
        dump(out, null);
    }

    /** Dumps cache content for debugging on the specified PrintStream. */
    public void dump(PrintStream out, String section) throws WTException
    {
        // Prints an optional section title, then the documents and the family tables, each dumped
        // by its own wrapper at the given indent.
        if (section != null)
        {
            out.println(section);
        }

        String indent = "  ";

        out.println("documents {");
        for (Iterator iter = getCacheDocuments().iterator(); iter.hasNext();)
        {
            CacheDocument cacheDocument = (CacheDocument) iter.next();
            cacheDocument.dump(out, indent);
        }
        out.println("}");

        out.println("familyTables {");
        for (Iterator iter = getCacheFamilyTables().iterator(); iter.hasNext();)
        {           
            CacheFamilyTable cacheFamilyTable = (CacheFamilyTable) iter.next();
            cacheFamilyTable.dump(out, indent);
        }
        out.println("}");
    }

    /** Retrieves all EPMDocuments that have a NEW state. */
    public Collection getNewDocuments() throws WTException
    {
        // Returns the persistables of the CacheDocuments whose isNew is true, in cache iteration
        // order.
        Collection docs = new ArrayList();
        for (Iterator iter = getNewCacheDocuments().iterator(); iter.hasNext();)
        {
            CacheDocument cacheDocument = (CacheDocument) iter.next();
            docs.add(cacheDocument.getDocument());
        }
        return docs;
    }

    /** Retrieves all CacheDocuments that have a NEW state. */
    public Collection getNewCacheDocuments() throws WTException
    {
        Collection docs = new ArrayList();
        for (Iterator iter = getCacheDocuments().iterator(); iter.hasNext();)
        {
            CacheDocument cacheDocument = (CacheDocument) iter.next();
            if (cacheDocument.isNew())
            {
                docs.add(cacheDocument);
            }
        }
        return docs;
    }

    /** Convenience base implementation to iterate all cache objects of a specified collection. */
    public static abstract class CacheIterator
    {
        /**
         * Processes the given collection in its own iteration order, one process call per element;
         * a failing call stops the loop.
         */
        private Collection cacheObjects;

        public CacheIterator(Collection cacheObjects)
        {
            this.cacheObjects = cacheObjects;
        }

        public void execute() throws WTException
        {
            for (Iterator iter = cacheObjects.iterator(); iter.hasNext();)
            {
                CacheObject cacheObject = (CacheObject) iter.next();
                process(cacheObject);
            }
        }

        public abstract void process(CacheObject cacheObject) throws WTException;
    }

    /**
     * Generic wrapper class for a persistent reference (ObjectReference) that links
     * to a CacheObject. This concept of persistent references is required to reassign
     * a CacheObject to an external reference after flush() operation.
     */
    public static class CacheObjectReference
    {
        /**
         * Both fields are fixed at construction and checked for null there.
         */
        private ObjectReference reference = null;
        private CacheObject target = null;

        /**
         * Constructor to create object of type CacheObjectReference.
         * @param reference ObjectReference to be managed by this CacheObjectReference.
         * @param target Target CacheObject.
         * @throws WTException indicating reason for failure.
         */
        public CacheObjectReference(ObjectReference reference, CacheObject target)
        throws WTException
        {
            if (reference == null) throw new EPMException("CacheObjectReference: reference can not be null.");
            if (target == null) throw new EPMException("CacheObjectReference: target can not be null.");

            this.reference = reference;
            this.target = target;
        }

        /**
         * Creates object of type CacheObjectReference.
         * @param reference ObjectReference to be managed by this CacheObjectReference.
         * @param target Target CacheObject.
         * @throws WTException indicating reason for failure.
         * @return CacheObjectReference. Returns a newly created instance.
         */
        public static CacheObjectReference create(ObjectReference reference, CacheObject target) throws WTException
        {
            return new CacheObjectReference(reference, target);
        }

        /**
         * Getter to retrieve Target CacheObject.
         * @return CacheObject. Returns Target CacheObject.
         */
        public CacheObject getTarget()
        {
            return target;
        }

        /**
         * Performs setting of target''s Persistable to ObjectReference.
         * @throws WTException indicating reason for failure.
         */
        public void refresh() throws WTException
        {
            // The target must already be stored. refresh points the external reference at the
            // stored object so it survives the flush.
            Persistable objectToSync = target.getPersistableObject();
            if (! PersistenceHelper.isPersistent(objectToSync) )
            {
                throw new EPMException("CacheObjectReference.refresh(): target is not persistent.");
            }
            reference.setObject(objectToSync);
        }

        /**
         * Returns String representation of this object.
         * @return String representation of the target.
         */
        public String toString()
        {
            return target.toString();
        }
    }

    /**
     * Extends wt.epm.upload.CacheDocument with an additional number property.
     *
     * @see wt.epm.upload.CacheDocument
     */
    public static class CacheDocument extends wt.epm.upload.CacheDocument
    {
        /**
         * Extra value kept only in this wrapper and never written to the document. The setter and
         * getter are package-private.
         */
        private String number;

        public CacheDocument(CacheObjectOwner owner, EPMDocument doc) throws WTException
        {
            super(owner, doc);
        }

        void setNumber(String number)
        {
            this.number = number;
        }

        String getNumber()
        {
            return number;
        }
    }

    /**
     * Cache family table of this cache.
     *
     * @see wt.epm.upload.CacheFamilyTable
     */
    public static class CacheFamilyTable extends wt.epm.upload.CacheFamilyTable
    {
        /**
         * Adds no behavior; typing the table as Cache.CacheFamilyTable makes
         * getCacheObjects(CacheFamilyTable.class) and the casts in this class match.
         */
        public CacheFamilyTable(Cache cache, EPMFamilyTable ft) throws WTException
        {
            super(cache, ft);
        }
    }


 /**
     * Cache choice of this cache.
     *
     * @see wt.epm.upload.CacheChoice
     */
    public static class CacheChoice extends wt.epm.upload.CacheChoice
    {
        /**
         * Adds no behavior; the name is stored together with the choice.
         */
        public CacheChoice(CacheObjectOwner owner, Choice choice,String name) throws WTException
        {
            super(owner, choice,name);
        }
    }

  /**
   * Adds no behavior; used when caching part masters below.
   */
  public static class CacheWTPartMaster extends wt.epm.upload.CacheWTPartMaster
  {
    public CacheWTPartMaster (CacheObjectOwner owner, WTPartMaster master) throws WTException
    {
      super(owner, master);
    }
  }

  /**
   * Wraps and caches every master in the collection; masters already cached keep their existing
   * wrapper.
   */
  void cacheWTPartMaster(WTCollection masters) throws WTException
  {
    for (Iterator i = masters.persistableIterator(); i.hasNext(); )
    {
      WTPartMaster master = (WTPartMaster)i.next();
      cacheObject(new CacheWTPartMaster(this, master));
    }
  }

    /**
     * If receiver is null, a new list built from donor is returned, so donor must not be null
     * then. Otherwise donor is appended and the same receiver is returned.
     */
    private Collection addTo(Collection receiver, Collection donor)
    {
        if(receiver == null)
        {
            return new ArrayList(donor);
        }
        else if(donor != null)
        {
            receiver.addAll(donor);
        }
        return receiver;
    }

    /**
     * Returns the cached documents that were saved as modified.
     */
    public Collection getModifiedDocuments() throws WTException
    {
        // Reports documents flushed as modified, using the saved mark set by executeUpdating.
        return getCacheObjects( new Filter() {

            public boolean accept(CacheObject cacheObject) {
                if(cacheObject instanceof CacheDocument && cacheObject.isSavedMarkedAsModified())
                    return true;
                else
                    return false;
            }

        });
    }

    /**
     * Returns the cached documents that were saved as created.
     */
    public Collection getCreatedDocuments() throws WTException
    {
        // Reports documents flushed as created, using the saved mark set by executeCreating.
        return getCacheObjects( new Filter() {

            public boolean accept(CacheObject cacheObject) {
                if(cacheObject instanceof CacheDocument && cacheObject.isSavedMarkedAsCreated())
                    return true;
                else
                    return false;
            }

        });
    }

    /**
     * This method checks if any non-persistent cached documents have the same
     * number as those already existing in the system. Such documents get a temporary number
     * and the original number is kept in newNumber2OldNumber.
     */
    public void querryAndCacheSameNumberInformation() throws WTException
    {
        // Groups the unsaved documents by namespace, organization and number. It then queries
        // existing master keys, gives each clashing document a temporary number, and records the
        // original number in newNumber2OldNumber.
        Collection cacheDocuments = getCacheDocuments();
        
        Iterator iter = cacheDocuments.iterator();
        
        EPMDocument theEPMDoc;
        
        int numDocs = 0;
        
        Map uniquenessMap = new HashMap();
        
        while (iter.hasNext())
        {
            CacheDocument cDoc = (CacheDocument) iter.next();
            // Only documents not yet persisted can clash with existing numbers; persisted ones
            // already own theirs.
            if (!PersistenceHelper.isPersistent(cDoc.getDocument()))
            {
                theEPMDoc = cDoc.getDocument();
                
                if(theEPMDoc.getNumber() == null)
                {
                    if(logger.isDebugEnabled()) logger.debug("Document number has been set to null");
                    continue;
                }
                
                numDocs++;
                
                try
                {
                    // The container reference must be on the master before the semantic key is
                    // computed, since the key includes the namespace.
                    populateMaster(theEPMDoc);
                }
                catch (WTPropertyVetoException WTPVE)
                {
                    throw new WTException (WTPVE);
                }
                
                //Making the EPMDocumentMasterKey
                EPMDocumentMaster docMaster = (EPMDocumentMaster)theEPMDoc.getMaster();
                EPMDocumentMasterKey masterKey = (EPMDocumentMasterKey)IdentityHelper.getSemanticKey(docMaster);
                WTPrincipalReference orgRef = masterKey.getOrganizationReference();
                WTContainerRef contRef = masterKey.getNamespaceReference();
                
                // Zero stands for no namespace or no organization, and both levels use long keys
                // boxed as Long, which executeUniquenessQuery casts back.
                long namespaceOid = 0;
                if ((contRef != null) && (contRef.getKey() != null))
                {
                    namespaceOid = ((ObjectIdentifier)contRef.getKey()).getId();
                }
                
                Map organizationMap = (Map) uniquenessMap.get(namespaceOid);
                
                if (organizationMap == null)
                {
                    organizationMap = new HashMap();
                    uniquenessMap.put(namespaceOid, organizationMap);
                }
                
                long orgOid = 0;
                if ((orgRef != null) && (orgRef.getKey() != null))
                {
                    orgOid = ((ObjectIdentifier)orgRef.getKey()).getId();
                }
                
                Map docNumberMap = (Map) organizationMap.get(orgOid);
                
                if (docNumberMap == null)
                {
                    docNumberMap = new HashMap();
                    organizationMap.put(orgOid, docNumberMap);
                }
                
                // Grouped by the master's identity string, so documents sharing a number in the
                // same namespace and organization end up in one set.
                String theIdentity = docMaster.getIdentificationObject().getIdentity();
                
                Set docsWithThisNumber = (Set) docNumberMap.get(theIdentity);
                
                if (docsWithThisNumber == null)
                {
                    docsWithThisNumber = new HashSet();
                    docNumberMap.put(theIdentity, docsWithThisNumber);
                }
                
                docsWithThisNumber.add(cDoc);
            }
        }
        
        if(logger.isDebugEnabled()) logger.debug("uniquenessMap = " + uniquenessMap);
        
        if(uniquenessMap != null && !uniquenessMap.isEmpty())
        {
            QueryResult qr = executeUniquenessQuery(uniquenessMap, numDocs);
            
            // The clock value only starts the counter, and each document increments it. For
            // example, principal "u1" and value 5000 give "u15000" and then "u15001", unique
            // within this run.
            long tempNumberExtension = System.currentTimeMillis();
            
            final String principalName = SessionHelper.manager.getPrincipal().getIdentity();
            
            while(qr.hasMoreElements())
            {
                Object[] nextRow = (Object[]) qr.nextElement();
                
                // The row columns are namespace id, organization id and number key, in the select
                // order of executeUniquenessQuery.
                long currentNamespaceOid = ((BigDecimal)nextRow[0]).longValue();
                long currentOrganizationOid = ((BigDecimal)nextRow[1]).longValue();
                String currentDocumentNumber = String.valueOf(nextRow[2]);
                
                Set currentDocuments = null;
                
                try
                {
                  // A row with no matching path in the map makes a lookup return null. The
                  // NullPointerException is caught and the row is skipped, because
                  // currentDocuments stays null.
                  currentDocuments = (Set) ((Map) ((Map) uniquenessMap.get(currentNamespaceOid)).get(currentOrganizationOid)).get(currentDocumentNumber);
                }
                catch (NullPointerException NPE)
                {
                  if(logger.isDebugEnabled()) logger.debug("NullPointerException occurred during uniquenessMap lookup");
                }
                
                if(currentDocuments != null && currentDocuments.size() > 0)
                {
                    for (Iterator dIter = currentDocuments.iterator(); dIter.hasNext(); )
                    {
                        CacheDocument cdoc = (CacheDocument) dIter.next();
                        try
                        {
                            String tempNumber = principalName + (tempNumberExtension++);
                            if(logger.isDebugEnabled()) logger.debug("generated tempNumber=" + tempNumber + " for duplicate Number="+ currentDocumentNumber);
                            // Stored under the upper-case temporary number. For example, the
                            // temporary "u15000" maps under "U15000", the form executeCreating
                            // looks up.
                            newNumber2OldNumber.put(tempNumber.toUpperCase(),currentDocumentNumber);
                            cdoc.getDocument().setNumber(tempNumber);
                        }
                        catch(WTPropertyVetoException WTPVE)
                        {
                            throw new WTException(WTPVE);
                        }
                    }
                }
            }
        }
        if(logger.isDebugEnabled()) logger.debug("newNumber2OldNumber=" + newNumber2OldNumber);
    }
    
    private QueryResult executeUniquenessQuery(Map uniquenessMap, int toCheckDocCount) throws WTException
    {
           // Each document adds three bound values. For example, 400 documents give 1200, and with
           // a bind limit of 1000 the threshold is disabled below.
           boolean bindStatus = DBProperties.USE_BIND
             && DBProperties.QUERY_BIND_LIMIT >= 0
             && toCheckDocCount * 3 > DBProperties.QUERY_BIND_LIMIT;
           //to check 3 attributes
       if(logger.isDebugEnabled())logger.debug("toCheckDocCount = " + toCheckDocCount + ", exceedsBindLimit = " + bindStatus);

           QuerySpec querySpec = new QuerySpec();
           
           
           // The master key class is added as not selectable, so each result row holds only the
           // three columns selected next.
           int objectIndex = querySpec.addClassList(EPMDocumentMasterKey.class, false);
           
           querySpec.appendSelect(new ClassAttribute(EPMDocumentMasterKey.class, "namespaceReference.key.id"), new int[]{objectIndex}, false);
           querySpec.appendSelect(new ClassAttribute(EPMDocumentMasterKey.class, "organizationReference.key.id"), new int[]{objectIndex}, false);
           
           ClassAttribute ca = new ClassAttribute(EPMDocumentMasterKey.class, "key");
           querySpec.appendSelect(ca, new int[]{objectIndex}, false);
           
           querySpec.setAdvancedQueryEnabled(true);
           
           for (Iterator n = uniquenessMap.entrySet().iterator(); n.hasNext(); )
           {
               Map.Entry entry = (Map.Entry) n.next();
               long namespaceOid = ((Long)entry.getKey()).longValue();
               
               for (Iterator o = ((Map) entry.getValue()).entrySet().iterator(); o.hasNext(); )
               {
                   Map.Entry orgEntry = (Map.Entry) o.next();
                   long organizationOid = ((Long)orgEntry.getKey()).longValue();
                   
                   Set docNumbers = ((Map) orgEntry.getValue()).keySet();
                   
                   if(logger.isDebugEnabled()) logger.debug("docNumbers = " + docNumbers);
                   
                   // Each namespace and organization pair adds one group in parentheses: namespace
                   // equal, organization equal, and the numbers.
                   querySpec.appendOpenParen();
                   
                   querySpec.appendWhere(new SearchCondition(EPMDocumentMasterKey.class, "namespaceReference.key.id", "=", namespaceOid));
                   querySpec.appendAnd();
                   querySpec.appendWhere(new SearchCondition(EPMDocumentMasterKey.class, "organizationReference.key.id", "=", organizationOid));
                   querySpec.appendAnd();
                   
                   // A single number uses equality, several numbers use an IN list.
                   if (docNumbers.size() == 1)
                   {
                       String oneDocNumber = (String) docNumbers.iterator().next();
                       querySpec.appendWhere(new SearchCondition(EPMDocumentMasterKey.class, "key", "=", oneDocNumber));
                   }
                   else
                   {
                     ArrayExpression ae = new ArrayExpression((String[])docNumbers.toArray(new String[docNumbers.size()]));
                     if (bindStatus)
                     {
                       try
                       {
                         ae.setBindOptimizationThreshold(-1);
                       }
                       catch (WTPropertyVetoException e)
                       {
                         throw new WTException(e);
                       }
                     }
                     querySpec.appendWhere(new SearchCondition(ca,"IN", ae));
                   }
                   
                   querySpec.appendCloseParen();
                   
                   // the groups of all namespaces and organizations are joined by OR
                   if(o.hasNext() || n.hasNext())
                   {
                        querySpec.appendOr();
                   }
               }
           }
           
           if(logger.isDebugEnabled()) logger.debug("QUERY STRING " + querySpec.toString());
           return PersistenceHelper.manager.find(querySpec);
    }
    
    /**
     * Does nothing for null. Otherwise copies the document's container reference to its master if
     * the master has none, and throws when neither reference is set.
     */
    private void populateMaster(EPMDocument epmDoc) throws WTException, WTPropertyVetoException
    {
        if (epmDoc == null)
        {
            return;
        }
        
        WTContainerRef contRef = epmDoc.getContainerReference();
        
        EPMDocumentMaster docMaster = (EPMDocumentMaster)epmDoc.getMaster();
        
        if (docMaster.getContainerReference() == null)
        {
            if (contRef == null)
            {
                throw new WTException("EPMDocument does not have containerreference set ");
            }
            
            docMaster.setContainerReference(contRef);
        }
    }

}
