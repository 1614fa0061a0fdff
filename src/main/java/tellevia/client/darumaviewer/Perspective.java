/*
 * Builds a fixed initial workbench layout with the editor area hidden. The viewer view gets the
 * left 35 percent of the editor area's space, and a folder named "top" holding a placeholder view
 * takes 90 percent of what remains above it.
 */
package tellevia.client.darumaviewer;

import tellevia.client.darumaviewer.views.TelleViaViewerView;
import tellevia.client.darumaviewer.views.DummyView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {
    /**
     * Reassigned on every createInitialLayout call, so it refers to the folder of the most
     * recently built layout and is null before the first one.
     */
    public static IFolderLayout topFolder;
    public static String ID = Perspective.class.getName();

     public void createInitialLayout(IPageLayout layout) {
         String editorArea = layout.getEditorArea();
         layout.setFixed(true);
         layout.setEditorAreaVisible(false);
         layout.addView(TelleViaViewerView.ID, IPageLayout.LEFT, 0.35f, editorArea);
         topFolder = layout.createFolder("top", IPageLayout.TOP, 0.9f,
                 editorArea);
         topFolder.addView(DummyView.ID);
     }
}
