/*
 * Saves a verified CAD document, a part in the exchange container and a build rule between them,
 * then builds the part. BuildUtility.main is then run twice with -d and the document's object id.
 * As guest it writes no XML file; as the administrator account it writes an XML file and a text
 * file, whose contents are checked.
 */
package wt.epm.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wt.build.BuildService;
import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildRule;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContainerHelper;
import wt.method.RemoteMethodServer;
import wt.part.WTPart;
import wt.services.ServiceFactory;

/** Only the site's administrator may run it: the run writes the build details of a saved CAD document as XML and as text. */
class BuildUtilityTest {

    @Test
    void writesDetailsOfDocument(@TempDir Path dir) throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument("BU-1", "bracket", "bracket.prt");
        doc.setVerified(true);
        PersistenceHelper.manager.save(doc);
        WTPart part = WTPart.newWTPart("BU-1", "bracket");
        part.setContainerReference(WTContainerHelper.getExchangeRef());
        // The master takes the part's container, so both sit in the exchange container.
        part.getMaster().setContainerReference(part.getContainerReference());
        PersistenceHelper.manager.save(part);
        EPMBuildRule rule = EPMBuildRule.newEPMBuildRule(doc, part, 7);
        rule.setUniqueID(1);
        PersistenceHelper.manager.save(rule);
        ((BuildService) ServiceFactory.getService(BuildService.class)).buildTarget(part);
        // This is the base path without extension; the run adds .xml and .txt.
        String out = dir.resolve("details").toString();
        // The server's user name is set to match the credentials passed to main.
        RemoteMethodServer.getDefault().setUserName("guest");
        // The -d option and the numeric id form one argument.
        BuildUtility.main(new String[] { "guest", "guest", "-d" + PersistenceHelper.getObjectIdentifier(doc).getId(), out });
        assertFalse(Files.exists(Path.of(out + ".xml")));
        RemoteMethodServer.getDefault().setUserName("wcadmin");

        BuildUtility.main(new String[] { "wcadmin", "wcadmin", "-d" + PersistenceHelper.getObjectIdentifier(doc).getId(), out });

        assertTrue(Files.readString(Path.of(out + ".xml")).contains("cadName=\"bracket.prt\""));
        assertTrue(Files.readString(Path.of(out + ".txt")).contains("Name bracket, Number = BU-1"));
        assertTrue(Files.readString(Path.of(out + ".txt")).contains("\tDefault\t"));
    }
}
