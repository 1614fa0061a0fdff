package tellevia.client.darumaviewer.views;

import tellevia.client.darumaviewer.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Layout helpers, message boxes and view opening shared by the views and dialogs.
 */
public class SwtUtil {

    public static GridLayout makeGridLayout(int numColumns) {
        return new GridLayout(numColumns, false);
    }

    /**
     * Grows in both directions from the given size.
     */
    public static GridData makeVarGridData(int width, int height, int span) {
        return makeGridData(GridData.FILL_BOTH, width, height, span);
    }

    /**
     * Grows horizontally from the given width.
     */
    public static GridData makeHorVarGridData(int width, int height, int span) {
        return makeGridData(GridData.FILL_HORIZONTAL, width, height, span);
    }

    /**
     * Keeps the given width; a size of 0 takes the control's own.
     */
    public static GridData makeFixedGridData(int width, int height, int span) {
        return makeGridData(GridData.BEGINNING, width, height, span);
    }

    private static GridData makeGridData(int style, int width, int height, int span) {
        GridData data = new GridData(style);
        // A size of 0 or less leaves the hint at its default, so the control's own size is used.
        if (width > 0) {
            data.widthHint = width;
        }
        if (height > 0) {
            data.heightHint = height;
        }
        data.horizontalSpan = span;
        return data;
    }

    private static Shell getShell() {
        // null when no shell of this program has focus; the message box then opens without a
        // parent.
        return Display.getDefault().getActiveShell();
    }

    public static void showError(String msg) {
        MessageDialog.openError(getShell(), Messages.getString("SwtUtil.0"), msg); //$NON-NLS-1$
    }

    public static void showInfo(String msg) {
        MessageDialog.openInformation(getShell(), Messages.getString("SwtUtil.1"), msg); //$NON-NLS-1$
    }

    public static boolean showQuestion(String msg) {
        return MessageDialog.openQuestion(getShell(), Messages.getString("SwtUtil.2"), msg); //$NON-NLS-1$
    }

    /**
     * Opens the view with the given secondary id, or brings it to the front when it is open. The
     * folder, known only while the perspective is first laid out, gets a place for it. The
     * workbench takes no colon in a secondary id, so "host:port" becomes "host_port".
     */
    public static IViewPart showView(IFolderLayout folder, String id, String secondaryId) {
        // "localhost:8080" becomes "localhost_8080".
        secondaryId = secondaryId.replace(':', '_');
        if (folder != null) {
            // The placeholder takes the converted id, so it matches the view opened below.
            folder.addPlaceholder(id + ":" + secondaryId); //$NON-NLS-1$
        }
        // Needs an active window with an active page.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            return page.showView(id, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
        } catch (PartInitException e) {
            // The failure is shown, and callers get null in place of the view.
            showError(e.getMessage());
            return null;
        }
    }
}
