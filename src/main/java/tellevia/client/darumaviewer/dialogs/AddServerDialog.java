package tellevia.client.darumaviewer.dialogs;

import tellevia.client.darumaviewer.Const;
import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.views.SwtUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the host and port of a server to add.
 */
public class AddServerDialog extends GenericDialog {
    Text txtHost;
    Text txtPort;
    /**
     * Stays null unless OK was pressed with a valid host and port.
     */
    private TelleViaServer newServer = null;

    public AddServerDialog(Shell parentShell) {
        super(parentShell, Messages.getString("AddServerDialog.0"), 360, 160); //$NON-NLS-1$
    }

    public void createPropertyDialogArea(Composite composite) {
        composite.setLayout(SwtUtil.makeGridLayout(2));
        new Label(composite, SWT.NONE).setText(Messages.getString("AddServerDialog.1")); //$NON-NLS-1$
        txtHost = new Text(composite, SWT.BORDER);
        txtHost.setText(Const.DFT_HOST);
        txtHost.setLayoutData(SwtUtil.makeHorVarGridData(200, 0, 1));
        new Label(composite, SWT.NONE).setText(Messages.getString("AddServerDialog.2")); //$NON-NLS-1$
        txtPort = new Text(composite, SWT.BORDER);
        txtPort.setText(String.valueOf(Const.DFT_PORT));
        txtPort.setLayoutData(SwtUtil.makeHorVarGridData(200, 0, 1));
    }

    /**
     * On OK the server is made from host and port; an empty host or a port that is not a number
     * is refused with a message, and no server is made.
     */
    public void dialogClose(boolean flgCancel) {
        if (flgCancel) {
            return;
        }
        String host = txtHost.getText().trim();
        try {
            // Surrounding blanks are trimmed; any int, zero and negatives included, is taken. Text
            // beyond the int range throws and ends at the message.
            int port = Integer.parseInt(txtPort.getText().trim());
            if (host.length() > 0) {
                newServer = new TelleViaServer(host, port);
                return;
            }
        } catch (NumberFormatException e) {
        }
        // Reached for an empty host and for a bad port alike. The dialog still closes after this,
        // with OK as its result and no server.
        SwtUtil.showError(Messages.getString("AddServerDialog.3")); //$NON-NLS-1$
    }

    /**
     * The server to add, or null when none was given.
     */
    public TelleViaServer getNewServer() {
        return newServer;
    }
}
