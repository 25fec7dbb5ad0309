package wt.change2;

/**
 * Link between a change analysis and the analysis activity that details it.
 */
public interface DetailedByIfc extends wt.fc.BinaryLink {
}
