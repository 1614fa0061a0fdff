/*
 * Builds a real JFace TreeViewer on a plain shell with the viewer's content and label providers.
 * The input is a server list holding one server with three feature types in two namespaces. The
 * tests expand the tree and read item texts to check when and how a server's children show. They
 * also send synthetic mouse moves to the view's TreeMouseMoveListener and read the tooltip it sets
 * on the tree.
 */
package tellevia.client.darumaviewer.views;

import static org.junit.Assert.assertEquals;

import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.datamodel.TelleViaServerList;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The server tree as TelleViaViewerView builds it: its providers and its tooltip listener.
 */
public class ServerTreeTest {
    private Shell shell;
    private TreeViewer viewer;
    private TelleViaViewerViewProvider.FeatureTypeTreeContentProvider provider;
    private TelleViaServer server;

    @Before
    public void setUp() {
        shell = new Shell(Display.getDefault());
        shell.setSize(400, 400);
        TelleViaServerList serverList = new TelleViaServerList();
        server = new TelleViaServer("localhost", 5050);
        serverList.add(server);
        // Road and Bridge share urn:a and River has urn:b. Bridge is added after River, yet it is
        // expected beside Road both under its namespace and in the flat view.
        server.addFeatureType(new TelleViaFeatureType(server, "urn:a", "Road"));
        server.addFeatureType(new TelleViaFeatureType(server, "urn:b", "River"));
        server.addFeatureType(new TelleViaFeatureType(server, "urn:a", "Bridge"));

        viewer = new TreeViewer(shell, SWT.SINGLE);
        provider = new TelleViaViewerViewProvider.FeatureTypeTreeContentProvider();
        viewer.setContentProvider(provider);
        // The shared images need the workbench; the texts are what is tested.
        viewer.setLabelProvider(new TelleViaViewerViewProvider.FeatureTypeTreeLabelProvider() {
            public Image getImage(Object element) {
                return null;
            }
        });
        viewer.setInput(serverList);
        shell.open();
    }

    @After
    public void tearDown() {
        shell.dispose();
    }

    /**
     * Calls expandAll first, because TreeViewer creates child items only when their parent is
     * expanded. The path gives one index per level: (0, 0, 0) is the first namespace of the first
     * server under the root.
     */
    private TreeItem item(int... path) {
        viewer.expandAll();
        TreeItem item = viewer.getTree().getItem(path[0]);
        for (int cnt = 1; cnt < path.length; cnt++) {
            item = item.getItem(path[cnt]);
        }
        return item;
    }

    private String children(TreeItem item) {
        StringBuilder sb = new StringBuilder();
        for (TreeItem child : item.getItems()) {
            sb.append(child.getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void serverShowsItsFeatureTypesOnceFetchedUnderNamespacesOrDirectly() {
        assertEquals("Servers", item(0).getText());
        assertEquals("localhost:5050", children(item(0)));
        // The server already holds feature types, but it shows no children until it is marked
        // valid.
        assertEquals("", children(item(0, 0)));

        server.setFeatureTypeValid(true);
        // The viewer asks the content provider again only on refresh.
        viewer.refresh();
        assertEquals("urn:a urn:b", children(item(0, 0)));
        assertEquals("Road Bridge", children(item(0, 0, 0)));

        provider.setDisplayTargetNS(false);
        viewer.refresh();
        assertEquals("Road Bridge River", children(item(0, 0)));
    }

    private String tooltip(TreeItem item) {
        Tree tree = viewer.getTree();
        // Handles pending events so the item bounds are laid out before a point inside the item is
        // computed.
        while (tree.getDisplay().readAndDispatch()) {
            // lets the tree lay out its items
        }
        Rectangle bounds = item.getBounds();
        Event event = new Event();
        // Points 2 pixels in from the item's left edge at half its height, so the listener's hit
        // test lands on this item.
        event.x = bounds.x + 2;
        event.y = bounds.y + bounds.height / 2;
        tree.notifyListeners(SWT.MouseMove, event);
        return tree.getToolTipText();
    }

    @Test
    public void tooltipsTellTheCounts() {
        TelleViaViewerView view = new TelleViaViewerView();
        viewer.getTree().addMouseMoveListener(view.new TreeMouseMoveListener(view, viewer));

        assertEquals("Servers: 1", tooltip(item(0)));
        // Before the fetch the server's tooltip says it is unfetched. After it, the server counts
        // 2 namespaces and 3 types, a namespace counts its own types, and a feature type shows its
        // name.
        assertEquals("Feature types not fetched yet", tooltip(item(0, 0)));

        server.setFeatureTypeValid(true);
        viewer.refresh();
        assertEquals("Servers: 1", tooltip(item(0)));
        assertEquals("Target namespaces: 2, Feature types: 3", tooltip(item(0, 0)));
        assertEquals("Feature types: 2", tooltip(item(0, 0, 0)));
        assertEquals("Bridge", tooltip(item(0, 0, 0, 1)));
    }
}
