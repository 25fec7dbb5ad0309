/*
 * Builds one part master with two versions, one in a design view and one in a manufacturing view,
 * and joins them with an equivalence link whose downstream context is the manufacturing view. It
 * then asks the ownership navigation delegate looked up for the downstream part to walk upstream.
 * With the manufacturing view as context, navigation reaches the design part. With the design
 * view, or with an NC server holder passed instead of a view, it returns null.
 */
package wt.esi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import wt.associativity.EquivalenceLink;
import wt.associativity.NCServerHolder;
import wt.fc.PersistenceHelper;
import wt.part.WTPart;
import wt.services.ac.DefaultServices;
import wt.vc.views.View;
import wt.vc.views.ViewReference;

/** A manufacturing part finds its design owner through its equivalence link; a link of another context, or an
 * equivalent the navigation criteria leave out, is not followed. */
class EquivalenceLinkOwnershipNavigationDelegateTest {

    @Test
    void ownerOnTheDesignBranchIsFoundThroughTheEquivalenceLink() throws Exception {
        View design = (View) PersistenceHelper.manager.save(View.newView("OwnDesign", 1));
        View manufacturing = (View) PersistenceHelper.manager.save(View.newView("OwnManufacturing", 2));
        WTPart upstream = WTPart.newWTPart("OWN-1", "bracket");
        PersistenceHelper.manager.save(upstream.getMaster());
        upstream.setView(ViewReference.newViewReference(design));
        upstream = (WTPart) PersistenceHelper.manager.save(upstream);
        WTPart downstream = WTPart.newWTPart("OWN-1", "bracket");
        // The downstream part shares the upstream master, so the two versions differ only in their
        // view.
        downstream.setMaster(upstream.getMaster());
        downstream.setView(ViewReference.newViewReference(manufacturing));
        downstream = (WTPart) PersistenceHelper.manager.save(downstream);
        EquivalenceLink link = EquivalenceLink.newEquivalenceLink(upstream, downstream);
        // This downstream context is what upstream navigation must match; that is why the
        // design-view lookup below finds nothing.
        link.setDownstreamContext(manufacturing);
        PersistenceHelper.manager.save(link);

        // The delegate is resolved for the downstream part as the selector object.
        OwnershipNavigationDelegate delegate = (OwnershipNavigationDelegate) DefaultServices.getService(downstream, OwnershipNavigationDelegate.class, null);

        assertEquals(upstream, delegate.navigateToOwner(downstream, design, null, null, null, manufacturing));
        assertEquals(upstream, delegate.navigateUpstream(downstream, null, manufacturing).getObject());
        assertNull(delegate.navigateUpstream(downstream, null, design));
        assertNull(delegate.navigateUpstream(downstream, NCServerHolder.makeForView(manufacturing), null));
    }
}
