package wt.change2;

/**
 * A change request, versioned or resource.
 */
public interface ChangeRequestIfc extends ChangeItemIfc {
}
