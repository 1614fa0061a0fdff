package tellevia.client.darumaviewer.datamodel;

/**
 * A feature type with its schema and its number of features, as the feature type view shows it.
 */
public class TelleViaFeatureTypeInfo extends TelleViaFeatureType {
    /**
     * Empty until the schema is read.
     */
    private String schema = "";
    private int count = -1;

    public TelleViaFeatureTypeInfo(TelleViaFeatureType featureType) {
        // Copies the three fields; the new object refers to the same server object, not a copy.
        super(featureType.getServer(), featureType.getTargetNS(), featureType.getName());
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * Negative while not known.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
