package wt.audit;

import java.io.InputStream;
import java.util.Vector;

import wt.admin.AdministrativeDomain;
import wt.admin.DomainAdministered;
import wt.audit.configaudit.AuditEventRecorderFactory;
import wt.audit.eventinfo.EventInfo;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.folder.Cabinet;
import wt.folder.CabinetBased;
import wt.folder.FolderHelper;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.pom.PersistentObjectManager;
import wt.services.ServiceFactory;
import wt.team.RolePrincipalMap;
import wt.team.TeamTemplate;
import wt.util.InstalledProperties;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTRuntimeException;

/**
 * Shared methods useful for audit objects
 */
public class AuditHelper {
	/**
	 * Resolved once, when the class loads.
	 */
	public static final AuditService service = (AuditService) ServiceFactory.getService(AuditService.class);
	/** true when exceptions are printed */
	private static final boolean VERBOSE;

	/**
	 * Read from wt.audit.EnableTMCExclusiveAuditFeatures and defaults to false.
	 */
	public static final boolean TMCExclusiveAuditFeaturesEnabled;

	/** Key of the site organization name in the site organization properties file */
	private static final String SITE_ORG_NAME_PROPERTY = "wt.inf.container.SiteOrganization.name";
	private static final String SITE_ORG_FILE;

	/**
	 * Null when the site organization file is missing or has no name key.
	 */
	public static final String SITE_ORG_NAME;

	// Constants defining the various Event Data schedulings.
	public static final int SCHEDULE_NO_SCHEDULE = 0;
	/**
	 * Schedule codes run from 0 to 4. DAILY is 4, so the numbers do not follow frequency order.
	 */
	public static final int SCHEDULE_WEEKLY = 1;
	public static final int SCHEDULE_MONTHLY = 2;
	public static final int SCHEDULE_ONE_TIME = 3;
	public static final int SCHEDULE_DAILY = 4;

    static {
        // Any failure here, including reading the file, ends class initialization with
        // ExceptionInInitializerError. Later uses of AuditHelper in the same JVM then fail with
        // NoClassDefFoundError.
        try {
            // load the verbosity flag
            WTProperties localProps = WTProperties.getLocalProperties();
            VERBOSE = localProps.getProperty("wt.audit.verbose", false);
            TMCExclusiveAuditFeaturesEnabled = localProps.getProperty("wt.audit.EnableTMCExclusiveAuditFeatures", false);
            // the name is stored in the SiteOrganization.properties file
            SITE_ORG_FILE = localProps.getProperty("wt.inf.container.SiteOrganization.file", "wt/inf/container/SiteOrganization.properties");
            try (InputStream in = WTContext.getContext().getResourceAsStream(SITE_ORG_FILE)) {
                WTProperties props = new WTProperties(null);
                // A missing resource leaves props empty, so the name becomes null instead of
                // raising an error.
                if (in != null) {
                    props.load( in );
                }
                SITE_ORG_NAME = props.getProperty(SITE_ORG_NAME_PROPERTY);
            }
        } catch( final Throwable ex ) {
            ex.printStackTrace( System.err );
            throw new ExceptionInInitializerError( ex ) ;
        }
    }

	/**
	 * Returns the reference of the container that owns the given object,
	 * or null if no owning container is found.
	 */
	public static WTContainerRef getContainerReference(Persistable ref) throws WTException {
        // Types are tested in this order, so an object that is WTContained always uses its own
        // container reference. Runtime failures while following references are swallowed and yield
        // null.
        WTContainerRef containerRef = null;
        try {
            if( ref instanceof WTContained ) {
	            containerRef = ((WTContained)ref).getContainerReference();

	        } else if( ref instanceof DomainAdministered ) {
				DomainAdministered da = (DomainAdministered)ref;
				ObjectReference domainRef = da.getDomainRef();
				AdministrativeDomain domain = (AdministrativeDomain) domainRef.getObject();
				containerRef = domain.getContainerReference();

	        } else if( ref instanceof CabinetBased ) {
				CabinetBased	based = (CabinetBased) ref;
				ObjectReference cabinetReference = FolderHelper.getCabinetReference(based);
				Cabinet cabinet = (Cabinet) cabinetReference.getObject();
				containerRef = cabinet.getContainerReference();

			} else if( ref instanceof RolePrincipalMap ) {
				RolePrincipalMap role = (RolePrincipalMap)ref;
				TeamTemplate	team = (TeamTemplate)role.getWTRoleHolder2Reference().getObject();

				// the team template may not be set
				if ( team != null ) {
					containerRef = team.getContainerReference();
				}
	        }
        }
        catch( WTRuntimeException x ) {
        	if(VERBOSE)
        		x.printStackTrace();
        }

        return containerRef;
    }

	/**
	 * Get the object identifier for a persistable
	 */
    public static ObjectIdentifier getOid(Object obj) {
		// Null in gives null out. Any type not listed throws WTRuntimeException.
		if( obj == null ) {
			return null;

		} else if( obj instanceof Persistable ) {
			return PersistenceHelper.getObjectIdentifier((Persistable)obj);

		} else if( obj instanceof ObjectIdentifier ) {
			return (ObjectIdentifier)obj;

		} else if( obj instanceof ObjectReference ) {
			return (ObjectIdentifier)((ObjectReference)obj).getKey();

		} else {
			throw new WTRuntimeException("Class not handled: " + obj.getClass().getName());
		}
    }

	/**
	 * Get a short descriptive string from an oid or persistable
	 */
	public static String getOidString(Object obj) {
		if( obj == null ) {
			return "null";

		} else {
			String str = null;
			if( obj instanceof Persistable ) {
				str = getOid( obj ).toString();

			} else {
				str = obj.toString();
			}

			// Keeps only the text after the last dot: "a.b.C:12" becomes "C:12". A string with no
			// dot is returned whole, because lastIndexOf gives -1.
			int i = str.lastIndexOf('.');
			return str.substring(i+1);
		}
	}

	/**
	 * This gets a single or list of target of the action that is being made
	 * @param context is the event context
	 * @return is a list of objects
	 */
    public static WTCollection getTargetCollection(Object context) throws WTException {
		// A WTCollection is returned as is. A Vector is copied into a new WTArrayList. A null
		// context throws NullPointerException at getClass.
		WTCollection		list = null;

		if( context instanceof WTCollection ) {
			list = (WTCollection)context;

		} else if( context instanceof WTKeyedMap ) {
			list = ((WTKeyedMap)context).wtKeySet();

		} else if( context instanceof Vector ) {
			list = new WTArrayList((Vector)context);

		} else if( context instanceof Persistable ) {
			list = new WTArrayList();
			list.add((Persistable)context);

		} else {
			throw new WTException( "Class type not supported: " + context.getClass().getName() );
		}

		return list;
	}
	
	/**
	 * This method check the condition for enabling a Concurrent usage for the particular UUP license (Pro-i and Smb only).
	 *
	 * @return boolean
	 */
	
	public static boolean isConcurrentUsageReportDisplayed()
	{
		boolean enableConcurrentUsageReport  = false;
		 
		// True when either the Windchill.ProI or the Windchill.SMB feature is installed.
		if(InstalledProperties.isInstalled("Windchill.ProI") || InstalledProperties.isInstalled("Windchill.SMB"))
			enableConcurrentUsageReport = true;

		return enableConcurrentUsageReport;
	}

	/**
	 * Checks needListeners() before looking up whether the event type is registered.
	 */
	public static boolean isAuditEventEnabled(String eventType) throws WTException {
		// Registration is consulted only when recorders need listeners. Otherwise every event type
		// reports as disabled.
		if( AuditEventRecorderFactory.instance.needListeners() == true ) {
			return AuditEventRecorderFactory.instance.isRegistered(eventType);
		}
		return false;
	}

	public static void insertEventInfo(EventInfo inf) throws WTException {
		PersistentObjectManager pom = PersistentObjectManager.getPom();
		pom.insert( inf, null, null );
	}

	public static void insertEventInfos(WTCollection c) throws WTException {
		// The collection is validated against EventInfo before anything is inserted.
		CollectionsHelper.validate(c, EventInfo.class);
		PersistentObjectManager pom = PersistentObjectManager.getPom();
		pom.insert( c, null, null );
	}

}
