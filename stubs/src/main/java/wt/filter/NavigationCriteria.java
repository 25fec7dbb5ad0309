// Stand-in for the platform's criteria of a structure navigation: config specs and filters.
package wt.filter;

public class NavigationCriteria implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private java.util.List configSpecs;
    private java.util.List filters;

    public static NavigationCriteria newNavigationCriteria() {
        return new NavigationCriteria();
    }

    public java.util.List getConfigSpecs() {
        return configSpecs;
    }

    public void setConfigSpecs(java.util.List configSpecs) {
        this.configSpecs = configSpecs;
    }

    public java.util.List getFilters() {
        return filters;
    }

    public void setFilters(java.util.List filters) throws wt.util.WTPropertyVetoException {
        this.filters = filters;
    }
}
