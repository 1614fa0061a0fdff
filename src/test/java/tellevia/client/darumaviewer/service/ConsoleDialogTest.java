/*
 * Runs real shell commands through a TelleViaAgentRunner inside a ThreadDialog and drives the
 * dialog with timers on the SWT display. One test ends a long sleep with the dialog's Stop button.
 * The other floods the console and reads back the longest Text shown.
 */
package tellevia.client.darumaviewer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import tellevia.client.darumaviewer.TestSupport;
import tellevia.client.darumaviewer.dialogs.ThreadDialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The console dialog running a tool's process: Stop ends it, long output is trimmed.
 */
public class ConsoleDialogTest {
    private final Display display = Display.getDefault();

    private ThreadDialog dialog(String... command) {
        // The runner and the dialog are linked both ways: the dialog gets the runner in its
        // constructor, and the runner gets the dialog here, before open().
        TelleViaClientAgent.TelleViaAgentRunner runner = new TelleViaClientAgent().new TelleViaAgentRunner(command);
        ThreadDialog dialog = new ThreadDialog(null, "title", "message", runner, false);
        runner.setDialog(dialog);
        return dialog;
    }

    @Test
    public void stopEndsTheRunningTool() {
        ThreadDialog dialog = dialog("sleep", "60");
        TestSupport.press(display, "Stop the tool", 1);
        TestSupport.press(display, "Close", 1);
        long start = System.currentTimeMillis();
        // After Stop, a return other than 0 is expected. The 20 second bound shows that the 60
        // second sleep was ended, not waited out.
        assertNotEquals(0, dialog.open());
        assertTrue(System.currentTimeMillis() - start < 20000);
    }

    private int longest(Composite parent) {
        int length = 0;
        for (Control control : parent.getChildren()) {
            if (control instanceof Text) {
                length = Math.max(length, ((Text) control).getText().length());
            } else if (control instanceof Composite) {
                length = Math.max(length, longest((Composite) control));
            }
        }
        return length;
    }

    @Test
    public void outputOverTheLimitIsTrimmed() {
        // Writes 150000 'x' characters with no line break, which the test expects to exceed the
        // console limit.
        final ThreadDialog dialog = dialog("sh", "-c", "head -c 150000 /dev/zero | tr '\\0' x");
        final int[] shown = new int[1];
        display.timerExec(100, new Runnable() {
            public void run() {
                // Polls every 100 ms until some Text holds at least CONSOLE_MAX_SIZE characters,
                // records that length and presses Close. The assertion below requires the length
                // to equal the limit exactly, not exceed it.
                if (longest(dialog.getShell()) >= ThreadDialog.CONSOLE_MAX_SIZE) {
                    shown[0] = longest(dialog.getShell());
                    TestSupport.press(display, "Close", 1);
                } else {
                    display.timerExec(100, this);
                }
            }
        });
        assertEquals(0, dialog.open());
        assertEquals(ThreadDialog.CONSOLE_MAX_SIZE, shown[0]);
    }
}
