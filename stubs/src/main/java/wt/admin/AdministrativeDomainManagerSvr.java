// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.admin;

import java.util.Vector;

import wt.fc.ObjectReference;
import wt.fc.collections.WTList;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

/**
 * Declares abstract methods only, with no bodies, over domain references, object references,
 * containers and WTList collections.
 */
public abstract interface AdministrativeDomainManagerSvr
{
	public abstract long[] getAncestorDomainIds(ObjectReference domainRef) throws WTException;

	public abstract long[] getDescendentDomainIds(ObjectReference domainRef) throws WTException;

	public abstract String getLogDomainPath(AdminDomainRef domainRef);

	public abstract Vector<AdminDomainRef> getDescendentDomainRefs(ObjectReference domainRef,
			WTContainerRef containerRef, boolean flag) throws WTException;

	public abstract String getLogDomainPath(AdministrativeDomain domain);

	public abstract boolean isAncestorDomain(AdminDomainRef domainRef, AdminDomainRef otherDomainRef);

	public abstract DomainAdministered replaceAdministrativeDomain(DomainAdministered target,
			DomainAdministered source, boolean flag) throws WTException;

	public abstract WTList replaceAdministrativeDomain(DomainAdministered source,
			WTList targets, boolean flag) throws WTException;

	public abstract WTList replaceAdministrativeDomain(WTList targets, WTList sources,
			boolean flag) throws WTException;
}
