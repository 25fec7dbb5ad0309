/*
 * Saves two users and a workspace owned by the first in the classic container, then asks the
 * service provider for the Verifier that applies to that workspace. The verifier is called once
 * with each user as the session principal. The principal is set before each call, because the
 * expected result depends only on who is verifying. Runs inside a method context that is
 * unregistered in finally.
 */
package wt.epm.delegate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocConfigSpec;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContainerHelper;
import wt.method.MethodContext;
import wt.org.WTUser;
import wt.part.WTPartConfigSpec;
import wt.part.WTPartStandardConfigSpec;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.session.SessionHelper;
import wt.verification.Verifier;

/** The verifier registered for workspaces lets the owner through and stops another user. */
class EPMWorkspaceVerifierDelegateTest {

    @Test
    void onlyTheOwnerPassesVerification() throws Exception {
        MethodContext context = new MethodContext("verifyWorkspace", null);
        try {
            WTUser owner = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("wsowner"));
            WTUser other = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("wsother"));
            // The third argument is null, and the config specs are a standard part spec and a new
            // document spec.
            EPMWorkspace workspace = EPMWorkspace.newEPMWorkspace("ws1", owner, null,
                    WTPartConfigSpec.newWTPartConfigSpec(WTPartStandardConfigSpec.newWTPartStandardConfigSpec()),
                    EPMDocConfigSpec.newEPMDocConfigSpec(), WTContainerHelper.service.getClassicContainer());
            workspace = (EPMWorkspace) PersistenceHelper.manager.save(workspace);
            // The saved workspace is passed as the object that selects the registered Verifier
            // implementation.
            Verifier verifier = (Verifier) DefaultServiceProvider.getService(Verifier.class, null, workspace);

            SessionHelper.manager.setPrincipal(owner);
            assertTrue(verifier.verify(workspace));
            // The same workspace and verifier are reused, so only the principal differs between
            // the two checks.
            SessionHelper.manager.setPrincipal(other);
            assertFalse(verifier.verify(workspace));
        } finally {
            context.unregister();
        }
    }
}
