package tellevia.client.darumaviewer;

import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Starts the stand-in feature server of stubs/ once, and answers the program's dialogs.
 */
public class TestSupport {
    private static Process server;

    public static synchronized void startServer() throws Exception {
        if (server != null) {
            return;
        }
        new File("target").mkdirs();
        server = new ProcessBuilder("java", "stubs/FeatureServerStub.java", "server")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        // The hook ends the server only when the JVM exits, not between test classes.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // There are up to 300 tries, 100 ms apart (about 30 s), until port 5050 takes a
        // connection. That connection is closed at once.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("localhost", 5050)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in feature server did not start");
    }

    /**
     * Preferences that point at the stand-in tools and a new work directory.
     */
    public static TelleViaViewerPreference pref(TelleViaViewerPreference pref) throws IOException {
        pref.setClientToolDir(new File("stubs/tools").getAbsolutePath());
        // Each call makes a new temporary work directory, so files of one test never meet
        // another's. The directory is not removed.
        pref.setWorkDir(Files.createTempDirectory("work").toString());
        return pref;
    }

    public static File write(File dir, String name, String content, Charset charset) throws IOException {
        File file = new File(dir, name);
        // An existing file of this name is replaced.
        Files.write(file.toPath(), content.getBytes(charset));
        return file;
    }

    public static File write(File dir, String name, String content) throws IOException {
        return write(dir, name, content, StandardCharsets.UTF_8);
    }

    /**
     * Presses the enabled button with this text in the newest shell that shows one, as soon as
     * it shows, as many times as asked: the console dialog's Stop or Close, a message box's OK.
     */
    public static void press(final Display display, final String text, final int times) {
        // This polls on the UI thread every 100 ms until the button shows, with no limit. It runs
        // only while an event loop does, such as a dialog's open.
        display.timerExec(100, new Runnable() {
            public void run() {
                Shell[] shells = display.getShells();
                // Shells are searched from the last one back, so a message box over a dialog is
                // found before the dialog.
                for (int cnt = shells.length - 1; cnt >= 0; cnt--) {
                    Button button = find(shells[cnt], text);
                    if (button != null) {
                        // Armed first: the press may open a dialog of its own and wait there.
                        if (times > 1) {
                            press(display, text, times - 1);
                        }
                        button.notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                // The same runnable is scheduled again to keep waiting.
                display.timerExec(100, this);
            }
        });
    }

    /**
     * This is a depth-first search. The first visible, enabled button whose text matches exactly
     * wins.
     */
    private static Button find(Composite parent, String text) {
        for (Control control : parent.getChildren()) {
            if (control instanceof Button && control.isVisible() && control.isEnabled()
                    && text.equals(((Button) control).getText())) {
                return (Button) control;
            }
            if (control instanceof Composite) {
                Button button = find((Composite) control, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
