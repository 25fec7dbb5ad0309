package wt.epm.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wt.admin.AdministrativeDomainHelper;
import wt.epm.EPMDocument;
import wt.fc.PersistenceHelper;
import wt.method.RemoteMethodServer;
import wt.org.WTGroup;
import wt.session.SessionHelper;

/** An administrator's run writes the build details of a saved CAD document as XML and as text. */
class BuildUtilityTest {

    @Test
    void writesDetailsOfDocument(@TempDir Path dir) throws Exception {
        RemoteMethodServer.getDefault().setUserName("wcadmin");
        WTGroup admins = WTGroup.newWTGroup(AdministrativeDomainHelper.ADMIN_GROUP_NAME);
        admins.addMember(SessionHelper.manager.getPrincipal());
        PersistenceHelper.manager.save(admins);
        EPMDocument doc = (EPMDocument) PersistenceHelper.manager.save(EPMDocument.newEPMDocument("BU-1", "bracket", "bracket.prt"));
        String out = dir.resolve("details").toString();

        BuildUtility.main(new String[] { "wcadmin", "wcadmin", "-d" + PersistenceHelper.getObjectIdentifier(doc).getId(), out });

        assertTrue(Files.readString(Path.of(out + ".xml")).contains("cadName=\"bracket.prt\""));
        assertTrue(Files.readString(Path.of(out + ".txt")).contains("Name bracket, Number = BU-1"));
    }
}
