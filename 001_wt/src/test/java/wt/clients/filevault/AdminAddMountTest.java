/*
 * Saves a site, a host and a folder on that site, and a mount joining host and folder at
 * /vault/old. It then opens the add-mount window for the folder by name. The window must show the
 * existing mount's path. After a new path is typed and OK is handled, the mount is looked up by
 * host and new path through FvMountInfoMaster. Skipped on a headless JVM.
 */
package wt.clients.filevault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fv.FvFolder;
import wt.fv.FvHost;
import wt.fv.FvMount;
import wt.intersvrcom.Site;

/** The window opens the host's existing mount of the folder, and OK stores the path typed. */
class AdminAddMountTest {

    @Test
    void okUpdatesTheExistingMount() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Site site = new Site();
        site.setName("mountTestSite");
        PersistenceHelper.manager.save(site);
        FvHost host = new FvHost();
        host.setHostName("mountTestHost");
        host.setSite(site);
        PersistenceHelper.manager.save(host);
        FvFolder folder = new FvFolder();
        folder.setName("mountTestFolder");
        folder.setSite(site);
        PersistenceHelper.manager.save(folder);
        FvMount mount = new FvMount();
        mount.setHost(host);
        mount.setFolder(folder);
        mount.setPath("/vault/old");
        PersistenceHelper.manager.save(mount);

        // Only the folder name is passed; the path field must still be filled from the mount saved
        // above.
        AdminAddMount window = new AdminAddMount(false, "vault", null, "mountTestFolder", new FvMountInfoMaster(), true);
        assertEquals("/vault/old", window.pathField.getText());
        window.pathField.setText("/vault/new");
        window.okButt_ActionPerformed(null);
        // The lookup key is the host name, a colon and the path, here mountTestHost:/vault/new.
        assertEquals("/vault/new", new FvMountInfoMaster().getMount("mountTestHost:/vault/new").getPath());
    }
}
