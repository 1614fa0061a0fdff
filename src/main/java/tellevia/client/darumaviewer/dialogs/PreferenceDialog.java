/*
 * Dialog that edits a TelleViaViewerPreference object in place. createPropertyDialogArea fills two
 * text fields and two checkboxes from the object's current values. On OK, dialogClose writes the
 * widget values back and calls save. On Cancel, and when the window is closed or Escape is
 * pressed, the object is not touched.
 */
package tellevia.client.darumaviewer.dialogs;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;
import tellevia.client.darumaviewer.views.SwtUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the preferences; OK stores them, Cancel leaves them as they were.
 */
public class PreferenceDialog extends GenericDialog {
    /**
     * The caller's object, not a copy; after OK the caller sees the new values directly.
     */
    private TelleViaViewerPreference pref;
    Text txtClientToolDir;
    Text txtWorkDir;
    Button chkDebug;
    Button chkDisplayTargetNS;

    public PreferenceDialog(Shell parentShell, TelleViaViewerPreference pref) {
        super(parentShell, Messages.getString("PreferenceDialog.0"), 500, 220); //$NON-NLS-1$
        this.pref = pref;
    }

    public void createPropertyDialogArea(Composite composite) {
        composite.setLayout(SwtUtil.makeGridLayout(2));
        new Label(composite, SWT.NONE).setText(Messages.getString("PreferenceDialog.1")); //$NON-NLS-1$
        txtClientToolDir = new Text(composite, SWT.BORDER);
        // Values are read when open builds the area, not in the constructor, so changes made to
        // pref before open still show.
        txtClientToolDir.setText(pref.getClientToolDir());
        txtClientToolDir.setLayoutData(SwtUtil.makeHorVarGridData(300, 0, 1));
        new Label(composite, SWT.NONE).setText(Messages.getString("PreferenceDialog.2")); //$NON-NLS-1$
        txtWorkDir = new Text(composite, SWT.BORDER);
        txtWorkDir.setText(pref.getWorkDir());
        txtWorkDir.setLayoutData(SwtUtil.makeHorVarGridData(300, 0, 1));
        chkDebug = new Button(composite, SWT.CHECK);
        chkDebug.setText(Messages.getString("PreferenceDialog.3")); //$NON-NLS-1$
        chkDebug.setSelection(pref.isDebug());
        chkDebug.setLayoutData(SwtUtil.makeHorVarGridData(0, 0, 2));
        chkDisplayTargetNS = new Button(composite, SWT.CHECK);
        chkDisplayTargetNS.setText(Messages.getString("PreferenceDialog.4")); //$NON-NLS-1$
        chkDisplayTargetNS.setSelection(pref.isDisplayTargetNS());
        chkDisplayTargetNS.setLayoutData(SwtUtil.makeHorVarGridData(0, 0, 2));
    }

    public void dialogClose(boolean flgCancel) {
        if (!flgCancel) {
            // Directory texts are trimmed before storing, so "  /opt/tools " is saved as
            // "/opt/tools".
            pref.setClientToolDir(txtClientToolDir.getText().trim());
            pref.setWorkDir(txtWorkDir.getText().trim());
            pref.setDebug(chkDebug.getSelection());
            pref.setDisplayTargetNS(chkDisplayTargetNS.getSelection());
            // save runs only after all four setters, so the stored preferences change together.
            pref.save();
        }
    }
}
