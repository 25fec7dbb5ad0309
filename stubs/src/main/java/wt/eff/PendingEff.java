// Stand-in for the platform's mark of an effectivity that is pending: proposed by a change and not yet in force.
package wt.eff;

public interface PendingEff extends EffRecord {
}
