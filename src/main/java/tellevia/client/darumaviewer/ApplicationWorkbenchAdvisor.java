package tellevia.client.darumaviewer;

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

    public String getInitialWindowPerspectiveId() {
        return Perspective.ID;
    }
}
