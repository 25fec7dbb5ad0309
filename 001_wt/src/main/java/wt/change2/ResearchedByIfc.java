package wt.change2;

/**
 * Link between a change request and the change analysis that researches it.
 */
public interface ResearchedByIfc extends wt.fc.BinaryLink {
}
