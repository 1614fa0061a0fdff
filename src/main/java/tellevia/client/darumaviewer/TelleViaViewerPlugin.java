/*
 * Activator that keeps the running bundle instance in a static field so getPreferences can reach
 * it, and sets the preference defaults at bundle start.
 */
package tellevia.client.darumaviewer;

import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle's activator: sets the preference defaults and hands out the stored preferences.
 */
public class TelleViaViewerPlugin extends AbstractUIPlugin {
    private static TelleViaViewerPlugin plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set before the defaults are initialised so preference access during initializeDefaults
        // already sees this instance.
        plugin = this;
        TelleViaViewerPreference.initializeDefaults(getPreferenceStore());
    }

    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop; getPreferences depends on this field and works only between
        // start and stop.
        plugin = null;
        super.stop(context);
    }

    public static Preferences getPreferences() {
        return plugin.getPluginPreferences();
    }
}
