package wt.esi.ixb.publicforhandlers;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomainHelper;
import wt.admin.DomainAdministered;
import wt.facade.ixb.IxbElement;
import wt.inf.container.WTContained;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.util.WTException;

/**
 * What the ERP material handlers share: the import priority of materials, and the domain and
 * container of an object written as paths on export and found again on import.
 */
public class ESIIxbHndHelper {

    /** Materials come in before the links that name them (links: 100). */
    public static final int IMPORT_PRIORITY_ERPMATERIAL = 50;

    /** The path of the object's domain, or null without one. */
    public static String getDomainPath(DomainAdministered object) throws WTException {
        AdminDomainRef ref = object.getDomainRef();
        return ref == null ? null : AdministrativeDomainHelper.manager.getDomainPath(ref);
    }

    /** The domain named by the element's "domainName", or the system domain when it names none. */
    public static AdminDomainRef getDomainRef(IxbElement element, Importer importer) throws WTException {
        String path = element.getValue("domainName");
        return AdministrativeDomainHelper.getAdminDomainRef(path != null ? path : AdministrativeDomainHelper.SYSTEM_DOMAIN);
    }

    /** The path of the object's container, or null when it is not contained. */
    public static String getContainerPath(DomainAdministered object) throws WTException {
        return object instanceof WTContained ? IxbHndHelper.getPathOfContainer(((WTContained)object).getContainerReference()) : null;
    }
}
