package wt.enterprise;

/**
 * Decides whether an action, named by its context service name, applies to an object. Found by
 * ActionDelegateFactory as the "wt.enterprise.ActionDelegate" service of that name.
 */
public interface ActionDelegate {

    public Boolean valid(Object aObject);
}
