package wt.change2;

/**
 * Link between a change order and a change activity included in it.
 */
public interface IncludedInIfc extends wt.fc.BinaryLink {
}
