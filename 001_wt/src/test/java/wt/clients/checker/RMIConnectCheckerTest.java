/*
 * Runs the checker's main against a temporary code base that holds wt/boot/boot.properties. It
 * checks that the socket factory named in that file ends up as the wt.boot.socketFactory system
 * property. The test is skipped on a headless JVM, and the finally block clears both system
 * properties so later tests start without them.
 */
package wt.clients.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main reads the remote boot properties at the code base and sets the boot socket factory. */
class RMIConnectCheckerTest {

    @Test
    void mainSetsTheBootSocketFactory(@TempDir Path codeBase) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Files.createDirectories(codeBase.resolve("wt/boot"));
        Files.write(codeBase.resolve("wt/boot/boot.properties"), "wt.boot.socketFactory=wt.boot.TestSocketFactory\n".getBytes());
        // The code base is given as a file URI of the temporary directory, which is where main
        // must find the properties file.
        System.setProperty("wt.server.codebase", codeBase.toUri().toString());
        try {
            RMIConnectChecker.main(new String[0]);
            assertEquals("wt.boot.TestSocketFactory", System.getProperty("wt.boot.socketFactory"));
        } finally {
            System.clearProperty("wt.server.codebase");
            System.clearProperty("wt.boot.socketFactory");
        }
    }
}
