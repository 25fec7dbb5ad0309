// Stand-in for the platform's criteria of a structure navigation: config specs and filters.
package wt.filter;

public class NavigationCriteria implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private java.util.List configSpecs;
    private java.util.List filters;
    private final boolean useDefaultForUnresolved = false;

    public static NavigationCriteria newNavigationCriteria() {
        return new NavigationCriteria();
    }

    public java.util.List getConfigSpecs() {
        return configSpecs;
    }

    public void setConfigSpecs(java.util.List configSpecs) {
        this.configSpecs = configSpecs;
    }

    /** Whether objects no config spec resolves get the default (latest) iteration. */
    public boolean isUseDefaultForUnresolved() {
        return useDefaultForUnresolved;
    }

    public java.util.List getFilters() {
        return filters;
    }

    public void setFilters(java.util.List filters) throws wt.util.WTPropertyVetoException {
        this.filters = filters;
    }
}
