/*
 * Finds the access control rules whose deletion would conflict with what is stored. It takes a
 * collection of WTAclEntry objects and groups them by their ACL reference (the policy rule). It
 * checks DELETE permission on those rules and refreshes the rules and entries. Each entry becomes
 * an AccessControlRule selector holding a map from permission type to entry. That map is then
 * compared with entries looked up from the database: selectors absent there are dropped, equal
 * ones pass, and mismatches become conflict rules carrying permission sets and entry ids.
 */
package wt.access;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomainServerHelper;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.RefreshSpec;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.lifecycle.State;
import wt.log4j.LogR;
import wt.org.WTPrincipalReference;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

public class BACAccessControlSvrHelper
{
  private static final String CLASSNAME = BACAccessControlSvrHelper.class.getName();
  private static final String ADMIN_RESOURCE = "wt.admin.adminResource";
  private static final String ACCESSRESOURCE = "wt.access.accessResource";

  private static Logger LOGGER = LogR.getLogger(CLASSNAME);

  /**
   * Returns null, not an empty set, when the input is null or empty, when every member is null, or
   * when nothing conflicts. Steps run in a fixed order: group entries by rule, gather all entries
   * (failing if a rule has none), check DELETE access, refresh, build the per-selector maps, look
   * up stored entries, and compare.
   */
  public static Set<AccessControlRule> getAccessControlRuleWithConflicts(WTCollection policyRuleMemberCollection)
    throws WTException
  {
    WTKeyedHashMap rulesMap = new WTKeyedHashMap();

    if ((policyRuleMemberCollection == null) || (policyRuleMemberCollection.isEmpty()))
    {
      return null;
    }

    populateRulesMapWithWtAclEntries(rulesMap, policyRuleMemberCollection);

    // Empty here only when every member of the input was null, because null members are skipped
    // during grouping.
    if (rulesMap.isEmpty())
    {
      return null;
    }

    // Outer key is the rule selector; the inner map goes from permission type to entry, so a later
    // entry with the same type for the same selector replaces the earlier one.
    Map<AccessControlRuleSelector, Map<Integer, WTAclEntry>> aclEntriesToDeleteMap = new HashMap();
    Map<AccessControlRuleSelector, WTAclEntry> selectorToWtAclEntryMap = new HashMap();
    Map<AccessControlRuleSelector, AccessPolicyRule> selectorToPolicyRuleMap = new HashMap();
    // Groups the built rules by the policy rule's access selector; this map, the selectors and the
    // rule-id map are the inputs to the database lookup.
    Map<AccessSelector, Set<AccessControlRule>> selectorToRuleSet = new HashMap();
    Set<AccessSelector> ruleSelectors = new HashSet();

    WTSet policyRules = rulesMap.wtKeySet();
    
    Collection persistablePolicyRules = policyRules.persistableCollection();

    AccessPolicyRule policyRule = null;
    
    WTHashSet entriesSet = new WTHashSet();

    // Runs before the access check, so a rule with a null or empty entry set fails with
    // WTInvalidParameterException before any permission or refresh work.
    addAllEntriesInSet(rulesMap, persistablePolicyRules, entriesSet);

    AccessControlHelper.manager.checkAccess(persistablePolicyRules, AccessPermission.DELETE);

    try
    {
      // The refresh runs with access checks disabled, after DELETE access has already been checked
      // on the rules.
      createRefreshSpecAndRefreshCollections(policyRules, entriesSet);

      Iterator it = persistablePolicyRules.iterator();

      while (it.hasNext())
      {
        policyRule = (AccessPolicyRule)it.next();

        // The external type identifier, not the raw type id, is what goes into each
        // AccessControlRule.
        String selectorTypeDisplayString = TypedUtility.getExternalTypeIdentifier(policyRule.getSelector().getTypeId());
        AccessSelector ruleSelector = policyRule.getSelector();
        ruleSelectors.add(ruleSelector);

        WTSet ruleEntriesSet = (WTSet)rulesMap.get(policyRule);
        AdminDomainRef domainRef = policyRule.getDomainRef();
        State ruleSelectorState = null;
        String ruleSelectorStateName = ruleSelector.getStateName();

        // A state name of "ALL" leaves the state null; any other name is converted with
        // State.toState.
        if (!(ruleSelectorStateName.equals("ALL")))
        {
          ruleSelectorState = State.toState(ruleSelectorStateName);
        }

        throwExceptionIfWtAclEntriesForRuleAreEmpty(ruleSelector, ruleEntriesSet, domainRef, ruleSelectorStateName);

        String logDomainPath = null;

        Iterator itr = ruleEntriesSet.persistableIterator();

        while (itr.hasNext())
        {
          WTAclEntry aclEntry = (WTAclEntry)itr.next();

          WTPrincipalReference wtPrincipalReference = aclEntry.getPrincipalReference();

          AccessControlRule acRule = new AccessControlRule(domainRef, selectorTypeDisplayString, ruleSelectorState, wtPrincipalReference);

          acRule.setAllExceptPrincipal(aclEntry.isAllExceptPrincipal());

          AccessControlRuleSelector acRuleSelector = acRule.getAccessControlRuleSelector();

          selectorToPolicyRuleMap.put(acRuleSelector, policyRule);

          if (selectorToRuleSet.get(ruleSelector) == null)
          {
            Set newSet = new HashSet();
            newSet.add(acRule);
            selectorToRuleSet.put(ruleSelector, newSet);
          }
          else
          {
            ((Set)selectorToRuleSet.get(ruleSelector)).add(acRule);
          }

          Map aclEntryMap;
          // Example: a grant entry of type 0 and a deny entry of type 1 with the same selector end
          // up in one inner map, {0→grant, 1→deny}.
          if ((aclEntryMap = (Map)aclEntriesToDeleteMap.get(acRuleSelector)) == null)
          {
            Map newEntryMap = new HashMap();
            newEntryMap.put(aclEntry.getPermissionType(), aclEntry);
            aclEntriesToDeleteMap.put(acRuleSelector, newEntryMap);
          }
          else
          {
            ((Map)aclEntriesToDeleteMap.get(acRuleSelector)).put(aclEntry.getPermissionType(), aclEntry);
          }
        }

      }

      Map<Long, AccessSelector> ruleToSelectorMap = populatePolicyRuleToAccessSelectorMap(policyRules);

      Set apCriterias = new HashSet();
      apCriterias.addAll(aclEntriesToDeleteMap.keySet());

      // The result is read below as selector → (permission type → stored entry), the same shape as
      // aclEntriesToDeleteMap, so the two can be compared directly.
      Map wtAclEntriesFromDb = AccessControlServerHelper.lookupAclEntriesByApr(selectorToRuleSet, apCriterias, ruleToSelectorMap);

      Set conflictRuleSet = new HashSet();

      Map aclsToDeleteMap = null;
      Map existingAclsMap = null;

      Iterator selectorIt = aclEntriesToDeleteMap.keySet().iterator();

      while (selectorIt.hasNext())
      {
        AccessControlRuleSelector acRuleSelector = (AccessControlRuleSelector)selectorIt.next();

        aclsToDeleteMap = (Map)aclEntriesToDeleteMap.get(acRuleSelector);
        existingAclsMap = (Map)wtAclEntriesFromDb.get(acRuleSelector);

        logSelectorAndWtAclEntriesInfoForPACR(acRuleSelector, aclsToDeleteMap, existingAclsMap);

        // Removing through the iterator drops the selector from aclEntriesToDeleteMap while
        // iterating, without a ConcurrentModificationException.
        if (existingAclsMap == null)
        {
          if (LOGGER.isDebugEnabled())
          {
            LOGGER.debug(" BACAccessControlSvrHelper.getAccessControlRuleWithConflicts >>> Access Control Rule does not exist, so ignore it: " + acRuleSelector);
          }

          selectorIt.remove();
        }
        else if (aclsToDeleteMap.entrySet().equals(existingAclsMap.entrySet()))
        {
          if (LOGGER.isDebugEnabled())
          {
            LOGGER.debug(" BACAccessControlSvrHelper.getAccessControlRuleWithConflicts >>> There is no mismatch of a rule(s) to delete and an existing rule(s). Thus no conflict(s) is/are recorded.");
          }
        }
        else
        {
          if (LOGGER.isDebugEnabled())
          {
            LOGGER.debug(" BACAccessControlSvrHelper.getAccessControlRuleWithConflicts >>> There is a mismatch of a rule to delete and an existing rule hence we have conflict(s)" + acRuleSelector);
          }

          conflictRuleSet.add(populateAccessControlRuleDetails(acRuleSelector, aclsToDeleteMap));
        }

      }

      if (conflictRuleSet.isEmpty())
      {
        return null;
      }

      return conflictRuleSet;
    }
    catch (WTPropertyVetoException wtPropertyVetoException)
    {
    	throw new WTException(wtPropertyVetoException);
    }
  }

  /**
   * Fills grant, deny and absolute-deny details from map keys 0, 1 and 2. A detail is set only
   * when its key is present and the entry's own permission type matches that key; all other keys
   * are ignored. A null or empty map gives a rule carrying only the selector.
   */
  private static AccessControlRule populateAccessControlRuleDetails(AccessControlRuleSelector aclRuleSelector, Map<Integer, WTAclEntry> aclsToDeleteMap)
  {
    AccessControlRule policyRuleConflict = new AccessControlRule();

    policyRuleConflict.setAccessControlRuleSelector(aclRuleSelector);

    if ((aclsToDeleteMap == null) || (aclsToDeleteMap.isEmpty()))
    {
      return policyRuleConflict;
    }

    WTAclEntry AClEntry = (WTAclEntry)aclsToDeleteMap.get(Integer.valueOf(0));

    if ((AClEntry != null) && (AClEntry.getPermissionType() == 0))
    {
      policyRuleConflict.setGrantPermissions(AClEntry.getPermissionSet());

      policyRuleConflict.setGrantEntryId(PersistenceHelper.getObjectIdentifier(AClEntry));
    }

    AClEntry = (WTAclEntry)aclsToDeleteMap.get(Integer.valueOf(1));

    if ((AClEntry != null) && (AClEntry.getPermissionType() == 1))
    {
      policyRuleConflict.setDenyPermissions(AClEntry.getPermissionSet());

      policyRuleConflict.setDenyEntryId(PersistenceHelper.getObjectIdentifier(AClEntry));
    }

    AClEntry = (WTAclEntry)aclsToDeleteMap.get(Integer.valueOf(2));

    if ((AClEntry != null) && (AClEntry.getPermissionType() == 2))
    {
      policyRuleConflict.setAbsoluteDenyPermissions(AClEntry.getPermissionSet());

      policyRuleConflict.setAbsoluteDenyEntryId(PersistenceHelper.getObjectIdentifier(AClEntry));
    }

    return policyRuleConflict;
  }

  /**
   * Keys each rule's selector by the numeric id of its persistent object identifier, the form the
   * database lookup expects.
   */
  private static Map<Long, AccessSelector> populatePolicyRuleToAccessSelectorMap(WTSet policyRules) throws WTException
  {

    Map ruleToSelectorMap = new HashMap();

    Iterator it = policyRules.persistableIterator();

    while (it.hasNext())
    {
      AccessPolicyRule policyRule = (AccessPolicyRule)it.next();

      long ruleObjectIdentifier = policyRule.getPersistInfo().getObjectIdentifier().getId();
      AccessSelector ruleSelector = policyRule.getSelector();

      ruleToSelectorMap.put(Long.valueOf(ruleObjectIdentifier), ruleSelector);
    }

    return ruleToSelectorMap;
  }

  /**
   * Throws only when the set is non-null and empty. The message arguments are the domain path, the
   * external type, and the state name, or an admin resource message when that name is null.
   */
  private static void throwExceptionIfWtAclEntriesForRuleAreEmpty(AccessSelector ruleSelector, WTSet entriesSet, AdminDomainRef domainRef, String ruleSelectorStateName)
  {
    if ((entriesSet != null) && (entriesSet.isEmpty()))
    {
      String logDomainPath = AdministrativeDomainServerHelper.manager.getLogDomainPath(domainRef);

      Object[] paramValues = { logDomainPath, TypedUtility.getExternalTypeIdentifier(ruleSelector.getTypeId()), (ruleSelectorStateName == null) ? new WTMessage("wt.admin.adminResource", "16", null) : ruleSelectorStateName, null, null, 
        new WTMessage("wt.access.accessResource", "39", (Object[]) null) };

      throw new WTInvalidParameterException("wt.access.accessResource", "18", paramValues);
    }
  }

  /**
   * Both collections are refreshed with the same spec, which has access checks disabled and fixed
   * delete and stale actions.
   */
  private static void createRefreshSpecAndRefreshCollections(WTSet policyRules, WTHashSet entriesSet)
    throws WTPropertyVetoException, WTException
  {
    RefreshSpec refreshSpec = new RefreshSpec();
    refreshSpec.setDisableAccess(true);
    refreshSpec.setDeleteAction(1);
    refreshSpec.setStaleAction(8);

    CollectionsHelper.manager.refresh(policyRules, refreshSpec);
    CollectionsHelper.manager.refresh(entriesSet, refreshSpec);
  }

  /**
   * Builds the union of every rule's entries into entriesSet. It fails on the first rule whose
   * entry set is null or empty.
   */
  private static void addAllEntriesInSet(WTKeyedHashMap rulesMap, Collection persistablePolicyRules, WTHashSet entriesSet)
  {
    AccessPolicyRule policyRule = null;

    Iterator it = persistablePolicyRules.iterator();

    while (it.hasNext())
    {
      policyRule = (AccessPolicyRule)it.next();
      WTSet entriesForThisRule = null;

      entriesForThisRule = (WTSet)rulesMap.get(policyRule);

      if (LOGGER.isDebugEnabled())
      {
        LOGGER.debug(" BACAccessControlSvrHelper.getAccessControlRuleWithConflicts >>> Input AccessPolicyRule: " + policyRule);
        LOGGER.debug(" BACAccessControlSvrHelper.getAccessControlRuleWithConflicts >>>   Input entriesSet: " + entriesForThisRule);
      }

      if ((entriesForThisRule == null) || (entriesForThisRule.isEmpty()))
      {
        Object[] messageArgs = { "rulesMap.entriesSet" };
        throw new WTInvalidParameterException(null, "wt.admin.adminResource", "18", messageArgs);
      }

      entriesSet.addAll(entriesForThisRule);
    }
  }

  /**
   * Null members are skipped. The keyed map turns each ACL reference into a key, so
   * rulesMap.wtKeySet later yields the policy rules themselves.
   */
  private static void populateRulesMapWithWtAclEntries(WTKeyedHashMap rulesMap, WTCollection policyRuleMemberCollection)
    throws WTException
  {
    Iterator it = policyRuleMemberCollection.persistableIterator();

    while (it.hasNext())
    {
      Object obj = it.next();
      if (obj != null)
      {
        WTAclEntry AClEntry = (WTAclEntry)obj;

        ObjectReference objectRef = AClEntry.getAclReference();

        WTSet entryList = null;

        if (rulesMap.get(objectRef) == null)
        {
          entryList = new WTHashSet();
          rulesMap.put(objectRef, entryList);
        }
        else
        {
          entryList = (WTSet)rulesMap.get(objectRef);
        }

        entryList.add(AClEntry);
      }
    }
  }

  /**
   * Writes the selector and both entry maps at debug level only, before they are compared.
   */
  private static void logSelectorAndWtAclEntriesInfoForPACR(AccessControlRuleSelector selector, Map<Integer, WTAclEntry> aclsToDeleteMap, Map<Integer, WTAclEntry> existingAclsMap)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug(" BACAccessControlSvrHelper.getAccessControlRuleWithConflicts >>> AccessControlRule: " + selector);
      LOGGER.debug(" BACAccessControlSvrHelper.getAccessControlRuleWithConflicts >>>   aclsToDelete: " + aclsToDeleteMap);
      LOGGER.debug(" BACAccessControlSvrHelper.getAccessControlRuleWithConflicts >>>   existingAcls: " + existingAclsMap);
    }
  }
}
