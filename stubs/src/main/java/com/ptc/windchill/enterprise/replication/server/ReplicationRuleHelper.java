// Stand-in for the platform's replication rule helper: the target vaults of a rule.
package com.ptc.windchill.enterprise.replication.server;

import java.util.ArrayList;

import wt.dataops.objectcol.CollectionCriteria;

public class ReplicationRuleHelper {

    public static ArrayList getVaultListForCriteria(CollectionCriteria criteria) {
        return new ArrayList(criteria.getTargetVaults());
    }
}
