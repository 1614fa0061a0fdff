package tellevia.client.darumaviewer;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens one window on Perspective.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new WorkbenchWindowAdvisor(configurer) {
            public void preWindowOpen() {
                getWindowConfigurer().setTitle(Messages.getString("ApplicationWorkbenchAdvisor.0")); //$NON-NLS-1$
            }
        };
    }

    /**
     * Closes the views opened for a server or a feature type (those with a secondary id): the
     * workbench would bring them back empty on the next start.
     */
    public boolean preShutdown() {
        for (IWorkbenchWindow window : getWorkbenchConfigurer().getWorkbench().getWorkbenchWindows()) {
            IWorkbenchPage page = window.getActivePage();
            // A window without an active page has no views to close; the empty array keeps the
            // loop free of a separate null branch.
            for (IViewReference view : (page == null) ? new IViewReference[0] : page.getViewReferences()) {
                // Views opened once, without a secondary id, are kept for the next start.
                if (view.getSecondaryId() != null) {
                    page.hideView(view);
                }
            }
        }
        // true lets the shutdown go on; false would stop it.
        return true;
    }

    public String getInitialWindowPerspectiveId() {
        return Perspective.ID;
    }
}
