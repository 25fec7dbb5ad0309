/*
 * Builds, for one cached CAD document, a tree of cached child objects grouped by kind, each added
 * through the inherited addChild, which first registers the child in the shared Cache and then
 * stores whatever the cache returns under an explicit key or its cache id. The nested classes wrap
 * the link, value and rule types, and several own children of their own: dependency links own
 * annotations, annotations own data, alternate representations own container links and rules, and
 * model items own part links. Model item links are the one cross-reference, held at the document
 * as children and also in the role-A model item's own map.
 */
package wt.epm.upload;

import com.ptc.windchill.option.model.ChoiceMappableChoiceLink;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import wt.epm.EPMDocument;
import wt.epm.alternaterep.AlternateRepContainerLink;
import wt.epm.alternaterep.AlternateRepresentation;
import wt.epm.annotation.EPMStructureAnnotation;
import wt.epm.annotation.EPMStructureAnnotationData;
import wt.epm.attributes.EPMParameterMap;
import wt.epm.attributes.EPMParameterUnitInfo;
import wt.epm.build.EPMDerivedRepRule;
import wt.epm.familytable.EPMFamilyTableCell;
import wt.epm.familytable.EPMFeatureValue;
import wt.epm.familytable.EPMParameterValue;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.modelitems.link.ModelItemPartLink;
import wt.epm.structure.EPMContainedIn;
import wt.epm.structure.EPMDependencyLink;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMVariantLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.generic.GenericHelper;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * A cached CAD document with everything the upload caches at it: contained-in links and family
 * table cells, member and reference links (with their annotations), variant links, parameter and
 * feature values, parameter maps and unit infos, derived representation rules, alternate
 * representations, choice links and model items. The document is found by its CAD name (scope
 * "epmDocument") and by its master.
 */
public class CacheDocument extends CacheIBAHolder implements Cache.Named, Cache.Iterated
{
  private int status = 0;
  /**
   * Starts false and changes only through setNewInWorkspace; it is independent of isNew, which
   * asks the store.
   */
  private boolean newInWorkspace = false;
  // Number and name of the master when the document was cached.
  private final String masterNumber;
  private final String masterName;

  public CacheDocument(CacheObjectOwner owner, EPMDocument doc) throws WTException
  {
    super(owner, doc);
    // Captured once here so isModifiedMaster can compare them later against the document's current
    // values.
    masterNumber = doc.getNumber();
    masterName = doc.getName();
  }

  /** Whether the number or name of the document's master changed since it was cached. */
  public boolean isModifiedMaster()
  {
    // Objects.equals counts two nulls as equal; for example cached "A-1"/"Bolt" against a current
    // "A-2"/"Bolt" gives true, while unchanged values on both give false.
    return !java.util.Objects.equals(masterNumber, getDocument().getNumber()) || !java.util.Objects.equals(masterName, getDocument().getName());
  }

  public EPMDocument getDocument()
  {
    // The persistable is the document given to the constructor, or its reloaded copy after
    // refresh.
    return (EPMDocument) getPersistableObject();
  }

  public String getCacheScope()
  {
    return "epmDocument";
  }

  public String getCacheName()
  {
    // Read from the document on each call rather than stored at construction.
    return getDocument().getCADName();
  }

  public CacheId getMasterCacheId()
  {
    // CacheId.create uses the reference's key when it is an ObjectIdentifier and otherwise the
    // referenced object by identity.
    return CacheId.create(getDocument().getMasterReference());
  }

  public boolean isCheckedOut() throws WTException
  {
    return isCheckedOut(getPersistableObject());
  }

  static boolean isCheckedOut(Persistable obj)
  {
    // Short-circuits, so an object that is not Workable or not yet stored reports false without
    // asking WorkInProgressHelper; CacheFamilyTable calls this too.
    return obj instanceof Workable && PersistenceHelper.isPersistent(obj) && WorkInProgressHelper.isCheckedOut((Workable) obj);
  }

  /** Status of the document in this upload (15: took part in the upload). */
  public void setStatus(int status)
  {
    this.status = status;
  }

  /** A document not stored yet. */
  public boolean isNew()
  {
    // Reflects the current store state, unlike isCreated, which keeps the flag set when the object
    // was cached.
    return !isPersisted();
  }

  public boolean isNewInWorkspace()
  {
    return newInWorkspace;
  }

  public void setNewInWorkspace(boolean newInWorkspace)
  {
    this.newInWorkspace = newInWorkspace;
  }

  /** Configurable when its master is configurable; such documents keep choice links. */
  public boolean isConfigurable()
  {
    // Taken from the master, so every iteration sharing one master gives the same answer.
    return GenericHelper.isConfigurable(getDocument().getMaster());
  }

  public CacheContainedInLink createCacheContainedInLink(EPMContainedIn link) throws WTException
  {
    // With no explicit key the entry is keyed by the cache id, so caching the same link again
    // leaves a single entry.
    return (CacheContainedInLink) addChild("containedIn", null, new CacheContainedInLink(this, link));
  }

  /** Family table cells of the document, by column name. */
  public CacheObject createCacheFamilyTableCell(String columnName, EPMFamilyTableCell cell) throws WTException
  {
    // A second cell for the same column name replaces the earlier entry in this map.
    return addChild("familyTableCells", columnName, new CacheObject(this, cell));
  }

  /** Member links go to the member dependencies, other dependency links to the references. */
  public CacheDependencyLink createCacheDependencyLink(EPMDependencyLink link) throws WTException
  {
    // Both kinds are wrapped as CacheDependencyLink, so either can carry parameter maps, unit
    // infos, annotations and choice links.
    return (CacheDependencyLink) addChild(link instanceof EPMMemberLink ? "memberDependencies" : "referenceDependencies",
        null, new CacheDependencyLink(this, link));
  }

  public Map getMemberDependencies()
  {
    // The live map keyed by cache id; writing to it changes the document's own children.
    return getChildren("memberDependencies");
  }

  public CacheObject initCacheVariantLink(EPMVariantLink link) throws WTException
  {
    return addChild("variantLinks", null, new CacheObject(this, link));
  }

  public CacheObject createCacheParameterValue(EPMParameterValue value) throws WTException
  {
    return addChild("parameterValues", null, new CacheObject(this, value));
  }

  public CacheObject createCacheFeatureValue(EPMFeatureValue value) throws WTException
  {
    return addChild("featureValues", null, new CacheObject(this, value));
  }

  public CacheObject createCacheDerivedRepRule(EPMDerivedRepRule rule) throws WTException
  {
    return addChild("derivedRepRules", null, new CacheObject(this, rule));
  }

  public CacheAlternateRepresentation createCacheAlternateRepresentation(AlternateRepresentation rep) throws WTException
  {
    return (CacheAlternateRepresentation) addChild("alternateReps", null, new CacheAlternateRepresentation(this, rep));
  }

  public CacheObject createCacheChoiceMappableChoiceLink(ChoiceMappableChoiceLink link) throws WTException
  {
    return addChild("choiceLinks", null, new CacheObject(this, link));
  }

  public CacheModelItem createCacheModelItem(ModelItem modelItem, boolean rootItem) throws WTException
  {
    return (CacheModelItem) addChild("modelItems", null, new CacheModelItem(this, modelItem, rootItem));
  }

  /** The link is kept at the document and at the cached model item of its role A. */
  public CacheModelItemLink createCacheModelItemLink(ModelItemLink link) throws WTException
  {
    // Null when the role-A object is not in the cache; the cast expects the cache to hold a
    // CacheModelItem for that reference.
    CacheModelItem parent = (CacheModelItem) getCache().getCacheObjectByReference(link.getRoleAObjectRef());
    // The document is the owner, so releasing or deleting the document reaches the link; the
    // parent only keeps a second entry.
    CacheModelItemLink cached = (CacheModelItemLink) addChild("modelItemLinks", null, new CacheModelItemLink(this, link, parent));
    // Keyed by the id of the object addChild returned, so a repeated call reuses the existing
    // entry instead of adding one.
    if (parent != null)
      parent.getModelItemLinks().put(cached.getCacheId(), cached);
    return cached;
  }

  public static class CacheContainedInLink extends CacheObject
  {
    public CacheContainedInLink(CacheObjectOwner owner, EPMContainedIn link) throws WTException
    {
      super(owner, link);
    }

    public EPMContainedIn getContainedInLink()
    {
      return (EPMContainedIn) getPersistableObject();
    }
  }

  /**
   * As a CacheIBAHolder the link keeps parameter maps and unit infos; its annotations and choice
   * links are children, so they are released and marked for deletion with it.
   */
  public static class CacheDependencyLink extends CacheIBAHolder
  {
    public CacheDependencyLink(CacheObjectOwner owner, EPMDependencyLink link) throws WTException
    {
      super(owner, (Persistable) link);
    }

    public EPMDependencyLink getDependencyLink()
    {
      return (EPMDependencyLink) getPersistableObject();
    }

    public CacheAnnotation createCacheAnnotation(EPMStructureAnnotation annotation) throws WTException
    {
      return (CacheAnnotation) addChild("annotations", null, new CacheAnnotation(this, annotation));
    }

    public CacheObject createCacheChoiceMappableChoiceLink(ChoiceMappableChoiceLink link) throws WTException
    {
      return addChild("choiceLinks", null, new CacheObject(this, link));
    }
  }

  public static class CacheAnnotation extends CacheObject
  {
    public CacheAnnotation(CacheObjectOwner owner, EPMStructureAnnotation annotation) throws WTException
    {
      super(owner, annotation);
    }

    public CacheObject createCacheAnnotationData(EPMStructureAnnotationData data) throws WTException
    {
      // Data is owned by the annotation, so marking a dependency link for deletion cascades link,
      // annotation, data.
      return addChild("data", null, new CacheObject(this, data));
    }
  }

  public static class CacheAlternateRepresentation extends CacheObject
  {
    public CacheAlternateRepresentation(CacheObjectOwner owner, AlternateRepresentation rep) throws WTException
    {
      super(owner, rep);
    }

    public CacheObject createCacheAlternateRepContainerLink(AlternateRepContainerLink link) throws WTException
    {
      // A null link returns null and caches nothing.
      return link == null ? null : addChild("containerLinks", null, new CacheObject(this, link));
    }

    public void createCacheDefinitionRules(Collection rules) throws WTException
    {
      // Definition and result rules sit under separate kinds so the two sets stay apart.
      createRules("definitionRules", rules);
    }

    public void createCacheResultRules(Collection rules) throws WTException
    {
      createRules("resultRules", rules);
    }

    private void createRules(String kind, Collection rules) throws WTException
    {
      // A null collection adds nothing; each element is cast to Persistable and cached as a plain
      // CacheObject.
      if (rules != null)
        for (Iterator i = rules.iterator(); i.hasNext();)
          addChild(kind, null, new CacheObject(this, (Persistable) i.next()));
    }
  }

  public static class CacheModelItem extends CacheIBAHolder
  {
    private final boolean rootItem;

    public CacheModelItem(CacheDocument owner, ModelItem modelItem, boolean rootItem) throws WTException
    {
      super(owner, (Persistable) modelItem);
      this.rootItem = rootItem;
    }

    public ModelItem getModelItem()
    {
      return (ModelItem) getPersistableObject();
    }

    public EPMDocument getOwnerDocument()
    {
      // The constructor only accepts a CacheDocument owner, so this cast holds.
      return ((CacheDocument) getOwner()).getDocument();
    }

    // Outgoing model item links, by cache id. They belong to the document, so deleting the item
    // does not mark them: the flusher leaves them to the item's removal.
    private final Map modelItemLinks = new java.util.LinkedHashMap();

    /** Outgoing model item links, by cache id. */
    public Map getModelItemLinks()
    {
      // The live map, written by createCacheModelItemLink and CacheModelItemLink.release; it is
      // not a child kind, so release and markForDeletion on the item do not walk it.
      return modelItemLinks;
    }

    public Map getModelItemPartLinks()
    {
      // Part links are real children keyed by cache id, so they are released and marked with the
      // item.
      return getChildren("partLinks");
    }

    public CacheModelItemPartLink createCacheModelItemPartLink(ModelItemPartLink link) throws WTException
    {
      return (CacheModelItemPartLink) addChild("partLinks", null, new CacheModelItemPartLink(this, link));
    }
  }

  public static class CacheModelItemLink extends CacheIBAHolder
  {
    private final CacheModelItem parent;

    /**
     * The parent may be null when role A was not cached.
     */
    public CacheModelItemLink(CacheDocument owner, ModelItemLink link, CacheModelItem parent) throws WTException
    {
      super(owner, (Persistable) link);
      this.parent = parent;
    }

    public ModelItemLink getModelItemLink()
    {
      return (ModelItemLink) getPersistableObject();
    }

    /** The cached model item of role A. */
    public CacheModelItem getCacheParent()
    {
      return parent;
    }

    public void release() throws WTException
    {
      // Releases children and removes the link from the cache and the document first, then drops
      // the parent's secondary entry.
      super.release();
      if (parent != null)
        parent.getModelItemLinks().values().remove(this);
    }
  }

  public static class CacheModelItemPartLink extends CacheObject
  {
    public CacheModelItemPartLink(CacheModelItem owner, ModelItemPartLink link) throws WTException
    {
      super(owner, link);
    }

    /**
     * The constructor takes a CacheModelItem owner, which this cast relies on.
     */
    public CacheModelItem getCachedModelItem()
    {
      return (CacheModelItem) getOwner();
    }
  }

  public static class CacheParameterMap extends CacheObject
  {
    public CacheParameterMap(CacheObjectOwner owner, EPMParameterMap map) throws WTException
    {
      super(owner, map);
    }

    public EPMParameterMap getParameterMap()
    {
      return (EPMParameterMap) getPersistableObject();
    }
  }

  public static class CacheParameterUnitInfo extends CacheObject
  {
    public CacheParameterUnitInfo(CacheObjectOwner owner, EPMParameterUnitInfo info) throws WTException
    {
      super(owner, info);
    }

    public EPMParameterUnitInfo getParameterUnitInfo()
    {
      return (EPMParameterUnitInfo) getPersistableObject();
    }
  }
}
