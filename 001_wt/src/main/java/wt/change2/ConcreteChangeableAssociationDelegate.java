package wt.change2;

/**
 * Delegate that stores the links between a change item and changeable objects. Change2DelegateFactory hands out the implementation registered for the
 * requesting object.
 */
public interface ConcreteChangeableAssociationDelegate {
}
