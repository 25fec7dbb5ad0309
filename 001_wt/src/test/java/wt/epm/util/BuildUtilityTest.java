package wt.epm.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wt.epm.EPMDocument;
import wt.fc.PersistenceHelper;
import wt.method.RemoteMethodServer;

/** Only the site's administrator may run it: the run writes the build details of a saved CAD document as XML and as text. */
class BuildUtilityTest {

    @Test
    void writesDetailsOfDocument(@TempDir Path dir) throws Exception {
        EPMDocument doc = (EPMDocument) PersistenceHelper.manager.save(EPMDocument.newEPMDocument("BU-1", "bracket", "bracket.prt"));
        String out = dir.resolve("details").toString();
        RemoteMethodServer.getDefault().setUserName("guest");
        BuildUtility.main(new String[] { "guest", "guest", "-d" + PersistenceHelper.getObjectIdentifier(doc).getId(), out });
        assertFalse(Files.exists(Path.of(out + ".xml")));
        RemoteMethodServer.getDefault().setUserName("wcadmin");

        BuildUtility.main(new String[] { "wcadmin", "wcadmin", "-d" + PersistenceHelper.getObjectIdentifier(doc).getId(), out });

        assertTrue(Files.readString(Path.of(out + ".xml")).contains("cadName=\"bracket.prt\""));
        assertTrue(Files.readString(Path.of(out + ".txt")).contains("Name bracket, Number = BU-1"));
    }
}
