/*
 * A raw-typed ArrayList under its own name; it adds no behaviour.
 */
package tellevia.client.darumaviewer.datamodel;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class TelleViaServerList extends ArrayList {
    private static final long serialVersionUID = 1509240139824470334L;
}
