/*
 * Base for modal dialogs that run their own event loop. The constructor creates the shell and
 * installs the close and Escape vetoes. open then builds the subclass area and the buttons and
 * loops until the shell is disposed. A button press records OK or CANCEL in returnCode, lets the
 * subclass react through dialogClose and then disposes the shell.
 */
package tellevia.client.darumaviewer.dialogs;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.views.SwtUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A modal dialog: the subclass fills its area and hears of OK or Cancel through dialogClose
 * before the dialog closes. The shell exists from the constructor on.
 */
public abstract class GenericDialog {
    public static final int OK = 0;
    public static final int CANCEL = 1;

    private Shell shell;
    private String okText = Messages.getString("GenericDialog.0"); //$NON-NLS-1$
    private String cancelText = Messages.getString("GenericDialog.1"); //$NON-NLS-1$
    private boolean allowEscape = true;
    private boolean allowClose = true;
    /**
     * Starts as CANCEL, so closing the window or pressing Escape returns CANCEL without
     * dialogClose being called.
     */
    private int returnCode = CANCEL;

    public GenericDialog(Shell parentShell, String title, int width, int height) {
        int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE;
        shell = (parentShell == null) ? new Shell(Display.getDefault(), style) : new Shell(parentShell, style);
        shell.setText(title);
        shell.setSize(width, height);
        shell.addListener(SWT.Close, new Listener() {
            public void handleEvent(Event e) {
                // Setting doit to false vetoes the window close, so the dialog stays open until a
                // button is pressed.
                e.doit = allowClose;
            }
        });
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                // Only the Escape traversal is filtered; Tab and the other traversals pass through
                // unchanged.
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    e.doit = allowEscape;
                }
            }
        });
    }

    /**
     * Fills the dialog's area above the buttons.
     */
    public abstract void createPropertyDialogArea(Composite composite);

    /**
     * Called when OK (flgCancel false) or Cancel (true) is pressed, before the dialog closes.
     */
    public abstract void dialogClose(boolean flgCancel);

    /**
     * An empty text hides the button.
     */
    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setAllowEscape(boolean allowEscape) {
        this.allowEscape = allowEscape;
    }

    public void setAllowClose(boolean allowClose) {
        this.allowClose = allowClose;
    }

    public Shell getShell() {
        return shell;
    }

    /**
     * Shows the dialog and waits until it is closed; returns OK or CANCEL.
     */
    public int open() {
        // Controls are built here rather than in the constructor, so the setters above must be
        // called before open. Because the shell is disposed on close, open works only once per
        // instance.
        shell.setLayout(SwtUtil.makeGridLayout(1));
        Composite area = new Composite(shell, SWT.NONE);
        area.setLayoutData(SwtUtil.makeVarGridData(0, 0, 1));
        createPropertyDialogArea(area);

        Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(SwtUtil.makeGridLayout(2));
        addButton(buttons, okText, false);
        addButton(buttons, cancelText, true);

        Display display = shell.getDisplay();
        if (!shell.isDisposed()) {
            shell.open();
        }
        // Nested event loop: open returns only after close or a window close has disposed the
        // shell.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return returnCode;
    }

    private void addButton(Composite parent, String text, final boolean flgCancel) {
        // An empty label leaves out that button. For example, setCancelText("") gives a dialog
        // with only OK.
        if (text.length() == 0) {
            return;
        }
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(SwtUtil.makeFixedGridData(80, 0, 1));
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // returnCode is set before dialogClose runs. The dialog then closes whatever
                // dialogClose did, so a subclass that rejects input still sees the dialog close.
                returnCode = flgCancel ? CANCEL : OK;
                dialogClose(flgCancel);
                close();
            }
        });
        if (!flgCancel) {
            // Making OK the default button lets Enter in a text field trigger it.
            shell.setDefaultButton(button);
        }
    }

    public void close() {
        // A second call does nothing once the shell is disposed.
        if (!shell.isDisposed()) {
            shell.dispose();
        }
    }
}
