package wt.change2;

/**
 * Link between a change order and the change proposal whose strategy it accepts.
 */
public interface AcceptedStrategyIfc extends wt.fc.BinaryLink {
}
