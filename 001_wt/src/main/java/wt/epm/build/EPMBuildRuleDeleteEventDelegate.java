/*
 * Cleans up after build rules are deleted. processEvent splits the rules into EPMBuildRule and
 * EPMDerivedRepRule sets and throws a WTException for any other type before anything is removed.
 * For structure rules it removes other copies of the same rules whose source is a private working
 * copy, a sandbox copy, or an abandoned, terminal or deprecated sandbox object. It then marks
 * build-structure targets as not built, removes the matching EPMBuildHistory rows, and dispatches
 * NOTIFY_CHANGE_BUILDRULE. For derived representation rules it removes the matching
 * EPMDerivedRepHistory rows. Externalization writes and accepts a single version number.
 */
package wt.epm.build;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import wt.build.BuildRule;
import wt.build.BuildRuleEventDelegate;
import wt.build.BuildServiceUtility;
import wt.epm.EPMDocument;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.epm.structure.StructureServiceUtility;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.LinkUtilities;
import wt.events.KeyedEvent;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.sandbox.SandboxHelper;
import wt.util.WTException;
import wt.vc.Versioned;
import wt.vc.wip.WorkInProgressHelper;

/**
 * Event delegate to take care of deletion update state for build rules.
 */
public class EPMBuildRuleDeleteEventDelegate implements BuildRuleEventDelegate, Externalizable
{
	private static final String RESOURCE =
		"wt.epm.build.buildResource";
	
	private static final String CLASSNAME = EPMBuildRuleDeleteEventDelegate.class.getName();
	
	/**
	 * @serial field
	 */
	static final long serialVersionUID = 1;
	
	/**
	 * external version unique id
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
	 
	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput output) throws IOException
	{
		// No instance state exists, so the version is all that is written.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
	{
		final long version = input.readLong();

		if (version == EXTERNALIZATION_VERSION_UID)
		{
			return;
		}
		else
		{
		
			// Any version other than the current one is rejected, for example a stream written
			// with 5.
			throw new InvalidClassException(CLASSNAME, 
	  				"Local class not compatible:"+
				" stream classdesc externalizationVersionUID="+version+ 
					" local class externalizationVersionUID="+EXTERNALIZATION_VERSION_UID);
		}
	}

	/* (non-Javadoc)
	 * @see wt.build.BuildRuleEventDelegate#processEvent(wt.build.BuildRule[], wt.events.KeyedEvent)
	 */
	public void processEvent(BuildRule[] rules, KeyedEvent event)
		throws WTException
	{
		WTHashSet structureBuildRules =	new WTHashSet();
		WTHashSet derivedBuildRules =	new WTHashSet();
		

		int i;
		
		// Every rule is classified first, so an unsupported type aborts before any deletion or
		// query.
		for(i = 0; i < rules.length; ++i)
		{
											// process one rule at a time.
			final BuildRule rule = rules[i];
			if(rule instanceof EPMBuildRule)
			{
				structureBuildRules.add(rule);
	
			}
			else if(rule instanceof EPMDerivedRepRule)
			{
				derivedBuildRules.add(rule);
				
			}
			else
			{
				Object[] arrayOfStrings = {"BuildRuleDeleteEventDelegate event target", rule.getClass(), "EPMBuildRule"};
				throw new WTException(RESOURCE,"10" , arrayOfStrings);
			}
		}


										// delete the related build rules and
										// flush all the dependent build histories.


		if(structureBuildRules.size() > 0)
		{

			WTHashSet newSourcesFromDeletedRules = new WTHashSet();
			WTHashSet targetsWithDirtyBuildRules = new WTHashSet();
		
			// iterate through the links and prepare my queries.
			 
			final long[] buildRuleIDs = new long[structureBuildRules.size()];
			int j = 0;
			Iterator iter = structureBuildRules.persistableIterator();
			while(iter.hasNext())
			{
				EPMBuildRule buildRule = (EPMBuildRule)iter.next();
				 
				// Other rule objects can carry the same unique ID. deleteBuildRulesWithSources
				// matches them by this ID, and the history query uses it.
				buildRuleIDs[j++] = buildRule.getUniqueID();

				// Collects role B (target) objects, used to restrict the history query to these
				// targets.
				newSourcesFromDeletedRules.add(buildRule.getRoleBObject());
				
				// Only rules in the build-structure role make their target count as not built.
				if(buildRule.isBuildStructureRole())
				{
					targetsWithDirtyBuildRules.add(buildRule.getRoleBObject());
				}
				
			}

			// Removes matching copies before the targets are marked and the histories are deleted.
			deleteBuildRulesWithSources(structureBuildRules);
									// mark these targets as non built
			BuildServiceUtility.markAsNonBuilt(targetsWithDirtyBuildRules);
			
			{
                QuerySpec query = new QuerySpec(EPMBuildHistory.class);
				// Histories must match both a deleted rule's ID and one of the collected targets.
				// A history with the same rule ID but another target is kept.
				query.appendWhere(new SearchCondition(EPMBuildHistory.class, "buildRuleID", buildRuleIDs), 0, -1);
				query.appendAnd();
				query.appendWhere(new SearchCondition(EPMBuildHistory.class, "roleBObjectRef.key.id",
						EPMQueryHelper.extractIds(newSourcesFromDeletedRules)));
											
				QueryResult queryResult = PersistenceHelper.manager.find(query);
				PersistenceServerHelper.manager.remove(new WTHashSet(queryResult.getObjectVectorIfc().getVector()));
			}
			{
                WTKeyedMap rolesMapping = new WTKeyedHashMap();
                // Notifies listeners with the roles of the deleted rules, and only if any were
                // cached.
                EPMBuildServiceUtility.cacheRolesFromBinaryLinks(structureBuildRules, rolesMapping);
                if(!rolesMapping.isEmpty())
			    {
				    EPMBuildServiceUtility.dispatchBuildServiceEvent(
						    "NOTIFY_CHANGE_BUILDRULE",
						    rolesMapping.wtKeySet(), null, rolesMapping);
			    }
			}
		}
		
		if(derivedBuildRules.size() > 0)
		{

			// iterate through the links and prepare my queries.

			final long[] buildRuleIDs = new long[derivedBuildRules.size()];
			int j = 0;
			WTHashSet allTargetsFromRules = new WTHashSet();
			Iterator iter = derivedBuildRules.persistableIterator();
			while(iter.hasNext())
			{
				EPMDerivedRepRule buildRule = (EPMDerivedRepRule)iter.next();
				
				buildRuleIDs[j++] = buildRule.getUniqueID();

				// Targets restrict the derived history query in the same way as for structure
				// rules.
				allTargetsFromRules.add(buildRule.getRoleBObject());
			}
			// flush all the dependent derived representation histories.

			{
                QuerySpec query = new QuerySpec(EPMDerivedRepHistory.class);
				// Same AND of rule IDs and targets as for build histories, applied to derived
				// representation histories.
				query.appendWhere(new SearchCondition(EPMDerivedRepHistory.class, "buildRuleID", buildRuleIDs), 0, -1);
				query.appendAnd();
				query.appendWhere(new SearchCondition(EPMDerivedRepHistory.class, "roleBObjectRef.key.id",
						EPMQueryHelper.extractIds(allTargetsFromRules)));

				QueryResult queryResult = PersistenceHelper.manager.find(query);
				PersistenceServerHelper.manager.remove(new WTHashSet(queryResult.getObjectVectorIfc().getVector()));
			}
		}

	}
	
	/**
	 * Deletes the other copies of the given build rules whose source is a
	 * private working copy, a sandbox copy, or an abandoned, terminal or
	 * deprecated sandbox object.
	 */
	private void deleteBuildRulesWithSources(WTCollection rules)
		throws WTException
	{
		// An empty collection does nothing.
		if(!rules.isEmpty())
		{
			WTHashSet targets = new WTHashSet();		
			HashSet ruleIds = new HashSet();		
			
			Iterator ii = rules.persistableIterator();
			int i = 0;
		
			while (ii.hasNext())
			{
				EPMBuildRule rule = (EPMBuildRule)ii.next();		
				ruleIds.add(rule.getUniqueID());	
				targets.add(rule.getRoleBObject());
			}
			
			NavigateCollectors.LinksObjects nc = new NavigateCollectors.LinksObjects(new WTHashSet());

			// Finds every EPMBuildRule of these targets through the buildSource role, including
			// rules that are not being deleted.
			WTHashSet allRules =  (WTHashSet) EPMSrvStructureHelper.service.expand(targets, EPMBuildRule.class, "buildSource",null, nc);
			
			LinkUtilities.inflateRoleObjects(rules, EPMBuildRule.class, "roleBObject", targets);
			
			ArrayList linksToDelete = new ArrayList();
			

			ii = allRules.persistableIterator();
			while (ii.hasNext())
			{
				EPMBuildRule rule = (EPMBuildRule)ii.next();

				// Picks rules that are not among those being deleted but share a unique ID with
				// one of them.
				if(! rules.contains(rule) && ruleIds.contains(rule.getUniqueID()))
				{
					EPMDocument source = (EPMDocument)rule.getBuildSource();
					WTContainerRef cref = ((WTContained)source).getContainerReference();
					// Such a copy is removed only when its source is one of these kinds; a copy
					// with any other source stays.
					if(WorkInProgressHelper.isPrivateWorkingCopy(source) ||
					   isSandboxCopy(source, cref) ||
					   SandboxHelper.isObjectAbandoned(source) ||
					   SandboxHelper.isObjectTerminal(source) ||
					   SandboxHelper.isObjectDeprecated(source) )
					{
						linksToDelete.add(rule);
					}
				}
			}
			
			if(! linksToDelete.isEmpty())	
			{
				// The association links are created from the rules while they still exist, just
				// before they are removed.
				StructureServiceUtility.createEPMBuildRuleAssociationLinks(linksToDelete);				
				PersistenceServerHelper.manager.remove(new WTHashSet(linksToDelete));
			}
		}
	}
	
	
	/**
	 * The container passed in is the source's own, so the result is true when the original copy
	 * lives elsewhere.
	 */
	private boolean isSandboxCopy(Versioned versioned, WTContainerRef work) 
	{
		// A sandbox copy lives in another container than its PDM original.
		Versioned vwt = SandboxHelper.service.getOriginalCopyOf(versioned);
		WTContained wcIt = (WTContained)vwt;
		WTContainerRef contRef = wcIt.getContainerReference();
		return !contRef.equals(work);
	}	
	
}
