/*
 * Checks that the current session principal may act on the workspace that references each
 * EPMDocConfigSpec. The single-object verify rejects null and wrong types, passes unsaved specs,
 * and wraps a saved spec in a collection for the collection verify. The collection verify keeps
 * only the specs and loads their workspaces with one query (getWorkspaces). It fails when some
 * spec has no workspace, then runs isValidPrincipal on each persistent workspace until one fails.
 * getDisplayID only builds debug text.
 */
package wt.epm.delegate;

import java.util.Iterator;
import java.util.Locale;

import wt.admin.AdministrativeDomainHelper;
import wt.epm.EPMDocConfigSpec;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.LocalizableMessage;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.verification.VerificationException;
import wt.verification.Verifier;

public class EPMDocConfigSpecVerifierDelegate
        implements Verifier
{
    private static final String ADMIN_RESOURCE = "wt.admin.adminResource";
    private static final String VERIFICATION_RESOURCE = "wt.verification.verificationResource";
    /**
     * Set in the static block. A failure there is rethrown as ExceptionInInitializerError, so the
     * class cannot load without a logger.
     */
    private static final EPMLogger logger;

    static {
        try {
            logger = EPMLogger.getLogger(EPMDocConfigSpecVerifierDelegate.class);
        } catch (Throwable t) {
            System.err.println("Error initializing wt.delegate.EPMDocConfigSpecVerifierDelegate");
            t.printStackTrace(System.err);
            throw new ExceptionInInitializerError(t);
        }
    }

    public boolean verify(Persistable a_object)
            throws WTException
    {

        logger.debug("In EPMDocConfigSpecVerifierDelegate - verify");

        // Null is reported through admin resource entry "19", naming the parameter "a_object".
        if (null == a_object) {
            logger.debug("EPMDocConfigSpecVerifierDelegate: Object is null, throwing WTInvalidParameterException.");
            Object[] oa = { "a_object" };
            throw new WTInvalidParameterException(null, "wt.admin.adminResource", "19", oa);

        }

        // Any non-spec object is an error here, while the collection verify simply ignores
        // non-spec members.
        if (!(a_object instanceof EPMDocConfigSpec))
        {
            Object[] oa = { a_object.getClass().getName(), EPMDocConfigSpec.class.getName(), getClass().getName() };
            throw new VerificationException("wt.verification.verificationResource", "1", oa);
        }

        // A spec that has not been stored has no id for the workspace query to match, so it is
        // accepted without any principal check.
        if (!PersistenceHelper.isPersistent(a_object)) {
            return true;
        }

        WTCollection wtc = new WTArrayList();
        wtc.add(a_object);
        return verify(wtc);
    }

    /**
     * Returns null for a null object, and the literal "null" when no display identifier exists;
     * otherwise the identifier in the US locale.
     */
    private static String getDisplayID(Object obj)
            throws WTException
    {
        if (obj == null)
            return null;
        // Access checks are switched off so that the identity can be read whatever the user's
        // rights. The previous setting is restored in finally, even when the lookup throws.
        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            String id = "null";
            LocalizableMessage lm = IdentityFactory.getDisplayIdentifier(obj);
            if (lm != null) {
                id = lm.getLocalizedMessage(Locale.US);
            }
            return id;
        }
        finally {
            SessionServerHelper.manager.setAccessEnforced(enforce);
        }
    }

    public boolean verify(WTCollection a_objects)
            throws WTException
    {
        System.out.println("EPMDocConfigSpecVerifierDelegate - verify collection");
        if (null == a_objects) {
            logger.debug("EPMDocConfigSpecVerifierDelegate: WTCollection is null, throwing WTInvalidParameterException.");
            Object[] oa = { "a_objects" };
            throw new WTInvalidParameterException(null, "wt.admin.adminResource", "19", oa);

        }

        // A collection with no specs passes, including an empty one.
        if (!a_objects.containsInstance(EPMDocConfigSpec.class)) {
            logger.debug("Collection does not contain EPMDocConfigSpec");
            return true;
        }
        // Only the spec members are checked; other objects in the collection play no part.
        WTCollection wtc = a_objects.subCollection(EPMDocConfigSpec.class, false);
        WTValuedMap map = getWorkspaces(wtc);
        // Fails when fewer workspaces were found than there are config specs. For example, 3 specs
        // with 2 matching workspaces returns false.
        if (map.size() < wtc.size()) {
            return false;
        }
        WTPrincipal user = SessionHelper.manager.getPrincipal();
        logger.debug("Current principal is: " + user.getName());

        boolean flag = true;

        Iterator iterator = map.wtValues().persistableIterator();
        // The loop ends at the first workspace that fails, because the flag also gates the loop.
        while ((iterator.hasNext()) && (flag)) {
            EPMWorkspace space = (EPMWorkspace)iterator.next();
            logger.debug("EPMDocConfigSpecVerifierDelegate: workspace principal is " + getDisplayID(space.getPrincipalReference().getReadOnlyObject()) + " for " + getDisplayID(space) + ".");

            logger.debug("Is workspace persistent?: " + PersistenceHelper.isPersistent(space));
            if (logger.isDebugEnabled()) {
                logger.debug("EPMDocConfigSpecVerifierDelegate: workspace principal is " + getDisplayID(space.getPrincipalReference().getReadOnlyObject()) + " for " + getDisplayID(space) + ".");
            }

            // Unsaved workspaces are skipped and count as passing.
            if (!PersistenceHelper.isPersistent(space)) {
                continue;
            }
            if (!isValidPrincipal(user, space)) {
                if (logger.isDebugEnabled())
                    logger.debug("EPMDocConfigSpecVerifierDelegate.verify(WTCollection): " + ((ObjectIdentifier)space.getDocConfigSpecReference().getKey()).getId() + "=false");
                flag = false;
            }
        }
        if (logger.isDebugEnabled())
            logger.debug("EPMDocConfigSpecVerifierDelegate.verify(WTCollection) returns " + flag);
        logger.debug("Verified flag: " + flag);
        return flag;
    }

    /**
     * Runs one query for all workspaces whose docConfigSpecReference id is among the spec ids. The
     * result is keyed by that spec reference, so when two workspaces share a spec the later one
     * overwrites the earlier.
     */
    private static WTValuedMap getWorkspaces(WTCollection resetSet)
            throws WTException
    {
        QuerySpec spec = new QuerySpec(EPMWorkspace.class);
        spec.appendWhere(EPMQueryHelper.buildExpression(EPMWorkspace.class, "docConfigSpecReference.key.id", EPMQueryHelper.extractIds(resetSet)), new int[] { 0 });
        QueryResult results = PersistenceHelper.manager.find((StatementSpec)spec);

        WTValuedMap map = new WTValuedHashMap(results.size());
        while (results.hasMoreElements()) {
            EPMWorkspace space = (EPMWorkspace)results.nextElement();
            map.put(space.getDocConfigSpecReference(), space);
        }
        return map;
    }

    /**
     * A principal that is not a WTUser always fails, even a group that owns the workspace. The
     * owner passes. Otherwise, a workspace with a container needs a container administrator; one
     * without a container needs membership in the site admin group of the exchange container's
     * context.
     */
    private static boolean isValidPrincipal(WTPrincipal principal, EPMWorkspace workspace)
            throws WTException
    {
        WTPrincipal owner = (WTPrincipal)workspace.getPrincipalReference().getReadOnlyObject();
        if (!(principal instanceof WTUser)) {
            return false;
        }
        if (principal.equals(owner)) {
            logger.debug("Current user is workspace owner");
            return true;
        }

        if (workspace.getContainerReference() != null) {
            WTContainerRef wtcontainerref = WTContainerRef.newWTContainerRef(workspace.getContainerReference().getObjectId());
            logger.debug("Is current user administrator of workspace's container?: " + WTContainerHelper.service.isAdministrator(wtcontainerref, principal));

            return WTContainerHelper.service.isAdministrator(wtcontainerref, principal);
        }

        WTGroup siteAdminGroup = OrganizationServicesHelper.manager.getGroup(AdministrativeDomainHelper.ADMIN_GROUP_NAME, WTContainerHelper.getExchangeRef().getContainer().getContextProvider());

        logger.debug("Is current user a member of site admin group?: " + OrganizationServicesHelper.manager.isMember(siteAdminGroup, principal));

        return OrganizationServicesHelper.manager.isMember(siteAdminGroup, principal);
    }
}
