/*
 * Runs a ThreadDialogRunnable on a background thread while showing a dialog with a status message,
 * stdout and stderr tabs and one button. open starts the worker, opens the dialog, then stops and
 * drops the runner and returns the value the worker stored in returnVal. When the work ends, the
 * worker hands a task to the UI thread through syncExec that either closes the dialog (autoClose)
 * or switches the label and button to their finished texts. Output reaches the tabs in two steps:
 * addToConsole buffers text without touching any widget, and refreshConsole copies it into the
 * Text controls.
 */
package tellevia.client.darumaviewer.dialogs;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.views.SwtUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class ThreadDialog extends GenericDialog {
    /**
     * Non-null only inside open; the close button checks it to choose between stopping the work
     * and closing.
     */
    private ThreadDialogThread thread = null;
    private ThreadDialogRunnable runner;
    private String displayMsg;

    Label lblMsg;
    Button btnClose;
    Text txtStdOut;
    /**
     * Holds all retained stdout text, trimmed by refreshConsole; strStdOutLatest holds only what
     * arrived since the last refresh. The stderr pair below works the same way.
     */
    private StringBuffer bufStdOut = new StringBuffer();
    private String strStdOutLatest = "";
    Text txtStdErr;
    private StringBuffer bufStdErr = new StringBuffer();
    private String strStdErrLatest = "";
    /**
     * Counted in characters, not bytes: 131072 characters per stream.
     */
    public static int CONSOLE_MAX_SIZE = 1024 * 128; // 128kb
    /**
     * Written by the worker thread and read by open once the dialog has returned.
     */
    private int returnVal;
    boolean autoClose = false;

    public ThreadDialog(Shell parentShell, String title, String displayMsg, ThreadDialogRunnable runner, boolean autoClose) {
        // Width 600 in both modes; the height drops from 440 to 160 when autoClose hides the tabs.
        super(parentShell, title, 600, autoClose?160:440);
        super.setOkText("");
        super.setCancelText("");
        
        this.runner = runner;
        this.displayMsg = displayMsg;
        this.autoClose = autoClose;
    }
    
    public int open() {
        setAllowEscape(false);
        setAllowClose(false);
        
        // The worker starts before the dialog opens, so the work runs while the dialog is shown;
        // each open call makes a new thread.
        thread = new ThreadDialogThread(this, runner);
        thread.start();

        super.open();
        
        // stop is called even when the runner already finished, so stop implementations must
        // tolerate a second call.
        runner.stop(); // in case someone forget to stop himself
        runner = null;
        thread = null;

        return returnVal;
    }

    static class ThreadDialogThread extends Thread {
        ThreadDialog dialog;
        ThreadDialogRunnable runner;

        public ThreadDialogThread(ThreadDialog dialog, ThreadDialogRunnable runner) {
            this.dialog = dialog;
            this.runner = runner;
        }
        
        public void run() {
            try {
                // Any Exception from run becomes -1; an Error is not caught here, so returnVal
                // keeps its earlier value and the UI update below is skipped.
                dialog.returnVal = runner.run();
            } catch (Exception e) {
                dialog.returnVal = -1;
            }

            Display display = dialog.getShell().getDisplay();
            if (!display.isDisposed()) {
                Runnable r = new Runnable() {
                    public void run() {
                        if (dialog.autoClose) {
                            dialog.close();
                        }
                        else {
                            dialog.txtStdOut.append("\r\n");
                            dialog.txtStdErr.append("\r\n");
                            dialog.lblMsg.setText(Messages.getString("ThreadDialog.2")); //$NON-NLS-1$
                            dialog.btnClose.setText(Messages.getString("ThreadDialog.3")); //$NON-NLS-1$
                        }
                    }
                };
                // syncExec blocks the worker until the UI thread has run r, so the thread is still
                // alive while r runs; after it finishes, the next button click closes the dialog.
                display.syncExec(r);
            }
        }
    }

    public void createPropertyDialogArea(Composite composite) {
        composite.setLayout(SwtUtil.makeGridLayout(1));

        Label nop = new Label(composite, SWT.NONE);
        nop.setText("");
        lblMsg = new Label(composite, SWT.NONE);
        lblMsg.setText(displayMsg);

        TabFolder tabFolder = new TabFolder(composite, SWT.NONE);
        tabFolder.setLayoutData(SwtUtil.makeVarGridData(500, 400, 1));

        TabItem tabStdOut = new TabItem(tabFolder, SWT.NONE);
		Composite compTab = new Composite(tabFolder, SWT.NONE);
		tabStdOut.setText(Messages.getString("ThreadDialog.4")); //$NON-NLS-1$
		tabStdOut.setControl(compTab);
		compTab.setLayout(SwtUtil.makeGridLayout(1));
		txtStdOut = new Text (compTab, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL| SWT.MULTI | SWT.READ_ONLY);
		txtStdOut.setLayoutData(SwtUtil.makeVarGridData(500, 400, 1));

		TabItem tabStdErr = new TabItem(tabFolder, SWT.NONE);
		compTab = new Composite(tabFolder, SWT.NONE);
		tabStdErr.setText(Messages.getString("ThreadDialog.5")); //$NON-NLS-1$
		tabStdErr.setControl(compTab);
		compTab.setLayout(SwtUtil.makeGridLayout(1));
		txtStdErr = new Text (compTab, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL| SWT.MULTI | SWT.READ_ONLY);
		txtStdErr.setLayoutData(SwtUtil.makeVarGridData(500, 400, 1));
		
		// The tabs are still built in autoClose mode, only hidden, so the txtStdOut and txtStdErr
		// fields are always set.
		tabFolder.setVisible(!autoClose);
		
		btnClose = new Button(composite, SWT.NONE);
        btnClose.addSelectionListener(new BtnCloseSelectionListener(this));
        btnClose.setText(Messages.getString("ThreadDialog.1")); //$NON-NLS-1$
    };

    public void dialogClose(boolean flgCancel) {};
    public void widgetSelected(SelectionEvent e) {};
    public void widgetDefaultSelected(SelectionEvent e) {};

    public class BtnCloseSelectionListener implements SelectionListener {
        ThreadDialog dialog;
        public BtnCloseSelectionListener(ThreadDialog dialog) {
            this.dialog = dialog;
        }
        
        /**
         * A click while the worker is alive only asks the runner to stop; once the worker has
         * ended, a click closes. Example: the first click during the work calls stop, the worker
         * returns and the label changes, and a second click closes.
         */
        public void widgetSelected(SelectionEvent e) {
            if (thread != null && thread.isAlive()) {
                runner.stop();
            }
            else {
                dialog.close();
            }
        }
        public void widgetDefaultSelected(SelectionEvent e) {}
    }
    
    /**
     * Only appends to the full buffer and to the pending text, touching no widget; the text
     * appears once refreshConsole runs.
     */
    public void addToConsole(char buf[], int start, int len, boolean stderr) {
        if (stderr) {
            bufStdErr.append(buf, start, len);
            strStdErrLatest += new String(buf, start, len);
        }
        else {
            bufStdOut.append(buf, start, len);
            strStdOutLatest += new String(buf, start, len);
        }
    }

    /**
     * Sets Text widgets, so it must run on the UI thread. Over the limit, the oldest characters
     * are dropped and the whole control is rewritten; otherwise only the pending text is appended.
     * Example: with 131100 stdout characters, the first 28 are deleted and the remaining 131072
     * replace the control's text.
     */
    public void refreshConsole() {
        if (bufStdOut.length() > CONSOLE_MAX_SIZE) {
            bufStdOut.delete(0, bufStdOut.length() - CONSOLE_MAX_SIZE);
            txtStdOut.setText(bufStdOut.toString());
            txtStdOut.append("");
        }
        else {
            txtStdOut.append(strStdOutLatest);
        }
        // Cleared after every refresh so the same chunk is never appended twice.
        strStdOutLatest = "";
        
        if (bufStdErr.length() > CONSOLE_MAX_SIZE) {
            bufStdErr.delete(0, bufStdErr.length() - CONSOLE_MAX_SIZE);
            txtStdErr.setText(bufStdErr.toString());
            txtStdErr.append("");
        }
        else {
            txtStdErr.append(strStdErrLatest);
        }
        strStdErrLatest = "";
    }
}
