/*
 * Shows the configured servers, their namespaces and feature types as a tree in a workbench view.
 * At creation the view loads preferences, rebuilds the server list from the stored comma-separated
 * servers string, and hands that list to a TreeViewer as its input. A context menu is rebuilt on
 * every opening to offer only the actions that fit the selected node. Every action goes through
 * handleActions, which reads the current selection and dispatches by action identity. Server
 * additions and removals are written straight back to the preferences, and any change to the
 * display flag refreshes the tree.
 */
package tellevia.client.darumaviewer.views;

import tellevia.client.darumaviewer.Const;
import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.Perspective;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.datamodel.TelleViaServerList;
import tellevia.client.darumaviewer.datamodel.TelleViaTargetNS;
import tellevia.client.darumaviewer.datamodel.TreeObject;
import tellevia.client.darumaviewer.dialogs.AddServerDialog;
import tellevia.client.darumaviewer.dialogs.PreferenceDialog;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;
import tellevia.client.darumaviewer.service.TelleViaViewerService;

import java.io.File;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the configured TelleVia servers and their feature types as a tree.
 * <p>
 */

public class TelleViaViewerView extends ViewPart {
    /* Default Preference object */
    public static TelleViaViewerPreference dftPref = new TelleViaViewerPreference();
    /* Default Service object */
    public static TelleViaViewerService    dftService = new TelleViaViewerService();

    /**
     * Created in createPartControl; every other method reads it, so none of them may run before
     * the view's control exists.
     */
    private TreeViewer           treeViewer;        /* The TreeViewer */
    private Composite            composite;         /* Parent of the TreeViewer */

    /**
     * Serves as the tree's input, so adding to or removing from it is enough for a refresh to show
     * the change; saveServerList persists it after each edit.
     */
    private TelleViaServerList     currServerList = new TelleViaServerList(); /* Current ServerList  */
    /* Actions */
    private Action               actPref        ;
    /**
     * Its label is set per server in the context menu listener rather than in makeActions, because
     * the text depends on whether that server's feature types are valid.
     */
    private Action               actGetFeatureTypes;
    private Action               actGetFeatureTypeInfo;
    private Action               actXmlGetFeature;
    private Action               actCsvGetFeature;
    private Action               actRunCommand;
    private Action               actServerAdd   ;
    private Action               actServerDel   ;

    /**
     * Separators for the stored servers string: servers are split on the first and host from port
     * on the first occurrence of the second, so "hostA:8080,hostB" yields two servers.
     */
    private static String        SEPERATOR_SERVERS   = ",";
    private static String        SEPERATOR_HOST_PORT = ":";              /* Seperating host/port in a server string  */

    /**
     * Kept so the target namespace display flag can be switched after creation without building a
     * new provider.
     */
    private TelleViaViewerViewProvider.FeatureTypeTreeContentProvider contentProvider; /* Content provider, need it when Properties change */
    /**
     * Shared by all instances of the view through the static field.
     */
    protected static Logger logger = LogManager.getLogger(TelleViaViewerView.class);
    /* public view Id */
    public final static String ID = TelleViaViewerView.class.getName();
    /* Default Levels for TreeViewer */
    public static int DFT_SERVERS_EXPAND_LEVEL      = 2;
    /**
     * Depth used when a single node is refreshed after feature types are fetched; whole-tree
     * refreshes use the servers level instead.
     */
    public static int DFT_FEATURETYPES_EXPAND_LEVEL = 1;

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */

    public void createPartControl(Composite parent) {
        /* Change PartName */
        setPartName(Messages.getString("TelleViaViewerView.20")); //$NON-NLS-1$
        
        // Preferences must be loaded first because the server list is parsed from the servers
        // value they hold.
        dftPref.load();                      /* Load the preferences       */
        loadServerList(currServerList,dftPref);/* Load the stored Servers    */
        composite = parent;
        
        // Actions must exist before the context menu is registered, since the menu listener adds
        // these fields directly.
        makeActions();                       /* Create the desired actions */

        // SWT.SINGLE limits the tree to one selected node, which the selection helpers rely on
        // when they take only the first element.
        treeViewer = new TreeViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);

        contentProvider = new TelleViaViewerViewProvider.FeatureTypeTreeContentProvider(); /* keep handle to update targetNS on Prefs change */
        // Starts the provider with the stored flag; setupPref later keeps the two in step.
        contentProvider.setDisplayTargetNS(dftPref.isDisplayTargetNS());
        treeViewer.setContentProvider(contentProvider);
        treeViewer.setLabelProvider(new TelleViaViewerViewProvider.FeatureTypeTreeLabelProvider());

        // The listener sets the tree's tooltip from the data of the item under the pointer.
        treeViewer.getTree().addMouseMoveListener(new TreeMouseMoveListener(this, treeViewer));
        treeViewer.setInput(currServerList);
        treeViewer.setSorter(new NameSorter());
        // Opens every level on first display; later refreshes expand only to the configured
        // levels.
        treeViewer.expandAll();
        
        makeTreeViewerContextMenu(treeViewer);
    }

    /**
     * Adds nothing, so the tree uses the ordering inherited from ViewerSorter.
     */
    static class NameSorter extends ViewerSorter {
    } /* class NameSorter */

    /**
     * Fills the ServerList from the SERVERS preference
     * server1:port,server2:port2,...
     */
    private void loadServerList(TelleViaServerList serverList, TelleViaViewerPreference pref) {
        // Clears first so each call rebuilds the list from scratch.
        serverList.clear();

        /* String info: Host searvers + port */
        int separatorIndex = 0;
        // Reset per entry below; these initial values are never used directly.
        int port = 0;
        String host = "";
        String server = "";

        // Guards the empty case: "".split(",") gives one empty element, which without this check
        // would add a server with an empty host.
        if (pref.getServers().length() > 0) {
            String servers [] = pref.getServers().split(SEPERATOR_SERVERS);
            for ( int cnt=0; cnt < servers.length; cnt++) {
                server = servers[cnt];
                separatorIndex = server.indexOf(SEPERATOR_HOST_PORT);
                // Each entry starts with the default port, so "hostB" with no colon becomes hostB
                // at Const.DFT_PORT.
                port = Const.DFT_PORT;
                host = server;
                if (separatorIndex >= 0) { /* Found Port */
                    // Everything before the first colon is the host; for "h:1:2" the rest "1:2"
                    // fails to parse and the default port is kept.
                    host = server.substring(0, separatorIndex);
                    try
                        {
                            // If parsing throws, port keeps the default and the server is still
                            // added.
                            port = Integer.parseInt(server.substring(separatorIndex+1));
                        }
                    catch (Exception exc)
                        {
                        }
                }
                // Entries are added in stored order, with no check for duplicates.
                serverList.add(new TelleViaServer(host,port));
            }
        }
    } /* loadServerList */

    /**
     * Stores the ServerList into the SERVERS preference
     * server1:port,server2:port2,...
     */
    private void saveServerList(TelleViaServerList serverList, TelleViaViewerPreference pref) {
        // Builds the inverse of loadServerList, writing each port explicitly, so servers that got
        // the default port on load are stored as host:port afterwards.
        TelleViaServer server;
        String servers = "";
        for ( int cnt=0; cnt < serverList.size(); cnt++) {
            // The separator comes before every entry except the first; two servers give "a:1,b:2"
            // with no trailing comma.
            if (cnt > 0) servers += SEPERATOR_SERVERS;
            server = (TelleViaServer)serverList.get(cnt);
            servers += server.getHost() + SEPERATOR_HOST_PORT + server.getPort();
        }
        // An empty list stores "", which loadServerList treats as no servers.
        pref.setServers(servers);
        pref.save();
    } /* saveServerList */

    /**
     * Nothing to do on focus.
     */
    public void setFocus() {
    }

    /**
     * Create the PopUp Menu
     */
    private void makeTreeViewerContextMenu(TreeViewer viewer) {
        // setRemoveAllWhenShown empties the manager before each opening, so the listener has to
        // add the full item set every time.
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new TreeViewerMenuListener());
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        // Registering the manager with the site lets other contributions fill the "additions"
        // group added at the end of the menu.
        getSite().registerContextMenu(menuMgr, viewer);
    } /* makeTreeViewerContextMenu */

    /**
     * Create all actions we need.
     */
    private void makeActions() {
        // All eight actions are identical anonymous instances that pass themselves to
        // handleActions; the fields assigned below are what tell them apart.
        Action[] actions = new Action[8];
        int cnt;
        for(cnt = 0; cnt < actions.length; cnt++) {
            actions[cnt] = new Action() {
                    public void run() {
                        handleActions(this);
                    }
                };
        }

        // Array indices only fix which instance each field gets; dispatch compares references, so
        // the order has no other effect.
        actPref = actions[0];
        actPref.setText(Messages.getString("TelleViaViewerView.21")); //$NON-NLS-1$
        actPref.setImageDescriptor
            (PlatformUI.getWorkbench().getSharedImages().
             getImageDescriptor(ISharedImages.IMG_OBJ_FILE));

        // No text is set here; TreeViewerMenuListener sets it each time the menu opens for a
        // server.
        actGetFeatureTypes = actions[1];
        actGetFeatureTypes.setImageDescriptor
            (PlatformUI.getWorkbench().getSharedImages().
             getImageDescriptor(ISharedImages.IMG_OBJ_FILE));

        actGetFeatureTypeInfo = actions[2];
        actGetFeatureTypeInfo.setText(Messages.getString("TelleViaViewerView.23")); //$NON-NLS-1$
        actGetFeatureTypeInfo.setImageDescriptor
            (PlatformUI.getWorkbench().getSharedImages().
             getImageDescriptor(ISharedImages.IMG_OBJ_FILE));

        actXmlGetFeature = actions[3];
        actXmlGetFeature.setText(Messages.getString("TelleViaViewerView.24")); //$NON-NLS-1$
        actXmlGetFeature.setImageDescriptor
            (PlatformUI.getWorkbench().getSharedImages().
             getImageDescriptor(ISharedImages.IMG_OBJ_FILE));

        actCsvGetFeature = actions[4];
        actCsvGetFeature.setText(Messages.getString("TelleViaViewerView.25")); //$NON-NLS-1$
        actCsvGetFeature.setImageDescriptor
            (PlatformUI.getWorkbench().getSharedImages().
             getImageDescriptor(ISharedImages.IMG_OBJ_FILE));

        // The command action is offered only on server nodes by the menu listener.
        actRunCommand = actions[5];

        actRunCommand.setText(Messages.getString("TelleViaViewerView.213")); //$NON-NLS-1$
        actRunCommand.setImageDescriptor
                (PlatformUI.getWorkbench().getSharedImages().
                        getImageDescriptor(ISharedImages.IMG_OBJ_FILE));

        // Adding and deleting servers, like the preferences action, run without the preference
        // check in handleActions.
        actServerAdd = actions[6];
        actServerAdd.setText(Messages.getString("TelleViaViewerView.3")); //$NON-NLS-1$
        actServerAdd.setImageDescriptor
            (PlatformUI.getWorkbench().getSharedImages().
             getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD));

        actServerDel = actions[7];
        actServerDel.setText(Messages.getString("TelleViaViewerView.4")); //$NON-NLS-1$
        actServerDel.setImageDescriptor
            (PlatformUI.getWorkbench().getSharedImages().
             getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

    } /* makeActions */


    /**
     * Get the current treeobject based on selection
     */
    public TreeObject getCurrTreeObject(TreeViewer viewer) {
        // Assumes the viewer hands back a structured selection; on an empty selection
        // getFirstElement yields null and the method returns null.
        ISelection selection = viewer.getSelection();
        Object item = ((IStructuredSelection)selection).getFirstElement();
        if (item instanceof TreeObject) {
            return (TreeObject) item;
        }
        return null;
    } /* getCurrTreeObject */


    /**
     * Get the current featureType based on selection
     */
    public TelleViaFeatureType getCurrFeatureType(TreeViewer viewer) {
        // Returns null unless the selected node wraps a TelleViaFeatureType.
        TreeObject treeObj = getCurrTreeObject(viewer);
        if (treeObj != null) {
            Object data = treeObj.getData();
            if (data instanceof TelleViaFeatureType) {
                return (TelleViaFeatureType)data;
            }
        }
        return null;
    } /* getCurrFeatureType */


    /**
     * Get the current Server based on selection
     */
    public TelleViaServer getCurrServer(TreeViewer viewer) {
        // Returns null unless the selected node wraps a TelleViaServer.
        TreeObject treeObj = getCurrTreeObject(viewer);
        if (treeObj != null) {
            Object data = treeObj.getData();
            if (data instanceof TelleViaServer) {
                return (TelleViaServer)data;
            }
        }
        return null;
    } /* getCurrServer */

    /**
     * Open Preferences Dialog
     *
     */
    private void setupPref(TelleViaViewerPreference pref) {
        // The dialog's open call returns once it is closed, so the check below sees any flag the
        // user changed.
        PreferenceDialog dialog = new PreferenceDialog(getSite().getShell(),pref);
        dialog.open();
        // Refreshes only when the stored flag differs from the provider's, which avoids rebuilding
        // the tree when nothing relevant changed.
        if ((dftPref.isDisplayTargetNS() != contentProvider.isDisplayTargetNS())) {
            contentProvider.setDisplayTargetNS(pref.isDisplayTargetNS());
            updateAll();
        } 

    } /* setupPref */

    
    /**
     * Validates Preferences Settings
     *
     */
    private boolean validatePref(TelleViaViewerPreference pref) {
        // Both directories are checked even if the first fails, so the user sees every problem in
        // one pass.
        boolean rc = true;
        File dir = new File(pref.getWorkDir());
        // Only the work directory is created on demand; the client tool directory must already
        // exist.
        dir.mkdirs(); /* create if not existing */

        if ((! dir.exists()) || (!dir.isDirectory())) {
            SwtUtil.showError(Messages.getString("TelleViaViewerView.214")); //$NON-NLS-1$
            rc = false;
        }

        dir = new File(pref.getClientToolDir());
        if ((! dir.exists()) || (!dir.isDirectory())) {
            SwtUtil.showError(Messages.getString("TelleViaViewerView.215")); //$NON-NLS-1$
            rc = false;
        }

        return rc;
    } /* validatePref */


    /**
     * Check Preferences Settings and open Pref Dialog if needed
     *
     */
    private boolean checkPref(TelleViaViewerPreference pref) {
        // Opens the preferences dialog at most once; if the settings are still invalid afterwards
        // the caller gets false and the action is skipped.
        boolean rc = validatePref(pref);
        if (!rc) { /* setup preferences */
            setupPref(pref);
            rc = validatePref(pref);
        }
        return rc;
    } /* checkPref */


    /**
     * Handles all Actions
     */
    final void handleActions(Action action) {
        // All three selection views are read once up front; at most one of the server and feature
        // type values is non-null for a given node.
        TreeObject currTreeObject = getCurrTreeObject(treeViewer);
        TelleViaFeatureType currFeatureType = getCurrFeatureType(treeViewer);
        TelleViaServer currServer = getCurrServer(treeViewer);
        // The first three branches manage preferences and the server list, so they run even while
        // the directory settings are invalid.
        if (action == actPref) {
            setupPref(dftPref);
        } else if (action == actServerAdd) {
            AddServerDialog dialog = new AddServerDialog(getSite().getShell());
            dialog.open();
            // A null result from the dialog leaves the list and preferences untouched.
            TelleViaServer newServer = dialog.getNewServer();
            if (newServer != null) {
                updateServerList(newServer, true /* add */);
            }
        } else if (action == actServerDel) {
            // The question is only asked when a server node is selected; declining leaves the list
            // unchanged.
            if (    ( currServer != null )
                    && ( SwtUtil.showQuestion(Messages.getString("TelleViaViewerView.5")+currServer.getName()+Messages.getString("TelleViaViewerView.6")) ) //$NON-NLS-1$ //$NON-NLS-2$
                    ) {
                updateServerList(currServer, false /* delete */);
            }
        } else if (checkPref(dftPref)) {
            if (action == actGetFeatureTypes) {
                // Even on failure the node is refreshed below, so the tree reflects whatever state
                // the service left on the server.
                if (! dftService.getFeatureTypes(dftPref, currServer))  {
                    SwtUtil.showError(Messages.getString("TelleViaViewerView.29")); //$NON-NLS-1$
                }
                updateFeatureTypeList(currTreeObject);
            } else if (action == actGetFeatureTypeInfo) {
                if (currFeatureType != null) {
                    // The feature type name is passed as the secondary id, so each feature type
                    // gets its own view instance in the top folder.
                    FeatureTypeView view = (FeatureTypeView)SwtUtil.showView(Perspective.topFolder, FeatureTypeView.ID,currFeatureType.getTypeName());
                    view.setFeatureType(currFeatureType);
                }
            } else if (action == actRunCommand) {
                if (currServer != null) {
                    // The server name is the secondary id, so reopening for the same server reuses
                    // that server's command view.
                    RunCommandView view = (RunCommandView)SwtUtil.showView(Perspective.topFolder, RunCommandView.ID,currServer.getName());
                    view.setCurrServer(currServer);
                }
            } else if ( (action == actXmlGetFeature)
                        || (action == actCsvGetFeature) ) {
                if (currFeatureType != null) {
                    // Shares the command view of the feature type's owning server; the boolean
                    // picks XML output when true and CSV otherwise.
                    RunCommandView view = (RunCommandView)SwtUtil.showView(Perspective.topFolder, RunCommandView.ID,currFeatureType.getServer().getName());
                    view.setCurrServer(currFeatureType.getServer());
                    view.setXmlGetFeature(currFeatureType,(action == actXmlGetFeature));
                }
            } else {
                // Reached only by an action that none of the branches above claims.
                SwtUtil.showInfo(Messages.getString("TelleViaViewerView.9")); //$NON-NLS-1$
            }
        } /* else */
    } /* handleActions */


    /**
     * Refresh the whole Tree
     */
     private void updateAll() {
         // A full refresh rebuilds children from the current list before expanding to the servers
         // level.
         treeViewer.refresh();
         treeViewer.expandToLevel(DFT_SERVERS_EXPAND_LEVEL);
     } /* updateAll */


    /**
     * Add/Remove the server and update tree
     */
    private void updateServerList(TelleViaServer server, boolean flgAdd) {
        // Adding appends without checking for an existing entry, so the same host and port can
        // appear twice.
        if (flgAdd) {
            currServerList.add(server);
        } else {
            // Removal relies on the list's equality for TelleViaServer.
            currServerList.remove(server);
        }
        // Saves on every change, so the preference always matches the list the tree shows.
        saveServerList(currServerList,dftPref);
        updateAll();
    } /* updateServerList */

    /**
     * Update the FeatureList in the Tree
     */
    private void updateFeatureTypeList(TreeObject treeObj) {
        // Refreshing first creates the newly fetched child items; expanding before that would open
        // only the old children.
        treeViewer.refresh(treeObj); /* we have to refresh first */
        treeViewer.expandToLevel(treeObj,DFT_FEATURETYPES_EXPAND_LEVEL);
    } /* updateFeatureTypeList */


    /**
     * Class for the PopUp Menu
     */
    private class TreeViewerMenuListener implements IMenuListener {
        /**
         * Runs on every opening because the manager removes all items first; the items depend on
         * the node type.
         */
        public void menuAboutToShow(IMenuManager manager) {
            ISelection selection = treeViewer.getSelection();
            Object item = ((IStructuredSelection)selection).getFirstElement();
            if (item instanceof TreeObject) {
                TreeObject treeObj = (TreeObject) item;
                Object data = treeObj.getData();
                // A List as node data marks the root, where the preferences action and server
                // creation are offered.
                if (data instanceof List) {
                    manager.add(actPref);
                    manager.add(new Separator());
                    manager.add(actServerAdd);
                }

                if (data instanceof TelleViaServer) {
                    // One of two labels is chosen from isFeatureTypeValid, while the action run is
                    // the same in both cases.
                    actGetFeatureTypes.setText
                        (((TelleViaServer)data).isFeatureTypeValid()
                         ?Messages.getString("TelleViaViewerView.12") //$NON-NLS-1$
                         :Messages.getString("TelleViaViewerView.22")); //$NON-NLS-1$
                    manager.add(actGetFeatureTypes);
                    manager.add(new Separator());
                    manager.add(actServerDel);
                    manager.add(new Separator());
                    manager.add(actRunCommand);
                } else if (data instanceof TelleViaFeatureType) {
                    manager.add(actGetFeatureTypeInfo);
                    manager.add(new Separator());
                    manager.add(actXmlGetFeature);
                    manager.add(actCsvGetFeature);
                }
            }
            // Added even with nothing selected, so registered contributions always have a place to
            // go.
            manager.add(new Separator("additions")); //$NON-NLS-1$
        } /* menuAboutToShow */
    } /* class TreeViewerMenuListener */

    /**
     * Class for the MouseListener
     *
     */
    public class TreeMouseMoveListener implements MouseMoveListener {
        TelleViaViewerView view;
        TreeViewer       viewer;
        /**
         * Remembers the last hovered item so the tooltip is replaced only when the pointer moves
         * to another item.
         */
        TreeItem         prevItem;

        public TreeMouseMoveListener(TelleViaViewerView view, TreeViewer viewer) {
            this.view   = view;
            this.viewer = viewer;
        }

        /**
         * Shows a tooltip for the tree item under the mouse
         */
        public void mouseMove(MouseEvent e) {
            if (e.widget != null) {
                Widget item = e.widget;
                if (item instanceof Tree) {
                    // The item is found from the pointer position; the result is null over empty
                    // space, and then no tooltip text is set.
                    TreeItem treeItem = ((Tree)item).getItem(new Point(e.x,e.y));
                    if (treeItem != null) {
                        Object obj  = treeItem.getData();
                        if (obj instanceof TreeObject) {
                            TreeObject treeObj = (TreeObject)obj;
                            Object data = treeObj.getData();
                            String tip = "";
                            if (data instanceof TelleViaFeatureType) {
                                tip = ((TelleViaFeatureType)data).getName();
                            } else if (data instanceof TelleViaServer) {
                                int size = ((TelleViaServer)data).getFeatureTypeSize();
                                // A negative count selects a separate message in place of the
                                // namespace and feature type counts.
                                if (size < 0) {
                                    tip = Messages.getString("TelleViaViewerView.2"); //$NON-NLS-1$
                                } else {
                                    // Joins three message parts with the namespace count after the
                                    // first and the feature type count after the last.
                                    tip  = Messages.getString("TelleViaViewerView.10")+((TelleViaServer)data).getTargetNSSize(); //$NON-NLS-1$
                                    tip += Messages.getString("TelleViaViewerView.11"); //$NON-NLS-1$
                                    tip += Messages.getString("TelleViaViewerView.1")+size; //$NON-NLS-1$
                                }
                            } else if (data instanceof TelleViaTargetNS) {
                                tip = Messages.getString("TelleViaViewerView.1")+((TelleViaTargetNS)data).getFeatureTypeSize(); //$NON-NLS-1$
                            } else if (data instanceof TelleViaServerList) {
                                tip = Messages.getString("TelleViaViewerView.0")+((TelleViaServerList)data).size(); //$NON-NLS-1$
                            }
                            // Setting the text only when the item changes keeps the shown tooltip
                            // from being reset on every small move.
                            if (prevItem != treeItem) {
                                ((Tree)item).setToolTipText((tip.length() > 0)?tip:"");
                            }
                        }
                    }
                    // Updated even when the pointer is over no item, so coming back to the same
                    // item counts as a change and sets the tooltip again.
                    prevItem = treeItem;
                }
            }
        } /* mouseMove */
    } /* class TreeMouseMoveListener */
} /* class TelleViaViewerView */
