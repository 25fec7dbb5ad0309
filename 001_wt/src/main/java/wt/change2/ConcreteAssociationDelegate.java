package wt.change2;

/**
 * Delegate that stores the links between two change items. Change2DelegateFactory hands out the implementation registered for the
 * requesting object.
 */
public interface ConcreteAssociationDelegate {
}
