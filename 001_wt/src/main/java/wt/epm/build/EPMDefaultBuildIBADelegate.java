/*
 * Works out which attribute values a CAD build source should pass on to a part, its master, a part
 * usage link or a usage occurrence, for build rules in the attributes role. Each publish method
 * pairs each rule with one source object and asks
 * EPMStructureHelper.service.getAttributesToPublish which attribute names that rule may publish.
 * It then reads the source's attribute values and keeps only the values with those names, using
 * the nested Filter. Each result is a three-element array: the kept values as a QueryResult, the
 * set of publishable names, and the set of names the source's soft type owns. Attribute containers
 * that are not loaded yet are loaded in one batch before values are read, and serialization writes
 * only a version number.
 */
package wt.epm.build;

import com.ptc.core.meta.common.AttributeTypeIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import wt.epm.EPMDocument;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemHelper;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMStructureHelper;
import wt.epm.util.EPMSoftTypeServerUtilities;
import wt.epm.util.log.EPMLogger;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.iba.value.AttributeContainer;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.IBAHolder;
import wt.iba.value.litevalue.AbstractValueView;
import wt.iba.value.service.IBAValueHelper;
import wt.identity.IdentityFactory;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.pds.PDSObjectInput;
import wt.type.Typed;
import wt.util.WTException;

/**
 * Build-attribute delegate with no instance fields, so one instance serves any number of calls and
 * its serialized form is only a version tag.
 */
public class EPMDefaultBuildIBADelegate
  implements EPMBuildIBADelegate, Externalizable
{
  private static final String RESOURCE = "wt.epm.build.buildResource";
  /**
   * Used as the class name in the InvalidClassException raised for an unknown stream version.
   */
  private static final String CLASSNAME = EPMDefaultBuildIBADelegate.class.getName();

  static final long serialVersionUID = 1L;
  /**
   * Current externalization version: writeExternal writes it, and readVersion treats it as the
   * current format.
   */
  public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
  /**
   * Older version number that is still accepted; no further data is read for it.
   */
  protected static final long OLD_FORMAT_VERSION_UID = -6053488923519891500L;

  private static final EPMLogger logger = EPMLogger.getLogger(EPMDefaultBuildIBADelegate.class);

  public void writeExternal(ObjectOutput output)
    throws IOException
  {
    // Only the version number is written; the class has no instance state. It must match
    // EXTERNALIZATION_VERSION_UID and the check in readVersion.
    output.writeLong(EXTERNALIZATION_VERSION_UID);
  }

  /**
   * Reads the leading version long and dispatches it; both passThrough and superDone are false
   * because nothing else in the stream belongs to this object.
   */
  public void readExternal(ObjectInput input)
    throws IOException, ClassNotFoundException
  {
    long version = input.readLong();
    readVersion(this, input, version, false, false);
  }

  /**
   * The current version is read in place. Any other version goes to readOldVersion, which accepts
   * the old number or throws. The rewrite request is reached only when the old number was
   * accepted.
   */
  protected boolean readVersion(EPMDefaultBuildIBADelegate thisObject, ObjectInput input, long version, boolean passThrough, boolean superDone)
    throws IOException, ClassNotFoundException
  {
    boolean success = true;

    if (version == EXTERNALIZATION_VERSION_UID) {
      success = readVersion957977401221134810L(input, version, superDone);
    }
    else {
      success = readOldVersion(input, version, passThrough, superDone);

      // When the object comes from persisted storage input, a rewrite is requested so the stored
      // blob is saved again in the current format.
      if ((input instanceof PDSObjectInput)) {
        EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      }
    }
    return success;
  }

  /**
   * Accepts only OLD_FORMAT_VERSION_UID, which carries no payload. For example, a stream that
   * holds version 5 throws InvalidClassException with a message naming both version numbers, and
   * no object is built from it.
   */
  private boolean readOldVersion(ObjectInput input, long version, boolean passThrough, boolean superDone)
    throws IOException, ClassNotFoundException
  {
    boolean success = true;

    if (version == OLD_FORMAT_VERSION_UID) {
      success = true;
    }
    else {
      throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=957977401221134810");
    }

    return success;
  }

  /**
   * Returns null rather than an empty result, so a caller must check for null before iterating.
   */
  @Override
public QueryResult getDataToPublish(IBAHolder source, IBAHolder target)
    throws WTException
  {
    return null;
  }

  /**
   * Returns null for the master-level variant as well, so callers must check for null here too.
   */
  @Override
public QueryResult getDataToPublishOnMaster(IBAHolder[] sources, IBAHolder target)
    throws WTException
  {
    return null;
  }

  /**
   * Returns false, which means no part attributes were changed for this document and part pair.
   */
  @Override
public boolean updateModelAttributes(EPMDocument document, WTPart part)
    throws WTException
  {
    return false;
  }

  /**
   * Walks only the EPMBuildRule members of the collection. A part is added when the per-pair
   * overload reports an update for an attributes-role rule. Because the result is a set, a part
   * targeted by several rules appears once.
   */
  @Override
public WTCollection updateModelAttributes(WTCollection rules)
    throws WTException
  {
    WTCollection updatedParts = new WTHashSet();

    Iterator iterator = rules.persistableIterator(EPMBuildRule.class, true);

    while (iterator.hasNext()) {
      // Reset for each rule, so one rule's result never carries over to the next part.
      boolean updated = false;

      EPMBuildRule rule = (EPMBuildRule)iterator.next();
      EPMDocument document = (EPMDocument)rule.getBuildSource();
      WTPart part = (WTPart)rule.getBuildTarget();

      if (rule.isBuildAttributesRole()) {
        updated = (updated) || (updateModelAttributes(document, part));
      }

      if (updated) {
        updatedParts.add(part);
      }
    }

    return updatedParts;
  }

  /**
   * Returns a new empty set each call, never null, so callers can iterate it directly.
   */
  @Override
public WTCollection updateModelAttributesOnMaster(WTCollection rules)
    throws WTException
  {
    return new WTHashSet();
  }

  /**
   * Collects publishable values for the part master. Only attributes-role rules without a model
   * item are included, and each of them is paired with its document's master. The values come from
   * the master's attribute container, and the map returned is keyed by rule.
   */
  @Override
public WTKeyedMap getAttributesToPublishOnMaster(WTCollection rules)
    throws WTException
  {
    if (logger.isTraceEnabled()) {
      logger.trace("Entering getAttributesToPublishOnMaster with rules =" + rules);
    }

    WTKeyedHashMap rule2Values = new WTKeyedHashMap();

    WTValuedHashMap rule2Source = new WTValuedHashMap();

    Iterator iterator = rules.persistableIterator();

    while (iterator.hasNext()) {
      EPMBuildRule rule = (EPMBuildRule)iterator.next();

      // A model item master reference counts as absent when it is null or has a null key. Rules
      // that point at a model item are skipped here entirely.
      if ((rule.isBuildAttributesRole()) && ((rule.getModelItemMasterReference() == null) || (rule.getModelItemMasterReference().getKey() == null)))
      {
        rule2Source.put(rule, ((EPMDocument)rule.getBuildSource()).getMaster());

        if (logger.isDebugEnabled()) {
          logger.debug("rules2Source rule = " + rule + " source = " + rule.getBuildSource() + " [" + IdentityFactory.getDisplayIdentity(rule.getBuildSource()) + "]");
        }

      }

    }

    // The service returns, for each rule, an ArrayList of attribute names that may be published.
    // Only rules that appear as keys in this result get an entry in the returned map.
    WTKeyedMap attributesToPublish = EPMStructureHelper.service.getAttributesToPublish(rule2Source, 4);

    iterator = attributesToPublish.wtKeySet().persistableIterator();

    while (iterator.hasNext()) {
      EPMBuildRule rule = (EPMBuildRule)iterator.next();
      ArrayList attributeHids = (ArrayList)attributesToPublish.get(rule);

      if (logger.isDebugEnabled()) {
        logger.debug("rule = " + rule + " attributeHids = " + attributeHids);
      }

      EPMDocument document = (EPMDocument)rule.getBuildSource();

      ObjectVector values = new ObjectVector();

      // Reads from the master, not the document version. A null value array leaves the vector
      // empty, so the rule still gets an entry with no values.
      AttributeContainer container = ((IBAHolder)document.getMaster()).getAttributeContainer();
      AbstractValueView[] attributeValues = ((DefaultAttributeContainer)container).getAttributeValues();

      if (attributeValues != null) {
        for (int i = 0; i < attributeValues.length; i++) {
          values.addElement(attributeValues[i]);
        }
      }

      if (logger.isDebugEnabled()) {
        StringBuilder builder = new StringBuilder("Attributes on source = ");
        builder.append(document.getMaster()).append(" values = ");
        for (int i = 0; attributeValues != null && i < attributeValues.length; i++) {
          builder.append(attributeValues[i].getDefinition().getName()).append(" = ").append(attributeValues[i].getLocalizedDisplayString()).append(" , ");
        }

        logger.debug(builder);
      }
      // The master's type decides the owned definitions; the service's name list decides which
      // values survive.
      Filter filter = new Filter(attributeHids, (Typed)document.getMaster());
      values = filter.filterValues(values);

      // [0] filtered values, [1] published definitions, [2] owned definitions
      Object[] published = new Object[3];
      published[0] = new QueryResult(values);
      published[1] = filter.getPublishedDefinitions();
      published[2] = filter.getOwnedDefinitions();
      rule2Values.put(rule, published);

      if (logger.isDebugEnabled()) {
        QueryResult result = (QueryResult)published[0];
        StringBuilder filteredBuilder = new StringBuilder();
        while (result.hasMoreElements()) {
          filteredBuilder.append(" , ").append(((AbstractValueView)result.nextElement()).getLocalizedDisplayString());
        }
        // Rewinds the QueryResult after the debug walk, so the caller still reads the values from
        // the start.
        result.reset();
        logger.debug("rule = " + rule + " filteredValueString = " + filteredBuilder.toString() + " published definitions  = " + published[1] + " owned definitions  = " + published[2]);
      }
    }

    if (logger.isTraceEnabled())
      logger.trace("Leaving getAttributesToPublishOnMaster");
    return rule2Values;
  }

  /**
   * Collects publishable values for the target part. Attributes-role rules without a model item
   * use their document as the source. Rules with a model item first have that item looked up among
   * the document's model items and use the item as the source. Rules whose item is not found are
   * left out.
   */
  @Override
@SuppressWarnings("deprecation")
  public WTKeyedMap getAttributesToPublishOnTarget(WTCollection rules)
    throws WTException
  {
    if (logger.isTraceEnabled()) {
      logger.trace("Entering getAttributesToPublishOnTarget with rules =" + rules);
    }

    WTValuedHashMap rule2Source = new WTValuedHashMap();

    WTHashSet sources = new WTHashSet();
    WTHashSet modelItemRules = new WTHashSet();

    Iterator iterator = rules.persistableIterator();

    while (iterator.hasNext()) {
      EPMBuildRule rule = (EPMBuildRule)iterator.next();

      if (rule.isBuildAttributesRole()) {
        // Same absent-model-item test as the master variant. These rules go straight into
        // rule2Source, and the others wait for the model item lookup.
        if ((rule.getModelItemMasterReference() == null) || (rule.getModelItemMasterReference().getKey() == null)) {
          rule2Source.put(rule, rule.getBuildSource());

          if (logger.isDebugEnabled()) {
            logger.debug("rules2Source rule = " + rule + " source = " + rule.getBuildSource() + " [" + IdentityFactory.getDisplayIdentity(rule.getBuildSource()) + "]");
          }
        } else {
          modelItemRules.add(rule);
          sources.add(rule.getBuildSource());
        }
      }
    }

    // Maps each source document to an inner map of model item master to model item. It is filled
    // from a single batch call covering every document of a model-item rule.
    WTKeyedHashMap document2Items = new WTKeyedHashMap();
    if (sources.size() > 0) {
      WTKeyedMap modelItems = ModelItemHelper.manager.getModelItems(sources);
      WTHashSet allItems = new WTHashSet();
      Iterator documentIterator = modelItems.wtKeySet().persistableIterator();
      while (documentIterator.hasNext()) {
        EPMDocument document = (EPMDocument)documentIterator.next();
        WTSet items = (WTSet)modelItems.get(document);
        allItems.addAll(items);

        // The inner map is created the first time a document is seen and reused after that.
        WTKeyedHashMap master2Item = (WTKeyedHashMap)document2Items.get(document);
        if (master2Item == null) {
          master2Item = new WTKeyedHashMap();
          document2Items.put(document, master2Item);
        }

        Iterator itemIterator = items.persistableIterator();
        while (itemIterator.hasNext()) {
          ModelItem modelItem = (ModelItem)itemIterator.next();
          // Keyed by the item's master so that a rule's model item master reference can find the
          // current item for that document.
          master2Item.put(modelItem.getMaster(), modelItem);
        }

      }

      // Loads all items' attribute containers in one call before any values are read from them
      // further down.
      if (allItems.size() > 0) {
        refreshAttributeContainer(allItems);
      }

    }

    // Resolves each model-item rule to its item. Only rules with a found item are added to
    // rule2Source, so the service is not asked about the rest.
    iterator = modelItemRules.persistableIterator();
    while (iterator.hasNext()) {
      EPMBuildRule rule = (EPMBuildRule)iterator.next();
      WTKeyedHashMap master2Item = (WTKeyedHashMap)document2Items.get(rule.getBuildSource());
      ModelItem modelItem = (ModelItem)master2Item.get(rule.getModelItemMasterReference());
      if (modelItem != null) {
        rule2Source.put(rule, modelItem);
        if (logger.isDebugEnabled()) {
          logger.debug("rules2Source rule = " + rule + " source = " + modelItem + " [" + IdentityFactory.getDisplayIdentity(modelItem) + "]");
        }

      }

    }

    WTKeyedHashMap rule2Values = new WTKeyedHashMap();

    WTKeyedMap attributesToPublish = EPMStructureHelper.service.getAttributesToPublish(rule2Source, 1);

    iterator = attributesToPublish.wtKeySet().persistableIterator();

    while (iterator.hasNext()) {
      EPMBuildRule rule = (EPMBuildRule)iterator.next();
      ArrayList attributeHids = (ArrayList)attributesToPublish.get(rule);

      if (logger.isDebugEnabled()) {
        logger.debug("rule = " + rule + " attributeHids = " + attributeHids);
      }

      EPMDocument document = (EPMDocument)rule.getBuildSource();
      WTPart part = (WTPart)rule.getBuildTarget();
      ObjectVector values = new ObjectVector();
      AbstractValueView[] attributeValues = null;
      AttributeContainer container;
      // Model-item rules read values from the item's container, and document rules read from the
      // document's container.
      if ((rule.getModelItemMasterReference() != null) && (rule.getModelItemMasterReference().getKey() != null)) {
        ModelItem modelItem = (ModelItem)((WTKeyedHashMap)document2Items.get(document)).get(rule.getModelItemMasterReference());
        container = modelItem.getAttributeContainer();
        attributeValues = ((DefaultAttributeContainer)container).getAttributeValues();
        if (logger.isDebugEnabled()) {
          StringBuilder builder = new StringBuilder();
          builder.append("Attributes on source = ");
          builder.append(modelItem).append(" values = ");
          for (int k = 0; attributeValues != null && k < attributeValues.length; k++) {
            builder.append(attributeValues[k].getLocalizedDisplayString()).append(" , ");
          }
          logger.debug(builder.toString());
        }
      }
      else {
        container = document.getAttributeContainer();
        attributeValues = ((DefaultAttributeContainer)container).getAttributeValues();
        if (logger.isDebugEnabled()) {
          StringBuilder builder = new StringBuilder();
          builder.append("Attributes on source = ");
          builder.append(document).append(" values = ");
          for (int k = 0; attributeValues != null && k < attributeValues.length; k++) {
            builder.append(attributeValues[k].getDefinition().getName()).append(" = ").append(attributeValues[k].getLocalizedDisplayString()).append(" , ");
          }
          logger.debug(builder);
        }
      }

      if (attributeValues != null) {
        for (int i = 0; i < attributeValues.length; i++) {
          values.addElement(attributeValues[i]);
        }
      }

      // The document, not the model item, supplies the owned definitions, even when the values
      // came from a model item.
      Filter filter = new Filter(attributeHids, document);
      values = filter.filterValues(values);

      Object[] published = new Object[3];
      published[0] = new QueryResult(values);
      published[1] = filter.getPublishedDefinitions();
      published[2] = filter.getOwnedDefinitions();
      rule2Values.put(rule, published);

      if (logger.isDebugEnabled()) {
        QueryResult result = (QueryResult)published[0];
        StringBuffer buffer = new StringBuffer();
        while (result.hasMoreElements()) {
          buffer.append(",");
          buffer.append(((AbstractValueView)result.nextElement()).getLocalizedDisplayString());
        }
        // Rewinds the QueryResult after logging, so the stored result can be read from the start.
        result.reset();
        logger.debug("rule = " + rule + " filteredValueString = " + buffer + " published definitions  = " + published[1] + " owned definitions  = " + published[2]);
      }
    }

    if (logger.isTraceEnabled())
      logger.trace("Leaving getAttributesToPublishOnTarget");
    return rule2Values;
  }

  /**
   * Splits each usage link's source links into EPMMemberLink and ModelItemLink groups and computes
   * values for each group separately. It then merges the two per usage link: the member-link array
   * is used first, and model-item values are appended to it. For example, a usage link with two
   * kept member-link values and one kept model-item value ends with three values, and its name
   * sets are unions.
   */
  @Override
public WTKeyedMap getAttributesToPublishOnLink(WTCollection rules, WTKeyedMap usesLink2MemberLink)
    throws WTException
  {
    WTKeyedHashMap link2Values = new WTKeyedHashMap();
    // An empty input map returns an empty map without calling the service.
    if (!usesLink2MemberLink.isEmpty())
    {
      WTKeyedHashMap link2MemberLinks = new WTKeyedHashMap();
      WTKeyedHashMap link2ModelItemLinks = new WTKeyedHashMap();
      Iterator iterator = usesLink2MemberLink.wtKeySet().persistableIterator();

      while (iterator.hasNext())
      {
        WTPartUsageLink usageLink = (WTPartUsageLink)iterator.next();
        WTHashSet sourceLinks = (WTHashSet)usesLink2MemberLink.get(usageLink);
        // A usage link that has both kinds of source link lands in both maps and is merged below.
        if (sourceLinks.containsInstance(EPMMemberLink.class))
        {
          WTHashSet memberLinks = new WTHashSet();
          memberLinks.addAll(sourceLinks.subCollection(EPMMemberLink.class, true));
          link2MemberLinks.put(usageLink, memberLinks);
        }
        if (sourceLinks.containsInstance(ModelItemLink.class)) {
          WTHashSet modelItemLinks = new WTHashSet();
          modelItemLinks.addAll(sourceLinks.subCollection(ModelItemLink.class, true));
          link2ModelItemLinks.put(usageLink, modelItemLinks);
        }
      }
      WTKeyedMap memberLinkValues = getAttributesToBePublishOnLink(rules, link2MemberLinks);
      WTKeyedMap modelItemLinkValues = getAttributesToBePublishOnLink(rules, link2ModelItemLinks);

      // Member-link results go in first, so model-item results are merged into them.
      link2Values.putAll(memberLinkValues);

      iterator = modelItemLinkValues.wtKeySet().persistableIterator();
      while (iterator.hasNext()) {
        WTPartUsageLink usageLink = (WTPartUsageLink)iterator.next();
        Object[] addedValues = (Object[])modelItemLinkValues.get(usageLink);
        Object[] existingValues = (Object[])link2Values.get(usageLink);
        // When only model-item links produced values for this usage link, their array is used as
        // it stands.
        if (existingValues == null) {
          link2Values.put(usageLink, addedValues);
        }
        else
        {
          QueryResult addedResult = (QueryResult)addedValues[0];
          HashSet addedPublished = (HashSet)addedValues[1];
          HashSet addedOwned = (HashSet)addedValues[2];
          QueryResult existingResult = (QueryResult)existingValues[0];
          HashSet existingPublished = (HashSet)existingValues[1];
          HashSet existingOwned = (HashSet)existingValues[2];
          // Merges in place: the vector and sets inside the member-link array are changed, so that
          // array now holds both kinds of values.
          existingResult.getObjectVectorIfc().getVector().addAll(addedResult.getObjectVectorIfc().getVector());
          existingPublished.addAll(addedPublished);
          existingOwned.addAll(addedOwned);
        }
      }

    }

    return link2Values;
  }

  /**
   * Publishes attributes onto usage links for one group of source links. Each usage link is
   * matched to a rule through its parent part, which is the rule's build target. One source link
   * per rule is sent to the service to get the name list. Then the values from every source link
   * of the usage link are filtered and gathered into one result.
   */
  @SuppressWarnings("deprecation")
private WTKeyedMap getAttributesToBePublishOnLink(WTCollection rules, WTKeyedMap usesLink2MemberLink)
    throws WTException
  {
    if (logger.isTraceEnabled()) {
      logger.trace("Entering getAttributesToPublishOnLink with rules =" + rules + ", usesLink2MemberLink = " + usesLink2MemberLink);
    }

    WTKeyedHashMap target2Rule = new WTKeyedHashMap();
    Iterator ruleIterator = rules.persistableIterator();

    while (ruleIterator.hasNext()) {
      EPMBuildRule rule = (EPMBuildRule)ruleIterator.next();

      if (rule.isBuildAttributesRole()) {
        WTPart part = (WTPart)rule.getBuildTarget();
        // One rule per target part: if several attributes-role rules target the same part, the
        // last one iterated replaces the earlier ones.
        target2Rule.put(part, rule);

        if (logger.isDebugEnabled()) {
          logger.debug("target2Rule rule = " + rule + " part = " + part + " [" + IdentityFactory.getDisplayIdentity(part) + "]");
        }

      }

    }

    WTValuedHashMap rule2Source = new WTValuedHashMap();
    Iterator linkIterator = usesLink2MemberLink.wtKeySet().persistableIterator();

    while (linkIterator.hasNext()) {
      WTPartUsageLink usageLink = (WTPartUsageLink)linkIterator.next();

      // The usage link's parent part is looked up among rule targets. A usage link whose parent is
      // not a rule target gets no result.
      EPMBuildRule rule = (EPMBuildRule)target2Rule.get(usageLink.getUsedBy());
      if (rule != null) {
        WTHashSet sourceLinks = (WTHashSet)usesLink2MemberLink.get(usageLink);
        if (sourceLinks.size() > 0) {
          // Only the first source link is sent to the service for the rule. If several usage links
          // share a parent part, the last one put replaces the rule's source.
          rule2Source.put(rule, sourceLinks.persistableIterator().next());

          if (logger.isDebugEnabled()) {
            logger.debug("rules2Source rule = " + rule + " memberlink = " + rule2Source.getPersistable(rule) + " [" + IdentityFactory.getDisplayIdentity(rule2Source.getPersistable(rule)) + "]");
          }

        }

      }

    }

    WTKeyedHashMap link2Values = new WTKeyedHashMap();
    WTKeyedMap attributesToPublish = EPMStructureHelper.service.getAttributesToPublish(rule2Source, 2);

    // Gathers every source link of every usage link so that their attribute containers are loaded
    // in one call.
    WTHashSet allSourceLinks = new WTHashSet();
    Iterator sourceIterator = usesLink2MemberLink.wtKeySet().persistableIterator();
    while (sourceIterator.hasNext()) {
      Object sourceLinks = usesLink2MemberLink.get(sourceIterator.next());
      allSourceLinks.connectAll((WTHashSet)sourceLinks);
    }

    if (allSourceLinks.size() > 0) {
      refreshAttributeContainer(allSourceLinks);
    }

    linkIterator = usesLink2MemberLink.wtKeySet().persistableIterator();
    while (linkIterator.hasNext()) {
      WTPartUsageLink usageLink = (WTPartUsageLink)linkIterator.next();

      EPMBuildRule rule = (EPMBuildRule)target2Rule.get(usageLink.getUsedBy());
      if (logger.isDebugEnabled()) {
        logger.debug("Processing Usage link = " + usageLink + "  " + IdentityFactory.getDisplayIdentity(usageLink) + " rule = " + rule);
      }

      // Stays null when no rule matched, and then nothing is stored for this usage link.
      Object[] published = null;
      if (rule != null) {
        ArrayList attributeHids = (ArrayList)attributesToPublish.get(rule);

        if (logger.isDebugEnabled()) {
          logger.debug("rule = " + rule + " attributeHids = " + attributeHids);
        }

        WTHashSet sourceLinks = (WTHashSet)usesLink2MemberLink.get(usageLink);

        // Empty accumulators, so a usage link whose source links keep no values still gets an
        // entry with empty results.
        published = new Object[3];
        published[0] = new QueryResult();
        published[1] = new HashSet();
        published[2] = new HashSet();
        Iterator holderIterator = sourceLinks.persistableIterator(); while (holderIterator.hasNext()) {
          IBAHolder holder = (IBAHolder)holderIterator.next();

          ObjectVector values = new ObjectVector();
          AttributeContainer container = holder.getAttributeContainer();
          AbstractValueView[] attributeValues = ((DefaultAttributeContainer)container).getAttributeValues();
          if (attributeValues != null) {
            for (int i = 0; i < attributeValues.length; i++) {
              values.addElement(attributeValues[i]);
            }

          }

          if (logger.isDebugEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append("Attributes on source = ");
            builder.append(holder).append(" values = ");
            for (int i = 0; attributeValues != null && i < attributeValues.length; i++) {
              builder.append(attributeValues[i].getDefinition().getName()).append(" = ").append(attributeValues[i].getLocalizedDisplayString()).append(" , ");
            }

            logger.debug(builder);
          }

          // Each source link supplies its own owned definitions, but all of them are filtered
          // against the same rule's name list. The kept values and the names are appended to the
          // usage link's accumulators.
          Filter filter = new Filter(attributeHids, (Typed)holder);

          values = filter.filterValues(values);

          ((QueryResult)published[0]).getObjectVectorIfc().append(values);
          ((HashSet)published[1]).addAll(filter.getPublishedDefinitions());
          ((HashSet)published[2]).addAll(filter.getOwnedDefinitions());
        }

        link2Values.put(usageLink, published);

        if (logger.isDebugEnabled()) {
          QueryResult result = (QueryResult)published[0];
          StringBuilder filteredBuilder = new StringBuilder();
          while (result.hasMoreElements()) {
            filteredBuilder.append(" , ").append(((AbstractValueView)result.nextElement()).getLocalizedDisplayString());
          }
          result.reset();
          logger.debug("rule = " + rule + " filteredValueString = " + filteredBuilder.toString() + " published definitions  = " + published[1] + " owned definitions  = " + published[2]);
        }
      }

    }

    if (logger.isTraceEnabled())
      logger.trace("Leaving getAttributesToPublishOnLink");
    return link2Values;
  }

  /**
   * Publishes attributes onto usage occurrences. The keys of memberLink2Occurrence are source
   * links, either EPMMemberLink or ModelItemLink, and each maps to a set of PartUsesOccurrence. A
   * member link matches the rule of its parent document. A model-item link matches every rule
   * registered under its parent item's master. Values are computed for each source and each
   * matching rule, and the same array is stored for each occurrence of that source.
   */
  @SuppressWarnings("deprecation")
public WTKeyedMap getAttributesToPublishOnOccurrence(WTCollection rules, WTKeyedMap memberLink2Occurrence)
    throws WTException
  {
    if (logger.isTraceEnabled()) {
      logger.trace("Entering getAttributesToPublishOnOccurrence with rules =" + rules + " , memberLink2Occurrence = " + memberLink2Occurrence);
    }

    WTHashSet buildRules = new WTHashSet();
    Iterator ruleIterator = rules.persistableIterator();

    while (ruleIterator.hasNext()) {
      EPMBuildRule rule = (EPMBuildRule)ruleIterator.next();

      if (rule.isBuildAttributesRole()) {
        buildRules.add(rule);
      }

    }

    if (logger.isDebugEnabled()) {
      logger.debug("buildRules = " + buildRules);
    }

    WTKeyedHashMap document2Rule = new WTKeyedHashMap();

    WTKeyedHashMap itemMaster2Rules = new WTKeyedHashMap();
    Iterator buildRuleIterator = buildRules.persistableIterator();
    while (buildRuleIterator.hasNext())
    {
      EPMBuildRule rule = (EPMBuildRule)buildRuleIterator.next();

      // Model-item rules are grouped by item master reference, since several rules can share one
      // model item.
      if ((rule.getModelItemMasterReference() != null) && (rule.getModelItemMasterReference().getKey() != null))
      {
        WTHashSet itemRules = (WTHashSet)itemMaster2Rules.get(rule.getModelItemMasterReference());
        if (itemRules == null) {
          itemRules = new WTHashSet();
          itemMaster2Rules.put(rule.getModelItemMasterReference(), itemRules);
        }

        itemRules.add(rule);
      }
      else
      {
        EPMDocument document = (EPMDocument)rule.getBuildSource();
        // One rule per document: a later rule for the same document replaces the earlier one.
        document2Rule.put(document, rule);

        // Document-level rules are also registered under the document's root item master, so
        // model-item links whose parent is the root item find them.
        ModelItem rootItem = document.getRootItem();
        if (rootItem != null) {
          WTHashSet rootItemRules = (WTHashSet)itemMaster2Rules.get(rootItem.getMasterReference());
          if (rootItemRules == null) {
            rootItemRules = new WTHashSet();
            itemMaster2Rules.put(rootItem.getMasterReference(), rootItemRules);
          }

          rootItemRules.add(rule);
        }
      }
    }

    WTValuedHashMap rule2Source = new WTValuedHashMap();
    Iterator sourceIterator = memberLink2Occurrence.wtKeySet().persistableIterator();

    while (sourceIterator.hasNext()) {
      Typed source = (Typed)sourceIterator.next();
      // Rules matching this source link: at most one for a member link, possibly several for a
      // model-item link.
      WTHashSet sourceRules = new WTHashSet();
      if ((source instanceof EPMMemberLink)) {
        EPMBuildRule rule = (EPMBuildRule)document2Rule.get(((EPMMemberLink)source).getUsedBy());
        if (rule != null)
          sourceRules.add(rule);
      }
      else if ((source instanceof ModelItemLink)) {
        WTHashSet itemRules = (WTHashSet)itemMaster2Rules.get(((ModelItemLink)source).getParent().getMasterReference());
        if (itemRules != null) {
          sourceRules.addAll(itemRules);
        }

      }

      Iterator sourceRuleIterator = sourceRules.persistableIterator();
      while (sourceRuleIterator.hasNext()) {
        EPMBuildRule rule = (EPMBuildRule)sourceRuleIterator.next();
        // Each rule keeps a single source in rule2Source. If a rule matches several source links,
        // the last one put is the one the service sees.
        rule2Source.put(rule, source);

        if (logger.isDebugEnabled()) {
          logger.debug("rules2Source rule = " + rule + " memberlink = " + source);
        }
      }

    }

    WTKeyedHashMap occurrence2Values = new WTKeyedHashMap();
    WTKeyedMap attributesToPublish = EPMStructureHelper.service.getAttributesToPublish(rule2Source, 3);

    // Loads the containers of all source links before reading values. Keys that are not IBAHolders
    // are skipped inside refreshAttributeContainer.
    refreshAttributeContainer(memberLink2Occurrence.wtKeySet());

    sourceIterator = memberLink2Occurrence.wtKeySet().persistableIterator();
    while (sourceIterator.hasNext()) {
      Typed source = (Typed)sourceIterator.next();

      if (logger.isDebugEnabled()) {
        logger.debug("Processing memberLink = " + source);
      }

      // Repeats the rule matching done before the service call. The two passes must stay the same,
      // or rules would be read with no name list.
      WTHashSet sourceRules = new WTHashSet();
      if ((source instanceof EPMMemberLink)) {
        EPMBuildRule rule = (EPMBuildRule)document2Rule.get(((EPMMemberLink)source).getUsedBy());
        if (rule != null)
          sourceRules.add(rule);
      }
      else if ((source instanceof ModelItemLink)) {
        WTHashSet itemRules = (WTHashSet)itemMaster2Rules.get(((ModelItemLink)source).getParent().getMasterReference());
        if (itemRules != null) {
          sourceRules.addAll(itemRules);
        }

      }

      Iterator sourceRuleIterator = sourceRules.persistableIterator();
      while (sourceRuleIterator.hasNext())
      {
        EPMBuildRule rule = (EPMBuildRule)sourceRuleIterator.next();
        ArrayList attributeHids = (ArrayList)attributesToPublish.get(rule);

        ObjectVector values = new ObjectVector();

        if (logger.isDebugEnabled()) {
          logger.debug("rule = " + rule + " attributeHids = " + attributeHids);
        }

        AttributeContainer container = source.getAttributeContainer();
        AbstractValueView[] attributeValues = ((DefaultAttributeContainer)container).getAttributeValues();
        if (attributeValues != null) {
          for (int i = 0; i < attributeValues.length; i++) {
            values.addElement(attributeValues[i]);
          }

        }

        if (logger.isDebugEnabled()) {
          StringBuilder builder = new StringBuilder("Attributes on source = ");
          builder.append(source).append(" values = ");
          for (int j = 0; attributeValues != null && j < attributeValues.length; j++) {
            builder.append(attributeValues[j].getDefinition().getName()).append(" = ").append(attributeValues[j].getLocalizedDisplayString()).append(" , ");
          }

          logger.debug(builder);
        }

        // The source link's own type supplies the owned definitions for this result.
        Filter filter = new Filter(attributeHids, source);

        values = filter.filterValues(values);

        Object[] published = new Object[3];
        published[0] = new QueryResult(values);
        published[1] = filter.getPublishedDefinitions();
        published[2] = filter.getOwnedDefinitions();

        // All occurrences of this source share one array object. When several rules match the
        // source, the later rule's array replaces the earlier one for each occurrence.
        WTHashSet occurrences = (WTHashSet)memberLink2Occurrence.get(source);
        Iterator occurrenceIterator = occurrences.persistableIterator();
        while (occurrenceIterator.hasNext()) {
          PartUsesOccurrence occurrence = (PartUsesOccurrence)occurrenceIterator.next();
          occurrence2Values.put(occurrence, published);

          if (logger.isDebugEnabled()) {
            QueryResult result = (QueryResult)published[0];
            StringBuilder filteredBuilder = new StringBuilder();
            while (result.hasMoreElements()) {
              filteredBuilder.append(" , ").append(((AbstractValueView)result.nextElement()).getLocalizedDisplayString());
            }
            result.reset();
            logger.debug("rule = " + rule + " filteredValueString = " + filteredBuilder.toString() + " published definitions  = " + published[1] + " owned definitions  = " + published[2]);
          }
        }
      }

    }

    if (logger.isTraceEnabled()) {
      logger.trace("Leaving getAttributesToPublishOnOccurrence");
    }
    return occurrence2Values;
  }

  /**
   * The current format has no fields after the version number, so reading succeeds without
   * consuming more input.
   */
  private boolean readVersion957977401221134810L(ObjectInput input, long version, boolean superDone)
    throws IOException, ClassNotFoundException
  {
    return true;
  }

  /**
   * Loads attribute containers only for the IBAHolder members whose container is still null, using
   * a single service call. An empty collection returns at once, and a RemoteException is rethrown
   * as a WTException.
   */
  private void refreshAttributeContainer(WTCollection objects)
    throws WTException
  {
    if (objects.size() == 0)
      return;
    try
    {
      WTCollection holders = objects.subCollection(IBAHolder.class);
      WTCollection unloadedHolders = new WTHashSet();
      Iterator iterator = holders.persistableIterator();
      while (iterator.hasNext()) {
        IBAHolder holder = (IBAHolder)iterator.next();
        // Holders that already have a container are left alone, so values already loaded are not
        // fetched again.
        if (holder.getAttributeContainer() == null)
          unloadedHolders.connect((Persistable)holder, holders);
      }
      if (unloadedHolders.size() > 0)
        IBAValueHelper.service.refreshAttributeContainer(unloadedHolders);
    }
    catch (RemoteException e)
    {
      throw new WTException(e);
    }
  }

  /**
   * Keeps only attribute values whose definition name is in the publishable list. It also records
   * the names owned by the soft type of the object it is built with.
   */
  protected static class Filter
  {
    public Filter(ArrayList attributeHids, Typed typed)
      throws WTException
    {
      this.definitions = new HashSet();
      // Copies the name list into a set so each value is checked by hash lookup. Duplicate names
      // in the list collapse to one.
      this.definitions.addAll(attributeHids);

      this.ownedDefinitions = new HashSet();
      AttributeTypeIdentifier[] softSchemaAttributes = EPMSoftTypeServerUtilities.getSoftSchemaAttributes(typed.getTypeDefinitionReference());
      if (softSchemaAttributes != null)
        for (int i = 0; i < softSchemaAttributes.length; i++)
        {
          // External names are trimmed, so surrounding whitespace in the type definition does not
          // stop a name from being recorded.
          this.ownedDefinitions.add(EPMSoftTypeServerUtilities.getExternalHid(softSchemaAttributes[i]).trim());
        }
    }

    /**
     * Returns a new vector in the input order. Duplicate values are kept, and the input vector is
     * left unchanged.
     */
    protected ObjectVector filterValues(ObjectVector values)
      throws WTException
    {
      ObjectVector filtered = new ObjectVector();
      Enumeration enumeration = values.elements();
      while (enumeration.hasMoreElements()) {
        AbstractValueView view = (AbstractValueView)enumeration.nextElement();
        // Matching is exact, case-sensitive string equality between the definition name and a
        // publishable name.
        String name = view.getDefinition().getName();

        if (this.definitions.contains(name)) {
          filtered.addElement(view);
        }
      }
      return filtered;
    }

    /**
     * Returns the set itself, not a copy, so a caller that adds to it also changes what this
     * filter reports.
     */
    public HashSet getPublishedDefinitions() {
      return this.definitions;
    }

    public HashSet getOwnedDefinitions() {
      return this.ownedDefinitions;
    }

    /**
     * These initial sets are replaced in the constructor, so the sets callers see always come from
     * the constructor.
     */
    private HashSet definitions = new HashSet();
    private HashSet ownedDefinitions = new HashSet();
  }
}
