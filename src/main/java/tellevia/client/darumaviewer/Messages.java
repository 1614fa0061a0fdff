/*
 * Hands out display texts by key from a resource bundle that is loaded once, when the class is
 * first used; a key the bundle lacks comes back as "!key!" rather than as an exception.
 */
package tellevia.client.darumaviewer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the program's texts in messages.properties beside this class.
 */
public class Messages {
    private static final String BUNDLE_NAME = "tellevia.client.darumaviewer.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key such as "Foo.1" shows up in the UI as "!Foo.1!".
            return '!' + key + '!';
        }
    }
}
