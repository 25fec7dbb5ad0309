// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.admin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;

import wt.fc.collections.WTList;
import wt.inf.container.WTContainerRef;
import wt.method.RemoteInterface;
import wt.util.EnumeratorVector;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Obtained through ServiceFactory and exposed to callers as AdministrativeDomainHelper.manager.
 */
@RemoteInterface
public abstract interface AdministrativeDomainManager {
    /**
     * AdministrativeDomainHelper.getAdminDomainRef treats a null result as "not found". That
     * caller never passes the root domain name here; it uses the cached root reference instead.
     */
    public abstract AdministrativeDomain getDomain(String domainPath) throws WTException;
    public abstract AdministrativeDomain getDomain(String domain, WTContainerRef contextRef) throws WTException;
    public abstract String getDomainPath(AdministrativeDomain administrativeDomain) throws WTException;
    public abstract String getDomainPath(AdminDomainRef domainRef) throws WTException;
    public abstract String[][] allDomainPaths(WTContainerRef container, boolean isRecursed) throws WTException;
    public abstract String getDisplayDomainPath(AdministrativeDomain administrativeDomain) throws WTException;
    public abstract String getDisplayDomainPath(AdminDomainRef domainRef) throws WTException;
    /**
     * Called by the helper with the root, System, Default and User names. The first non-null
     * result is cached there, so later name or description changes made through this interface are
     * not reflected in those cached references.
     */
    public abstract AdministrativeDomain getGlobalDomain(String name) throws WTException;
    public abstract Enumeration allDomains() throws WTException;
    public abstract Enumeration allDomains(WTContainerRef container, boolean isDisplayPath) throws WTException;
    public abstract EnumeratorVector allDomainRefs() throws WTException;
    public abstract EnumeratorVector allDomainRefs(WTContainerRef container, boolean isRecursed) throws WTException;
    public abstract SortedSet getAllEvents(Locale locale) throws WTException;
    public abstract AdminDomainRef createDomain(AdminDomainRef rootDomain, String domainPath, String description, WTContainerRef container) throws WTException, WTPropertyVetoException;
    public abstract DomainAdministered changeAdministrativeDomain(DomainAdministered domainAdministered, AdminDomainRef newDomainRef) throws WTException ;
    public abstract DomainAdministered changeAdministrativeDomain(DomainAdministered domainAdministered, AdminDomainRef newDomainRef, boolean checkDomainState) throws WTException, WTPropertyVetoException;
    public abstract WTList changeAdministrativeDomain(WTList toBeDomainAdministeredList, AdminDomainRef newDomainRef, boolean checkDomainState) throws WTException ,WTPropertyVetoException;
    public abstract WTList changeAdministrativeDomain(WTList toBeDomainAdministeredList, WTList newDomainRefList, boolean checkDomainState) throws WTException ,WTPropertyVetoException;
    public abstract void delete(AdminDomainRef domainRef) throws WTException;
    public abstract ArrayList getAncestorDomains(AdminDomainRef domainRef) throws WTException;
    public abstract ArrayList getAncestorDomains(AdminDomainRef domainReference, boolean sortedByName) throws WTException;
    /**
     * The filter values DEFAULT and SYSTEM select the global Default and System domains.
     */
    public abstract ArrayList<AdministrativeDomain> getContainerRootDomains(WTContainerRef container, List<AdministrativeDomainHelper.DomainFilter> filter) throws WTException;
    public abstract ArrayList getChildDomains(AdminDomainRef domainRef) throws WTException;
    public abstract ArrayList getChildDomains(AdminDomainRef domainRef, boolean listAll ) throws WTException;
    public abstract ArrayList<AdministrativeDomain> getChildDomains(AdminDomainRef domainRef, boolean listAll, List<AdministrativeDomainHelper.DomainFilter> filter) throws WTException;
    public abstract Hashtable getClassHierarchy(String containerOID) throws WTException;
    public abstract String getDisplayPathOfDomain(AdminDomainRef domainRef) throws WTException;
    public abstract String getPathOfDomain(AdminDomainRef domainRef) throws WTException;
    public abstract void setAdministratorRule(AdministrativeDomain domain) throws WTException;
    public abstract void setAdministratorRule(AdminDomainRef domainRef) throws  WTException;
    public abstract void setDomainDescription(AdminDomainRef domainRef, String description) throws  WTException,WTPropertyVetoException;
    public abstract void setDomainName(AdminDomainRef domainRef,String newName) throws  WTException,WTPropertyVetoException;
    public abstract AdminDomainRef updateDomain(AdminDomainRef domainRef,String newName,String newDescription)throws WTException,WTPropertyVetoException;
}
