package wt.adapter.query;

import java.io.Serializable;
import java.util.Hashtable;

import wt.adapter.WebjectServiceException;
import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
*  Provides an instance of the NavigationDelegate interface for any class. The
*  implementation returned of the interface, is determined from the Service Factory
*  framework by defining a service in the property file.
**/
public class NavigationDelegateFactory
  implements ApplicationContextChild, Serializable {

  private final static String RESOURCE = "wt.adapter.query.queryResource";
  private final static String CLASSNAME =
    NavigationDelegateFactory.class.getName();

  private ApplicationContext applicationContext =
    ApplicationContextFactory.getDefaultApplicationContextServices();

  private static Hashtable cache = new Hashtable();

  /**
  *  This class is a Singleton so define a static instance of the
  *  NavigationDelegateFactory
  **/
  private static NavigationDelegateFactory factory = null;

  private static boolean VERBOSE;

  static {
    try {
      // Defaults to false when the property is absent.
      VERBOSE = WTProperties.getLocalProperties().getProperty("wt.adapter.verboseWebject", false);
    } catch (Exception e) {
      e.printStackTrace(System.err);
      // A failure reading the property aborts class initialization.
      throw new java.lang.ExceptionInInitializerError(e);
    }
  }

  /**
  *  @param c The class for which the navigation delegate is requested
  *  @return The NavigationDelegate implementation to be used for this class
  **/

  public NavigationDelegate getDelegate(Class c)
    throws WebjectServiceException {
      NavigationDelegate delegate=null;

    // A null class fails here, outside the try, with an unwrapped NullPointerException.
    String name = c.getName();

    try {
      // The cache is static and keyed by class name, so every instance shares the delegates found
      // so far, whatever its application context.
      delegate = (NavigationDelegate) cache.get(name);
      if(delegate == null) {
        // Hashtable rejects null values, so a lookup that yields no service throws here and
        // reaches the caller as a WebjectServiceException.
        delegate =
  		   (NavigationDelegate) getApplContextServices().getService(this,
    	   	 c, NavigationDelegate.class.getName(), null);
	      cache.put(name, delegate);
      }

    }
    catch (Exception e) {
      e.printStackTrace();
      // Any lookup or cast failure, including a ClassCastException from getApplContextServices, is
      // wrapped.
      throw new WebjectServiceException(e);
    }
    if (this.VERBOSE) System.out.println("Navigation delegate for " + name + " is " + delegate.getClass().getName());
    return delegate;
  }

  public static NavigationDelegateFactory getInstance() {
	  if (factory == null)
	  	factory = new NavigationDelegateFactory();

	  return factory;
  }

  /**
  *  This class is a Singleton. Use the getInstance method to access it
  **/
  protected NavigationDelegateFactory() {
    super();
  }


  public ApplicationContext getApplicationContext() {
    return applicationContext;
  }

  public void setApplicationContext(ApplicationContext _applicationContext)
    throws WTPropertyVetoException {
    applicationContext = _applicationContext;
  }

  public ApplicationContextServices getApplContextServices() {
    return (ApplicationContextServices) applicationContext;
  }

}
