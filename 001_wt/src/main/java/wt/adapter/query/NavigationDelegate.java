package wt.adapter.query;

/**
 * Navigates the relationships of objects of one class for the query webjects; registered per
 * class in service.properties and handed out by NavigationDelegateFactory.
 */
public interface NavigationDelegate {
}
