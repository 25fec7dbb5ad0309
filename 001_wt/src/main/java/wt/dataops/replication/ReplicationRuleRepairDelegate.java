/*
 * Checks, while collection criteria are being repaired, that a replication rule still has at least
 * one target vault. The vault lookup runs with access enforcement switched off, and the earlier
 * setting is put back in a finally block. If no vault is found, it throws unless
 * FvProperties.ALLOW_ENABLE_REPLRULE_NO_VAULT is set; in that case it logs an info message and
 * lets the repair go ahead.
 */
package wt.dataops.replication;

import com.ptc.windchill.enterprise.replication.server.ReplicationRuleHelper;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import wt.dataops.objectcol.CollectionCriteria;
import wt.dataops.objectcol.CollectionCriteriaRepairDelegate;
import wt.fv.FvProperties;
import wt.log4j.LogR;
import wt.session.SessionServerHelper;
import wt.util.WTException;

public class ReplicationRuleRepairDelegate implements CollectionCriteriaRepairDelegate{

	private static final String CLASSNAME = ReplicationRuleRepairDelegate.class.getName();
	private static final Logger logger = LogR.getLogger(CLASSNAME);

	@Override
	public CollectionCriteria repairCriteria(CollectionCriteria collectionCriteria) throws WTException {

		if (logger.isDebugEnabled()){
			logger.debug("ReplicationRuleRepairDelegate: repairCriteria method parameters");
			logger.debug("Collection Criteria - " + collectionCriteria);
		}
		
		// Null criteria are handed straight back with no vault check and no exception.
		if (collectionCriteria == null) return collectionCriteria;
		
		boolean targetVaultFound = false;
		// setAccessEnforced returns the previous setting, which is kept so it can be restored
		// exactly instead of being forced back to true.
		boolean prevACL = SessionServerHelper.manager.setAccessEnforced(false);
		try	{
			ArrayList targetVaultList = ReplicationRuleHelper.getVaultListForCriteria(collectionCriteria);
			// A null list and an empty list both count as having no target vault.
			if(targetVaultList!= null && !targetVaultList.isEmpty())
				targetVaultFound = true;
		}
		finally {
			// Runs even when the lookup throws, so the session never stays with access enforcement
			// off.
			SessionServerHelper.manager.setAccessEnforced(prevACL);
		}
		
		if(!targetVaultFound) {
			if (!FvProperties.ALLOW_ENABLE_REPLRULE_NO_VAULT ) {
				throw new WTException(com.ptc.windchill.enterprise.replication.replicationResource.class.getName(), "ERR_TARGET_VAULT_NOT_ADDED", null );
			}else {
				FvProperties.getInfoLogger().info("wt.fv.allowEnableReplRuleNoVault is true. Enabling the replication rule "+ collectionCriteria.getName()+ " which does not have target vault. Please add a vault to this rule after repair.");
			}
		}
		
		if (logger.isDebugEnabled()){
			logger.debug("Replication Rule - "+ collectionCriteria.getName()+ " can be repaired");
		}
		
		// The criteria object is returned as given; this delegate only validates and never changes
		// it.
		return collectionCriteria;
	}   
}
