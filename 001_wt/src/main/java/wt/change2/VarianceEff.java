package wt.change2;

/**
 * Marks an effectivity that says where a variance applies (by date, lot, serial or block number,
 * or manufacturer serial number).
 */
public interface VarianceEff extends wt.fc.Persistable {
}
