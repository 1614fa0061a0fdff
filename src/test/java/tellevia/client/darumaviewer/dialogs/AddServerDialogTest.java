/*
 * Drives the modal add-server dialog without a user. The field values are queued to run once the
 * dialog's event loop starts, and the OK presses are armed before open() blocks.
 */
package tellevia.client.darumaviewer.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import tellevia.client.darumaviewer.TestSupport;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * Adding a server: host and port make the server; an empty host is refused.
 */
public class AddServerDialogTest {
    private final Display display = Display.getDefault();

    private AddServerDialog open(final String host, final String port, int okPresses) {
        final AddServerDialog dialog = new AddServerDialog(null);
        display.asyncExec(new Runnable() {
            public void run() {
                dialog.txtHost.setText(host);
                dialog.txtPort.setText(port);
            }
        });
        // okPresses counts every OK to be pressed: the dialog's own, and those of any message box
        // it opens.
        TestSupport.press(display, "OK", okPresses);
        dialog.open();
        return dialog;
    }

    @Test
    public void hostAndPortMakeTheServer() {
        // Expects the host trimmed of its spaces and joined to the port with a colon.
        assertEquals("example.org:6000", open(" example.org ", "6000", 1).getNewServer().getName());
    }

    @Test
    public void emptyHostOrBadPortIsRefusedWithAMessage() {
        assertNull(open("", "5050", 2).getNewServer());
        assertNull(open("example.org", "port", 2).getNewServer());
    }
}
