/*
 * Holds the viewer's settings (server list, client tool directory, work directory, debug flag,
 * target-namespace display) and moves them to and from the plugin's Preferences through load and
 * save. initializeDefaults registers the Const defaults in an IPreferenceStore, and load later
 * reads whatever the store holds. The field initialisers only apply before load runs. clone gives
 * an independent copy because every field is a String or a boolean.
 */
package tellevia.client.darumaviewer.prefs;

import tellevia.client.darumaviewer.Const;
import tellevia.client.darumaviewer.TelleViaViewerPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;

public class TelleViaViewerPreference implements Cloneable {
    public static final String P_SERVERS = "Servers";
    public static final String P_DEBUG = "Debug";
    public static final String P_CLIENT_TOOL_DIR = "ClientToolDir";
    public static final String P_WORK_DIR = "WorkDir";
    public static final String P_DISPLAY_TARGET_NS = "DisplayTargetNS";
    
    private String servers;
    private boolean debug = false;
    private String clientToolDir = "";
    private String workDir = "./work";
    private boolean displayTargetNS = false;
    
    /**
     * Object.clone is shallow, which is enough here because the fields are immutable Strings and
     * primitives; CloneNotSupportedException cannot occur since the class implements Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * Assigns stored values directly, bypassing the setters, so a loaded directory keeps any
     * backslashes it was saved with.
     */
    public void load() {
        Preferences pref = TelleViaViewerPlugin.getPreferences();
        servers = pref.getString(P_SERVERS);
        clientToolDir = pref.getString(P_CLIENT_TOOL_DIR);
        workDir = pref.getString(P_WORK_DIR);
        debug = pref.getBoolean(P_DEBUG);
        displayTargetNS = pref.getBoolean(P_DISPLAY_TARGET_NS);
    }

    /**
     * Writes all five keys back; a loaded copy passed to save leaves unchanged values as they
     * were.
     */
    public void save() {
        Preferences pref = TelleViaViewerPlugin.getPreferences();
        pref.setValue(P_SERVERS, servers);
        pref.setValue(P_CLIENT_TOOL_DIR, clientToolDir);
        pref.setValue(P_WORK_DIR, workDir);
        pref.setValue(P_DEBUG, debug);
        pref.setValue(P_DISPLAY_TARGET_NS, displayTargetNS);
    }

    public String getServers() {
        return servers;
    }

    public void setServers(String servers) {
        this.servers = servers;
    }

    public String getClientToolDir() {
        return clientToolDir;
    }

    /**
     * The regex "\\\\" matches one backslash, so "C:\tools\bin" becomes "C:/tools/bin"; a null
     * argument throws NullPointerException.
     */
    public void setClientToolDir(String clientToolPath) {
        // replace back slash with slash
        this.clientToolDir = clientToolPath.replaceAll("\\\\", "/");
    }

    public String getWorkDir() {
        return workDir;
    }

    public void setWorkDir(String workDir) {
        // replace back slash with slash
        this.workDir = workDir.replaceAll("\\\\", "/");
    }
    
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    
    public boolean isDisplayTargetNS() {
        return displayTargetNS;
    }

    public void setDisplayTargetNS(boolean displayTargetNS) {
        this.displayTargetNS = displayTargetNS;
    }

    /**
     * Registers defaults only; values already stored under these keys are left as they are, and
     * load returns these defaults for unset keys.
     */
    public static void initializeDefaults(IPreferenceStore store) {
        store.setDefault(P_SERVERS, Const.DFT_SERVERS);
        store.setDefault(P_DEBUG, false);
        store.setDefault(P_CLIENT_TOOL_DIR, Const.DFT_CLIENT_TOOL_DIR);
        store.setDefault(P_WORK_DIR, Const.DFT_WORK_DIR);
        store.setDefault(P_DISPLAY_TARGET_NS, Const.DFT_DISPLAY_TARGET_NS);
    }
}
