package wt.change2;

/**
 * Delegate that stores the link between a change request and the issues it formalizes. Change2DelegateFactory hands out the implementation registered for the
 * requesting object.
 */
public interface FormalizedByIfcDelegate {
}
