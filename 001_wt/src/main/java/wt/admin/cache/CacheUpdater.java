package wt.admin.cache;

import java.io.IOException;
import java.io.OutputStream;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;

/**
 * A local domain cache that follows each domain change signalled through AdminDomainCache.
 */
interface CacheUpdater {
    public void add(AdministrativeDomain domain);

    public void delete(AdministrativeDomain domain);

    public void modify(AdministrativeDomain domain);

    public void move(AdministrativeDomain domain, AdminDomainRef oldParent, AdminDomainRef newParent);

    public void writeContents(OutputStream os) throws IOException;
}
