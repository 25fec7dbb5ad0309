/*
 * Checks the repair delegate found for the selector "ReplicationRule". The delegate refuses a
 * criteria object with no target vaults, and returns the same object once one vault is added.
 */
package wt.dataops.replication;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import wt.dataops.objectcol.CollectionCriteria;
import wt.dataops.objectcol.CollectionCriteriaRepairDelegate;
import wt.fv.master.ReplicaVault;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.util.WTException;

/** A replication rule is repaired only once it has a target vault. */
class ReplicationRuleRepairDelegateTest {

    @Test
    void ruleWithoutVaultIsRefused() throws Exception {
        CollectionCriteria rule = new CollectionCriteria();
        rule.setName("rule");
        // The delegate is looked up by interface, selector string and the rule object itself.
        CollectionCriteriaRepairDelegate delegate = (CollectionCriteriaRepairDelegate) DefaultServiceProvider
                .getService(CollectionCriteriaRepairDelegate.class, "ReplicationRule", rule);
        // The rule has a name but an empty target vault list, so repair throws.
        assertThrows(WTException.class, () -> delegate.repairCriteria(rule));
        rule.getTargetVaults().add(new ReplicaVault());
        // Repair returns the very instance it was given, not a copy.
        assertSame(rule, delegate.repairCriteria(rule));
    }
}
