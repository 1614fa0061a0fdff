/*
 * Supplies a JFace tree viewer with the server tree. The content provider wraps each model object
 * in a TreeObject that records its parent node, and the label provider unwraps it again to choose
 * the text and the workbench icon. Children are rebuilt from the parent node's data on every call.
 * A server yields nothing until its feature types are marked valid, so the viewer must be
 * refreshed after that flag or the namespace display mode changes.
 */
package tellevia.client.darumaviewer.views;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.datamodel.TelleViaTargetNS;
import tellevia.client.darumaviewer.datamodel.TreeObject;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Content and label providers of the server tree.
 */
public class TelleViaViewerViewProvider {

    /**
     * The input, the server list, is the one root node; under it the servers; under a fetched
     * server its target namespaces with their feature types, or its feature types directly when
     * target namespaces are not displayed.
     */
    public static class FeatureTypeTreeContentProvider implements ITreeContentProvider {
        /**
         * Chooses whether a fetched server's children are its target namespaces (true, the
         * default) or its feature types as one flat list. getChildren reads it on each call, so a
         * change shows after the next refresh.
         */
        private boolean displayTargetNS = true;

        public boolean isDisplayTargetNS() {
            return displayTargetNS;
        }

        public void setDisplayTargetNS(boolean displayTargetNS) {
            this.displayTargetNS = displayTargetNS;
        }

        public Object[] getElements(Object inputElement) {
            // The input itself becomes the single top-level node, with a null parent. getChildren
            // reaches the servers only through the List branch, so the input has to be a List, as
            // the server list is, for servers to appear under it.
            return new Object[] { new TreeObject(inputElement, null) };
        }

        public Object[] getChildren(Object parentElement) {
            // Every element the viewer passes back is a TreeObject made here or in getElements, so
            // this cast holds.
            TreeObject parent = (TreeObject) parentElement;
            Object data = parent.getData();
            List list = null;
            if (data instanceof TelleViaServer) {
                TelleViaServer server = (TelleViaServer) data;
                // An unfetched server gives no children, so hasChildren reports it as a leaf until
                // setFeatureTypeValid(true) and a refresh.
                if (server.isFeatureTypeValid()) {
                    list = displayTargetNS ? server.getTargetNSList() : server.getFeatureTypeList();
                }
            } else if (data instanceof TelleViaTargetNS) {
                list = ((TelleViaTargetNS) data).getFeatureTypeList();
            } else if (data instanceof List) {
                list = (List) data;
            }
            // Any other data, such as a feature type, and a null list from the model both end up
            // here as a leaf.
            if (list == null) {
                return new Object[0];
            }
            // Wraps each entry in a new node in list order, with this node as parent. For example,
            // a server whose namespace list holds urn:a and urn:b gets two new nodes, and
            // getParent on either returns this server's node.
            Object[] children = new Object[list.size()];
            for (int cnt = 0; cnt < children.length; cnt++) {
                children[cnt] = new TreeObject(list.get(cnt), parent);
            }
            return children;
        }

        public Object getParent(Object element) {
            return ((TreeObject) element).getParent();
        }

        public boolean hasChildren(Object element) {
            // Builds the whole child array just to test its size, so each call costs as much as
            // getChildren and allocates new wrappers.
            return getChildren(element).length > 0;
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    public static class FeatureTypeTreeLabelProvider extends LabelProvider {
        public String getText(Object element) {
            Object data = ((TreeObject) element).getData();
            if (data instanceof TelleViaServer) {
                return ((TelleViaServer) data).getName();
            } else if (data instanceof TelleViaTargetNS) {
                return ((TelleViaTargetNS) data).getTargetNS();
            } else if (data instanceof TelleViaFeatureType) {
                return ((TelleViaFeatureType) data).getTypeName();
            }
            // Text for data not matched above, which in this tree is the root node holding the
            // server list; the words come from the message bundle under this key.
            return Messages.getString("TelleViaViewerViewProvider.0"); //$NON-NLS-1$
        }

        public Image getImage(Object element) {
            Object data = ((TreeObject) element).getData();
            // Only feature types, the leaves, get the element icon; servers, namespaces and the
            // root all get the folder icon.
            String imageKey = (data instanceof TelleViaFeatureType) ? ISharedImages.IMG_OBJ_ELEMENT
                    : ISharedImages.IMG_OBJ_FOLDER;
            // Shared workbench images are owned by the workbench, and callers must not dispose
            // them.
            return PlatformUI.getWorkbench().getSharedImages().getImage(imageKey);
        }
    }
}
