/*
 * Registers the pre-check-in handler when the service starts. It answers link queries by reading
 * every persisted link of the requested class and filtering them in memory. Only links whose
 * chosen end is among the given objects and whose type is linkType or a subtype of it are kept.
 */
package wt.configurablelink;

import java.util.Iterator;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.fc.BinaryLink;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.query.QuerySpec;
import wt.services.ManagerException;
import wt.services.StandardManager;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressServiceEvent;

/**
 * The configurable link service: on check-in, ConfigurableLinkPreCheckInEventHandler moves the
 * configurable revision links of the working copies onto the checked-in iterations.
 */
public class StandardConfigurableLinkService extends StandardManager implements ConfigurableLinkService {

    static final long serialVersionUID = 1L;

    public static StandardConfigurableLinkService newStandardConfigurableLinkService() throws WTException {
        StandardConfigurableLinkService instance = new StandardConfigurableLinkService();
        instance.initialize();
        return instance;
    }

    protected void performStartupProcess() throws ManagerException {
        // Listens only for the PRE_CHECKIN event of the work in progress service; the handler is
        // given the service's conceptual class name.
        getManagerService().addEventListener(new ConfigurableLinkPreCheckInEventHandler(getConceptualClassname()),
                WorkInProgressServiceEvent.generateEventKey("PRE_CHECKIN"));
    }

    public WTSet getConfigurableLinks(WTSet objects, String role, TypeIdentifier linkType) throws WTException {
        WTSet links = new WTHashSet();
        String typename = linkType.getTypename();
        Class linkClass;
        try {
            // A type name "a.B|c.D" loads class a.B; a name without '|' is loaded as it stands.
            linkClass = Class.forName(typename.contains("|") ? typename.substring(0, typename.indexOf('|')) : typename);
        } catch (ClassNotFoundException e) {
            throw new WTException(e);
        }
        QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(linkClass));
        while (qr.hasMoreElements()) {
            BinaryLink link = (BinaryLink)qr.nextElement();
            // Any role other than "roleBObject", including null or a misspelling, selects role A.
            Object end = "roleBObject".equals(role) ? link.getRoleBObject() : link.getRoleAObject();
            if (objects.contains(end) && TypedUtility.isInstanceOf(link, linkType))
                links.add(link);
        }
        return links;
    }
}
