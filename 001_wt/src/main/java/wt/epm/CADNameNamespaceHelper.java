package wt.epm;

import java.io.IOException;
import java.util.Iterator;

import wt.fc.BinaryLink;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Says in which namespace the CAD name of a CAD document master must be unique: the master's
 * container, or, when CAD names are unique in the organization (property
 * wt.epm.cadNameUniqueInOrganization), the organization's top-level container.
 */
public class CADNameNamespaceHelper {

    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

    public static boolean isUniqueInOrganization() throws WTException {
        try {
            return WTProperties.getLocalProperties().getProperty("wt.epm.cadNameUniqueInOrganization", false);
        } catch (IOException e) {
            throw new WTException(e);
        }
    }

    /** The container whose namespace holds the master's CAD name. */
    public static WTContainerRef getPDMNamespace(EPMDocumentMaster master) throws WTException {
        WTContainerRef ref = master.getContainerReference();
        return isUniqueInOrganization() ? organization(ref) : ref;
    }

    /** The namespace context of the master's CAD name. */
    public static ObjectReference getNamespace(EPMDocumentMaster master) throws WTException {
        return getPDMNamespace(master);
    }

    /**
     * With CAD names unique in the organization, a CAD document may not depend on an object of
     * another organization: such links are refused.
     */
    public static void validateCrossOrganizationLinks(WTCollection links) throws WTException {
        if (!isUniqueInOrganization()) {
            return;
        }
        for (Iterator i = links.persistableIterator(BinaryLink.class, true); i.hasNext();) {
            BinaryLink link = (BinaryLink) i.next();
            WTContainerRef a = organization(container(link.getRoleAObject()));
            WTContainerRef b = organization(container(link.getRoleBObject()));
            if (a != null && b != null && !a.equals(b)) {
                throw new WTException(EPMRESOURCE, "CROSS_ORGANIZATION_LINK", new Object[] { a.getName(), b.getName() });
            }
        }
    }

    private static WTContainerRef container(Persistable object) {
        return object instanceof WTContained ? ((WTContained) object).getContainerReference() : null;
    }

    /** The top-level container above the given one: the organization's. */
    private static WTContainerRef organization(WTContainerRef ref) throws WTException {
        WTContainer container = ref == null ? null : ref.getReferencedContainer();
        while (container != null && container.getContainerReference() != null) {
            ref = container.getContainerReference();
            container = ref.getReferencedContainer();
        }
        return ref;
    }
}
