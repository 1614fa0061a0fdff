package tellevia.client.darumaviewer.datamodel;

/**
 * A node of the server tree: wraps the server list, a server, a target namespace or a feature
 * type. Two nodes are equal when their data is, so the viewer finds a node again after a refresh.
 */
public class TreeObject {
    private Object data;
    private TreeObject parent;

    public TreeObject(Object data, TreeObject parent) {
        this.data = data;
        this.parent = parent;
    }

    public Object getData() {
        return data;
    }

    public TreeObject getParent() {
        return parent;
    }

    public boolean equals(Object obj) {
        // data must not be null: equals and hashCode call it. The parent is not compared, so equal
        // data under two parents gives equal nodes.
        return (obj instanceof TreeObject) && ((TreeObject) obj).data.equals(data);
    }

    public int hashCode() {
        return data.hashCode();
    }
}
