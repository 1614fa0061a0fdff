/*
 * View that runs one of eight client-tool commands against the server given by setCurrServer.
 * createPartControl builds one row of controls per input letter and registers it in fieldControls
 * under that letter. FIELDS maps each command index to the letters it takes, and updateFields
 * enables only those rows. run checks the required letters, reads the values and passes them to
 * the matching method of the shared agent, with the preferences from TelleViaViewerView, then
 * shows the outcome in the status label.
 */
package tellevia.client.darumaviewer.views;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;
import tellevia.client.darumaviewer.service.TelleViaClientAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Runs the client tools against one server, each with the inputs its TelleViaClientAgent method
 * takes, in the console dialog.
 */
public class RunCommandView extends ViewPart {
    public static final String ID = RunCommandView.class.getName();

    /* The commands, in the order of the command list */
    public static final int CMD_CLIENT = 0;
    public static final int CMD_XMLGET_TYPE = 1;
    public static final int CMD_XMLGET_REQUEST = 2;
    public static final int CMD_CSVGET_TYPE = 3;
    public static final int CMD_CSVGET_REQUEST = 4;
    public static final int CMD_REGISTER = 5;
    public static final int CMD_XMLINSERT = 6;
    /**
     * CMD_CSVINSERT is the last index; run reaches it through its default branch.
     */
    public static final int CMD_CSVINSERT = 7;

    /*
     * The fields each command takes: T feature type, I input file, O output file, C csv config,
     * A attachment folder, E encoding, S SOAP header options. O and A may stay empty.
     */
    private static final String[] FIELDS = { "IOS", "TO", "IO", "TCAOE", "ICAOE", "IO", "IO", "ICAOE" }; //$NON-NLS-1$
    /**
     * A letter here must be non-empty only when the chosen command takes it. For example, "TCAOE"
     * requires T, C and E, while A and O may stay blank.
     */
    private static final String REQUIRED = "TICE"; //$NON-NLS-1$
    /**
     * These stand in the place of a FileDialog style, so they must differ from SWT.OPEN and
     * SWT.SAVE, which are positive flag values.
     */
    private static final int BROWSE_NONE = 0, BROWSE_DIR = -1;

    /**
     * run passes this as it stands, so it is null until setCurrServer has been called.
     */
    private TelleViaServer currServer;
    /**
     * Each letter maps to {label, input control, browse button or null}. run reads slot 0 for its
     * error text, and value reads slot 1.
     */
    private Map<Character, Control[]> fieldControls = new HashMap<Character, Control[]>();
    Text txtServer, txtIn, txtOut, txtCsvCfg, txtAttachDir, txtEncode;
    Combo cmbCommand, cmbType;
    Button chkAddHeader, chkDelHeader, btnRun;
    Label lblSts;

    public void createPartControl(Composite parent) {
        parent.setLayout(SwtUtil.makeGridLayout(3));

        new Label(parent, SWT.NONE).setText(Messages.getString("RunCommandView.1")); //$NON-NLS-1$
        txtServer = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
        txtServer.setLayoutData(SwtUtil.makeHorVarGridData(100, 0, 2));

        new Label(parent, SWT.NONE).setText(Messages.getString("RunCommandView.2")); //$NON-NLS-1$
        cmbCommand = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        for (int cmd = 0; cmd < FIELDS.length; cmd++) {
            // Keys run from "RunCommandView.20" to "RunCommandView.27" in FIELDS order. Adding a
            // command means extending FIELDS, its message key and a CMD_ constant together.
            cmbCommand.add(Messages.getString("RunCommandView.2" + cmd)); //$NON-NLS-1$
        }
        cmbCommand.setLayoutData(SwtUtil.makeHorVarGridData(100, 0, 2));
        cmbCommand.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateFields();
            }
        });

        Label label = new Label(parent, SWT.NONE);
        label.setText(Messages.getString("RunCommandView.3")); //$NON-NLS-1$
        // Not read-only, so a type name missing from the fetched list can still be typed.
        cmbType = new Combo(parent, SWT.DROP_DOWN);
        cmbType.setLayoutData(SwtUtil.makeHorVarGridData(100, 0, 2));
        addField('T', label, cmbType, null);

        txtIn = addTextField(parent, 'I', "RunCommandView.4", SWT.OPEN); //$NON-NLS-1$
        txtOut = addTextField(parent, 'O', "RunCommandView.5", SWT.SAVE); //$NON-NLS-1$
        txtCsvCfg = addTextField(parent, 'C', "RunCommandView.6", SWT.OPEN); //$NON-NLS-1$
        txtAttachDir = addTextField(parent, 'A', "RunCommandView.7", BROWSE_DIR); //$NON-NLS-1$
        // Without a browse style the encoding text spans two columns; it starts with the agent's
        // default encoding.
        txtEncode = addTextField(parent, 'E', "RunCommandView.8", BROWSE_NONE); //$NON-NLS-1$
        txtEncode.setText(TelleViaClientAgent.DFT_ENCODE);

        chkAddHeader = new Button(parent, SWT.CHECK);
        chkAddHeader.setText(Messages.getString("RunCommandView.9")); //$NON-NLS-1$
        chkAddHeader.setSelection(true);
        chkAddHeader.setLayoutData(SwtUtil.makeHorVarGridData(0, 0, 3));
        chkDelHeader = new Button(parent, SWT.CHECK);
        chkDelHeader.setText(Messages.getString("RunCommandView.10")); //$NON-NLS-1$
        chkDelHeader.setLayoutData(SwtUtil.makeHorVarGridData(0, 0, 3));
        // Both checkboxes sit under S, with the first one in the label slot. updateFields toggles
        // them together, but value never reads S.
        addField('S', chkAddHeader, chkDelHeader, null);

        btnRun = new Button(parent, SWT.NONE);
        btnRun.setText(Messages.getString("RunCommandView.12")); //$NON-NLS-1$
        btnRun.setLayoutData(SwtUtil.makeFixedGridData(100, 0, 1));
        btnRun.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                run();
            }
        });
        lblSts = new Label(parent, SWT.NONE);
        lblSts.setLayoutData(SwtUtil.makeHorVarGridData(100, 0, 2));

        cmbCommand.select(CMD_CLIENT);
        // A programmatic select sends no selection event, so the fields are updated by hand here.
        updateFields();
    }

    /**
     * A labelled text with a browse button: a FileDialog of the given style, a DirectoryDialog
     * for BROWSE_DIR, no button for BROWSE_NONE.
     */
    private Text addTextField(Composite parent, char field, String labelKey, final int browseStyle) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(Messages.getString(labelKey));
        final Text text = new Text(parent, SWT.BORDER);
        // Without a browse button the text takes two columns, so every row still fills the
        // three-column grid.
        text.setLayoutData(SwtUtil.makeHorVarGridData(100, 0, (browseStyle == BROWSE_NONE) ? 2 : 1));
        Button browse = null;
        if (browseStyle != BROWSE_NONE) {
            browse = new Button(parent, SWT.NONE);
            browse.setText(Messages.getString("RunCommandView.11")); //$NON-NLS-1$
            browse.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    String path = (browseStyle == BROWSE_DIR)
                            ? new DirectoryDialog(text.getShell()).open()
                            : new FileDialog(text.getShell(), browseStyle).open();
                    // Both dialogs return null on cancel, which leaves the current text as it was.
                    if (path != null) {
                        text.setText(path);
                    }
                }
            });
        }
        addField(field, label, text, browse);
        return text;
    }

    private void addField(char field, Control label, Control control, Control browse) {
        fieldControls.put(field, new Control[] { label, control, browse });
    }

    /**
     * Enables just the fields that the chosen command takes.
     */
    void updateFields() {
        // There is always a selection, since createPartControl selects CMD_CLIENT and the combo is
        // read-only.
        String fields = FIELDS[cmbCommand.getSelectionIndex()];
        for (Map.Entry<Character, Control[]> entry : fieldControls.entrySet()) {
            for (Control control : entry.getValue()) {
                if (control != null) {
                    // For CMD_XMLGET_TYPE ("TO") only the T and O rows are enabled; I, C, A, E and
                    // S are disabled. Null browse slots, as for T and S, are skipped.
                    control.setEnabled(fields.indexOf(entry.getKey()) >= 0);
                }
            }
        }
    }

    private String value(char field) {
        // Slot 1 must be a Combo or a Text; S holds a Button and is never passed in.
        Control control = fieldControls.get(field)[1];
        String text = (control instanceof Combo) ? ((Combo) control).getText() : ((Text) control).getText();
        return text.trim();
    }

    /**
     * Runs the chosen command in the console dialog; a required field left empty is refused
     * first. Returns whether the command succeeded.
     */
    boolean run() {
        int cmd = cmbCommand.getSelectionIndex();
        String fields = FIELDS[cmd];
        for (int cnt = 0; cnt < REQUIRED.length(); cnt++) {
            char field = REQUIRED.charAt(cnt);
            // The error text names the field by its label, and nothing runs while any required
            // field is empty.
            if (fields.indexOf(field) >= 0 && value(field).length() == 0) {
                SwtUtil.showError(Messages.getString("RunCommandView.13") //$NON-NLS-1$
                        + ((Label) fieldControls.get(field)[0]).getText());
                return false;
            }
        }
        TelleViaClientAgent agent = TelleViaViewerView.dftService.agent;
        TelleViaViewerPreference pref = TelleViaViewerView.dftPref;
        // Only the name is taken from the UI; the target namespace is left empty.
        TelleViaFeatureType type = new TelleViaFeatureType(currServer, "", value('T')); //$NON-NLS-1$
        String in = value('I');
        // An empty output becomes null, while empty csvcfg, attachDir and encode are passed on as
        // empty strings.
        String out = (value('O').length() > 0) ? value('O') : null;
        String csvcfg = value('C');
        String attachDir = value('A');
        String encode = value('E');
        int mode = TelleViaClientAgent.MODE_DIALOG;
        boolean rc;
        // Cleared first so the previous result is not shown while this command runs.
        lblSts.setText(""); //$NON-NLS-1$
        switch (cmd) {
        case CMD_CLIENT:
            rc = agent.doTelleViaClient(pref, currServer, in, chkAddHeader.getSelection(), out, chkDelHeader.getSelection(), mode);
            break;
        case CMD_XMLGET_TYPE:
            rc = agent.doXmlGetFeature(pref, currServer, type, out, mode);
            break;
        case CMD_XMLGET_REQUEST:
            rc = agent.doXmlGetFeature(pref, currServer, in, out, mode);
            break;
        case CMD_CSVGET_TYPE:
            rc = agent.doCsvGetFeature(pref, currServer, type, csvcfg, attachDir, out, encode, mode);
            break;
        case CMD_CSVGET_REQUEST:
            rc = agent.doCsvGetFeature(pref, currServer, in, csvcfg, attachDir, out, encode, mode);
            break;
        case CMD_REGISTER:
            rc = agent.doRegisterFeatureType(pref, currServer, in, out, mode);
            break;
        case CMD_XMLINSERT:
            rc = agent.doXmlInsert(pref, currServer, in, out, mode);
            break;
        default:
            rc = agent.doCsvInsert(pref, currServer, in, csvcfg, attachDir, out, encode, mode);
        }
        // The status shows one of two texts, chosen by the agent's result.
        lblSts.setText(Messages.getString(rc ? "RunCommandView.14" : "RunCommandView.15")); //$NON-NLS-1$ //$NON-NLS-2$
        return rc;
    }

    /**
     * The server the commands run against; its fetched feature types are offered.
     */
    public void setCurrServer(TelleViaServer server) {
        currServer = server;
        // The part name is the fixed prefix plus host:port, so views for different servers can be
        // told apart.
        setPartName(Messages.getString("RunCommandView.0") + server.getName()); //$NON-NLS-1$
        txtServer.setText(server.getName());
        List types = server.getFeatureTypeList();
        // Emptied first so that switching servers replaces the offered types rather than adding to
        // them.
        cmbType.removeAll();
        for (int cnt = 0; cnt < types.size(); cnt++) {
            cmbType.add(((TelleViaFeatureType) types.get(cnt)).getName());
        }
    }

    /**
     * Presets GetFeature by feature type, as XML or as CSV, for the given type.
     */
    public void setXmlGetFeature(TelleViaFeatureType featureType, boolean xml) {
        // select sends no event, so updateFields is called at the end. The type is set as text and
        // need not be in the offered list.
        cmbCommand.select(xml ? CMD_XMLGET_TYPE : CMD_CSVGET_TYPE);
        cmbType.setText(featureType.getName());
        updateFields();
    }

    public void setFocus() {
        cmbCommand.setFocus();
    }
}
