package tellevia.client.darumaviewer.datamodel;

/**
 * A feature type of a server, as ShowFeatureTypes lists it.
 */
public class TelleViaFeatureType {
    private TelleViaServer server;
    private String targetNS;
    private String name;

    public TelleViaFeatureType(TelleViaServer server, String targetNS, String name) {
        this.server = server;
        this.targetNS = targetNS;
        this.name = name;
    }

    public TelleViaServer getServer() {
        return server;
    }

    public String getTargetNS() {
        return targetNS;
    }

    /**
     * The name the client tools take.
     */
    public String getName() {
        return name;
    }

    /**
     * The name without a prefix: "gml:Road" gives "Road".
     */
    public String getTypeName() {
        // Without a colon, lastIndexOf gives -1 and the whole name is kept: "Road" gives "Road". A
        // null name throws.
        return name.substring(name.lastIndexOf(':') + 1);
    }
}
