/*
 * Builds the HTML template for an object's properties page. getHTMLTemplate asks the application
 * context services for the "DocumentProcessorTemplate" implementation registered for this factory,
 * the object and a definition name. It then turns that resource name into a template path through
 * TemplateName and wraps the path in an HTMLTemplate. The context is taken from the default
 * application context when the factory is built, and setApplicationContext can replace it. A
 * static block reads the flag that turns on the tracing output.
 */
package wt.enterprise;

import wt.htmlutil.HTMLTemplate;
import wt.htmlutil.TemplateName;
import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.services.applicationcontext.implementation.UnableToLoadServiceProperties;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

public class DocumentPropertiesTemplateFactory implements ApplicationContextChild {

    private static boolean VERBOSE = false;
    private static final String RESOURCE = "wt.enterprise.enterpriseResource";
    private static final String CLASSNAME = DocumentPropertiesTemplateFactory.class.getName();

    private ApplicationContext applicationContext;

    static {
        try {
            // The verbose flag is false unless the local property wt.enterprise.verbose is set.
            VERBOSE = WTProperties.getLocalProperties().getProperty("wt.enterprise.verbose", false);
        } catch (Throwable t) {
            System.err.println(
                    WTMessage.getLocalizedMessage(RESOURCE, "0", new Object[]{DocumentPropertiesTemplateFactory.class.getName()}));
            t.printStackTrace(System.err);
            // If the properties cannot be read, class loading fails and the factory cannot be
            // used.
            throw new ExceptionInInitializerError(t);
        }
    }

    protected HTMLTemplate getHTMLTemplate(Object businessObject, String definitionName) throws WTException {

        if (VERBOSE) {
            System.out.println("Entering DocumentPropertiesTemplateFactory...");
            System.out.println("Entering getHTMLTemplate()...");
            System.out.println("requestor = " + businessObject);
        }

        String templateFilePath = null;
        String templateFileResource = null;

        // The local variable has just been set to null, so the lookup through the context services
        // runs on every call.
        if (templateFileResource == null) // service property not set, use default
            templateFileResource = getApplicationContextServices().getServiceImplementationName(this, businessObject, "DocumentProcessorTemplate", definitionName);

        if (VERBOSE)
            System.out.println("  templateFileResource = " + templateFileResource);

        // The lookup returns a resource name, and this step maps it to the template path that
        // HTMLTemplate loads.
        templateFilePath = TemplateName.getObjectProperties(templateFileResource);
        if (VERBOSE)
            System.out.println("  templateFilePath = " + templateFilePath);

        HTMLTemplate template = new HTMLTemplate(templateFilePath);
        if (VERBOSE)
            System.out.println("  HTMLTemplate result  = " + template.getResourceName() + "_" + template.getLocale());

        if (VERBOSE)
            System.out.println("  about to return result from getHTMLTemplate().");
        return template;
    }

    public DocumentPropertiesTemplateFactory() throws UnableToLoadServiceProperties {
        applicationContext = ApplicationContextFactory.getDefaultApplicationContextServices();
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws WTPropertyVetoException {
        this.applicationContext = applicationContext;
    }

    public ApplicationContextServices getApplicationContextServices() {
        // The cast fails with a ClassCastException if a context passed to setApplicationContext
        // does not implement ApplicationContextServices.
        return (ApplicationContextServices)applicationContext;
    }

}
