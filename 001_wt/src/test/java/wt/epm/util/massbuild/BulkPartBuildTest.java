/*
 * Saves an unverified document whose master belongs to a saved organization and writes a one-line
 * input file naming it. It then runs BulkPartBuild.main in validateOnly mode, with logs sent to a
 * temporary directory. Exactly one file ending in _failed.log must appear, holding that line and
 * the reason for the failure.
 */
package wt.epm.util.massbuild;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wt.epm.EPMDocument;
import wt.fc.PersistenceHelper;
import wt.org.WTOrganization;
import wt.org.WTPrincipalReference;
import wt.util.WTProperties;

/** A validation run of the bulk build rejects a listed document that is not verified. */
class BulkPartBuildTest {

    @Test
    void validationRejectsUnverifiedDocument(@TempDir Path dir) throws Exception {
        WTOrganization org = (WTOrganization) PersistenceHelper.manager.save(WTOrganization.newWTOrganization("BulkOrg"));
        EPMDocument doc = EPMDocument.newEPMDocument("BULK-1", "bulk", "bulk.prt");
        doc.getMaster().setOrganizationReference(WTPrincipalReference.newWTPrincipalReference(org));
        PersistenceHelper.manager.save(doc);
        System.setProperty("wt.logs.dir", dir.toString());
        // reset makes WTProperties read the new log directory.
        WTProperties.reset();
        Path input = Files.writeString(dir.resolve("docs.txt"), "BULK-1,A,1,BulkOrg\n");

        BulkPartBuild.main(new String[] { "wcadmin", "wcadmin", "-document", input.toString(), "validateOnly" });

        File[] failed = dir.toFile().listFiles((d, name) -> name.endsWith("_failed.log"));
        assertEquals(1, failed.length);
        // The failure line is the input fields framed by the tool's own fields, ending in
        // Unverified Document.
        assertEquals("1,0,BULK-1,A,1,BulkOrg,,,Unverified Document", Files.readString(failed[0].toPath()).trim());
    }
}
