/*
 * Launches the packaged viewer as its own process with a fresh workspace and waits up to three
 * minutes for a visible window with the viewer's title, found through xdotool. It then checks that
 * the process is still alive a few seconds later and that its combined output holds no "!ENTRY"
 * log record.
 */
package tellevia.client.darumaviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The start: the start script brings the plug-in up in the workbench and its window
 * opens with no error logged.
 */
public class StartTest {

    @Test
    public void viewerOpensItsWindow() throws Exception {
        File log = new File("target/viewer.log");
        Process viewer = new ProcessBuilder("./viewer", "-data", "target/start-test-workspace")
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            Process search = new ProcessBuilder("xdotool", "search", "--sync", "--onlyvisible", "--name", "TelleVia Viewer")
                    .redirectErrorStream(true).start();
            // With --sync, xdotool blocks until a matching window appears, so waitFor returns
            // false if the window has not shown within the timeout.
            assertTrue("no window within 3 minutes", search.waitFor(180, TimeUnit.SECONDS));
            assertEquals(0, search.exitValue());
            Thread.sleep(3000);
            assertTrue(viewer.isAlive());
            assertFalse(new String(Files.readAllBytes(log.toPath())), new String(Files.readAllBytes(log.toPath())).contains("!ENTRY"));
        } finally {
            viewer.destroy();
            viewer.waitFor(30, TimeUnit.SECONDS);
        }
    }
}
