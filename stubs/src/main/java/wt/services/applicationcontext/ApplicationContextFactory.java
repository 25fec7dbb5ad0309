// Stand-in for the platform's access to the default application context, backed by wt/services/service.properties.
package wt.services.applicationcontext;

import wt.services.applicationcontext.implementation.DefaultServiceProvider;

public class ApplicationContextFactory {

    private static final ApplicationContextServices DEFAULT = new DefaultServiceProvider();

    public static ApplicationContextServices getDefaultApplicationContextServices() {
        return DEFAULT;
    }
}
