// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.admin;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.pds.PDSObjectInput;
import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Externalizable with no state of its own: the stream holds only the version tag.
 */
public class AdministrativeDomainHelper implements Externalizable {

    private static final String RESOURCE = "wt.admin.adminResource";

    private static final String CLASSNAME = AdministrativeDomainHelper.class.getName();

    /**
     * Looked up once when the class loads, and shared by every static method here.
     */
    public static final AdministrativeDomainManager manager = (AdministrativeDomainManager) ServiceFactory
            .getService(AdministrativeDomainManager.class);

    /**
     * The name of the default administrator.
     */
    public static final String ADMINISTRATOR_NAME;

    /**
     * The only allowable global domains outside of the root domain include the SYSTEM_DOMAIN, the DEFAULT_DOMAIN, and the
     * USER_DOMAIN. This is the name of the default domain.
     */
    public static final String DEFAULT_DOMAIN;

    /**
     * The name of the root domain.
     */
    public static final String ROOT_DOMAIN;

    /**
     * The name of the System domain.
     */
    public static final String SYSTEM_DOMAIN;

    /**
     * The name of the User domain.
     */
    public static final String USER_DOMAIN;

    /**
     * The name of the Unaffiliated domain.
     */
    public static final String UNAFFILIATED_DOMAIN;

    /**
     * The name of the administrator group.
     */
    public static final String ADMIN_GROUP_NAME;

    /**
     * The name of the administrator group service. Falls back to the default federation adapter when not set.
     */
    public static final String ADMIN_GROUP_SERVICE;

    /**
     * Must match DOMAIN_SEPARATOR_CHAR. setName checks the char while paths are built with the
     * string.
     */
    public static final String DOMAIN_SEPARATOR = "/";
    public static final char DOMAIN_PATH_ESC_CHAR = '\\';
    public static final String DOMAIN_PATH_ESC_STR = "\\";

    /**
     * Filter for domains to return
     */
    public enum DomainFilter {
        /**
         * Filter for the global Default domain
         */
        DEFAULT,

        /**
         * Filter for the global System domain
         */
        SYSTEM
    };

    public static final String EVENT_RESOURCE = adminEventResource.class.getName();

    static final long serialVersionUID = 1L;

    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    protected static final long OLD_FORMAT_VERSION_UID = -7505670975213755795L;

    public static final char DOMAIN_SEPARATOR_CHAR = '/';

    /**
     * Filled on the first non-null lookup and then returned as the same shared instance. A null
     * lookup leaves the field null, so the next call queries again. Only the root can be replaced,
     * through setRootDomainRef.
     */
    private static AdminDomainRef rootDomainRef = null;
    private static AdminDomainRef systemDomainRef = null;
    private static AdminDomainRef defaultDomainRef = null;
    private static AdminDomainRef userDomainRef = null;

    static {
        // Every name falls back to a default when its property is absent. Any failure is printed
        // and rethrown as ExceptionInInitializerError, which leaves the class unusable for the
        // rest of the JVM's life.
        try {
            WTProperties localProperties = WTProperties.getLocalProperties();
            ADMINISTRATOR_NAME = localProperties.getProperty("wt.admin.defaultAdministratorName", "Administrator");
            ROOT_DOMAIN = localProperties.getProperty("wt.admin.rootDomain", "Root");
            DEFAULT_DOMAIN = localProperties.getProperty("wt.admin.defaultDomain", "Default");
            USER_DOMAIN = localProperties.getProperty("wt.admin.userDomain", "User");
            SYSTEM_DOMAIN = localProperties.getProperty("wt.admin.systemDomain", "System");
            // With the defaults this is "/User/Unaffiliated". It is built from USER_DOMAIN, so it
            // must be assigned after it.
            UNAFFILIATED_DOMAIN = localProperties.getProperty("wt.admin.unaffiliatedDomain", DOMAIN_SEPARATOR + USER_DOMAIN
                    + DOMAIN_SEPARATOR + "Unaffiliated");
            ADMIN_GROUP_NAME = localProperties.getProperty("wt.admin.adminGroup", "Administrators");

            String adminGroupService = localProperties.getProperty("wt.admin.adminGroupService");

            //Determine the admin group service; use the default adapter as a fallback if needed.
            if ((adminGroupService == null) || adminGroupService.equals("")) {
                // Falls back to the default federation adapter when the admin group service
                // property is missing or empty.
                adminGroupService = localProperties.getProperty("wt.federation.org.defaultAdapter");

            }

            // If both properties are missing or empty, class initialization fails. The error
            // thrown here is caught below and wrapped once more.
            if ((adminGroupService == null) || adminGroupService.equals("")) {
                Thread.dumpStack();
                throw new ExceptionInInitializerError();
            }

            ADMIN_GROUP_SERVICE = adminGroupService;
        } catch (Throwable throwable) {
            System.err.println("Error reading install parameters");
            throwable.printStackTrace(System.err);
            throw new ExceptionInInitializerError(throwable);
        }
    }

    public AdministrativeDomainHelper() {
        //do nothing
    }

    /**
     * Writes the externalization version UID of the class.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    /**
     * Custom routine to allow a class to read in any version of the externalized form of the class.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        readVersion(this, input, input.readLong(), false, false);
    }

    /**
     * Reads the externalized form of the given version. When an older version is read from a PDS stream, a rewrite of the
     * evolved blobbed object is requested.
     */
    protected boolean readVersion(AdministrativeDomainHelper obj, ObjectInput input, long enumEntryUID, boolean superOnly, boolean inRevalidation)
            throws IOException, ClassNotFoundException {

        // Only the current tag is read directly; every other tag goes through readOldVersion.
        if (enumEntryUID == EXTERNALIZATION_VERSION_UID) {
            return readVersion957977401221134810L(input, enumEntryUID, inRevalidation);
        } else {
            boolean flag = readOldVersion(input, enumEntryUID, superOnly, inRevalidation);

            // An older format read from a PDS stream requests a rewrite so the stored blob is
            // upgraded to the current format.
            if (input instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }

            return flag;
        }
    }

    /**
     * This private method is called only to read in a previous version of the externalized form of the class. Any version other
     * than the old format version is rejected.
     */
    private boolean readOldVersion(ObjectInput input, long enumEntryUID, boolean superOnly, boolean inRevalidation)
            throws IOException, ClassNotFoundException {

        boolean flag = true;

        // The old format has nothing after the tag, so only the tag is checked. Any other tag
        // throws InvalidClassException.
        if (enumEntryUID == OLD_FORMAT_VERSION_UID) {
            return flag;
        } else {
            throw new InvalidClassException(CLASSNAME,
                    "Local class not compatible:" +
                            " stream classdesc externalizationVersionUID=" + enumEntryUID +
                            " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
    }

    /**
     * Get the domain ref for the specified domain name.
     *
     * @param domainPath
     *
     * @return The domain reference for the specified domain path.
     */
    public static AdminDomainRef getAdminDomainRef(String domainPath) throws WTException {
        AdminDomainRef domainRef;
        // A null domainPath throws NullPointerException here. The root name never reaches the
        // manager; the caller gets a copy of the cached root reference, so changes to the result
        // do not touch the cache.
        if (domainPath.equals(ROOT_DOMAIN)) {
            domainRef = AdminDomainRef.newAdminDomainRef(getRootDomainRef());
        } else {
            AdministrativeDomain administrativeDomain = manager.getDomain(domainPath);
            // null means no domain was found for the path. A domain without an object identifier
            // is rejected before a reference is built.
            if (administrativeDomain == null) {
                return null;
            }
            validateDomain(administrativeDomain);
            domainRef = AdminDomainRef.newAdminDomainRef(administrativeDomain);
        }
        return domainRef;
    }

    /**
     * Get the AdminDomainRef of the global System, Default, User or Root domain.
     *
     * @param name
     *            - String - The name of the global domain. Should be either SYSTEM_DOMAIN, DEFAULT_DOMAIN, USER_DOMAIN or
     *            ROOT_DOMAIN.
     *
     * @return Administrative domain reference
     *
     * @exception wt.admin.AdministrativeDomainException
     *                The input string is not the name of a global domain.
     * @exception wt.util.WTException
     *                Looking up or validating the domain failed.
     */
    public static AdminDomainRef getGlobalDomainRef(String name) throws WTException {
        // The System, Default and User references are cached and returned as shared instances. The
        // root returns the cached root reference itself, not a copy. A null name throws
        // NullPointerException, and any other name throws AdministrativeDomainException with key
        // "24".
        if (name.equals(SYSTEM_DOMAIN)) {
            if (systemDomainRef != null) {
                return systemDomainRef;
            }
            AdministrativeDomain administrativeDomain = manager.getGlobalDomain(name);
            if (administrativeDomain == null) {
                return null;
            }
            validateDomain(administrativeDomain);
            systemDomainRef = AdminDomainRef.newAdminDomainRef(administrativeDomain);
            return systemDomainRef;
        } else if (name.equals(DEFAULT_DOMAIN)) {
            if (defaultDomainRef != null) {
                return defaultDomainRef;
            }
            AdministrativeDomain administrativeDomain = manager.getGlobalDomain(name);
            if (administrativeDomain == null) {
                return null;
            }
            validateDomain(administrativeDomain);
            defaultDomainRef = AdminDomainRef.newAdminDomainRef(administrativeDomain);
            return defaultDomainRef;
        } else if (name.equals(USER_DOMAIN)) {
            if (userDomainRef != null) {
                return userDomainRef;
            }
            AdministrativeDomain administrativeDomain = manager.getGlobalDomain(name);
            if (administrativeDomain == null) {
                return null;
            }
            validateDomain(administrativeDomain);
            userDomainRef = AdminDomainRef.newAdminDomainRef(administrativeDomain);
            return userDomainRef;
        } else if (name.equals(ROOT_DOMAIN)) {
            return getRootDomainRef();
        } else {
            Object[] args = {
                name
            };
            throw new AdministrativeDomainException(null, RESOURCE, "24", args);
        }
    }

    protected static void setRootDomainRef(AdminDomainRef domainRef) {
        rootDomainRef = domainRef;
    }

    protected static AdminDomainRef getRootDomainRef() {
        // A WTException from the lookup is swallowed, so this returns null and the next call tries
        // again.
        if (rootDomainRef == null) {
            try {
                AdministrativeDomain domain = manager.getGlobalDomain(ROOT_DOMAIN);
                if (domain != null) {
                    rootDomainRef = AdminDomainRef.newAdminDomainRef(domain);
                }
            } catch (WTException e) {
                // the root domain reference stays unset
            }
        }
        return rootDomainRef;
    }

    /**
     * An accessor method for accessing the root domain reference without looking it up.
     *
     * @return the root domain reference
     */
    public static AdminDomainRef getRootDomainReference() {
        // Returns whatever is cached, possibly null, without querying the manager.
        return rootDomainRef;
    }

    /**
     * Generate a fully qualified display path for a given to a pair of Strings each of which specifies a collection of
     * administrative domains. For example, ("[Domain1]/Domain2", "[Domain3]/Domain4") yields
     * "[Domain1]/Domain2 [Domain3]/Domain4" and (null, "[Domain3]/Domain4") yields "[Domain3]/Domain4".
     *
     * @param domainPath1
     * @param domainPath2
     *
     * @return Fully Qualified Domain Path
     */
    public static String genFullyQualifiedDisplayDomainPath(String domainPath1, String domainPath2) {
        String fullyQualifiedDomainPath = null;
        if (domainPath1 != null) {
            if (domainPath2 != null) {
                fullyQualifiedDomainPath = domainPath1 + " " + domainPath2;
            } else {
                fullyQualifiedDomainPath = domainPath1;
            }
        } else {
            if (domainPath2 != null) {
                fullyQualifiedDomainPath = domainPath2;
            } else {
                fullyQualifiedDomainPath = null;
            }
        }

        return fullyQualifiedDomainPath;
    }

    /**
     * Generate a fully qualified path from a pair of Strings, the first enclosed in brackets. For example, ("Domain1",
     * "/Domain2") yields "[Domain1]/Domain2" and (null, "/Domain2") yields "/Domain2".
     *
     * @param domainPath1
     * @param domainPath2
     *
     * @return Fully Qualified Domain Path
     */
    public static String genFullyQualifiedDomainPath(String domainPath1, String domainPath2) {
        // ("Domain1", null) yields "[Domain1]", and two nulls yield null.
        String fullyQualifiedDomainPath = null;
        if (domainPath1 != null) {
            if (domainPath2 != null) {
                fullyQualifiedDomainPath = "[" + domainPath1 + "]" + domainPath2;
            } else {
                fullyQualifiedDomainPath = "[" + domainPath1 + "]";
            }
        } else {
            if (domainPath2 != null) {
                fullyQualifiedDomainPath = domainPath2;
            } else {
                fullyQualifiedDomainPath = null;
            }
        }

        return fullyQualifiedDomainPath;
    }

    /**
     * Custom routine to allow a class to read in the current version of the externalized form of the object.
     */
    private boolean readVersion957977401221134810L(final ObjectInput input, final long enumEntryUID,
            final boolean superOnly) throws IOException, ClassNotFoundException {
        // Custom externalizable routine.
        return true;
    }

    /**
     * Refuses to build a reference from a domain that has no object identifier, and prints the
     * domain and a stack trace before throwing.
     */
    private static void validateDomain(final AdministrativeDomain administrativeDomain)
            throws WTException {
        if (PersistenceHelper.getObjectIdentifier(administrativeDomain) == null) {
            System.out.println("AdministrativeDomainHelper: ObjectIdentifier is null: " + administrativeDomain);
            Thread.dumpStack();
            throw new WTException("Internal error initializing an Administrative Domain reference. "
                    + "Please contact PTC Technical Support");
        }
    }

}
