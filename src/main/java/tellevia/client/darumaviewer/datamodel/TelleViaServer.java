package tellevia.client.darumaviewer.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature server, named host:port, with the target namespaces and feature types fetched from
 * it. Equality rests on host and port.
 */
public class TelleViaServer {
    private String host;
    private int port;
    private boolean featureTypeValid = false;
    private List targetNSList = new ArrayList();

    public TelleViaServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getName() {
        return host + ":" + port;
    }

    public boolean isFeatureTypeValid() {
        return featureTypeValid;
    }

    public void setFeatureTypeValid(boolean featureTypeValid) {
        this.featureTypeValid = featureTypeValid;
    }

    public void clearFeatureTypes() {
        // Leaves featureTypeValid as it is; callers set it themselves.
        targetNSList.clear();
    }

    /**
     * Puts the feature type under its target namespace, which is added when new.
     */
    @SuppressWarnings("unchecked")
    public void addFeatureType(TelleViaFeatureType featureType) {
        TelleViaTargetNS targetNS = new TelleViaTargetNS();
        targetNS.setTargetNS(featureType.getTargetNS());
        // The new namespace serves as a probe: it is found only when TelleViaTargetNS.equals
        // matches it with one already listed.
        int index = targetNSList.indexOf(targetNS);
        if (index < 0) {
            targetNSList.add(targetNS);
        } else {
            targetNS = (TelleViaTargetNS) targetNSList.get(index);
        }
        targetNS.addFeatureType(featureType);
    }

    public List getTargetNSList() {
        // The live list, not a copy; changes made through it change the server.
        return targetNSList;
    }

    /**
     * The feature types of all target namespaces.
     */
    @SuppressWarnings("unchecked")
    public List getFeatureTypeList() {
        // A new list on every call, in namespace order and, within a namespace, in the order of
        // adding.
        List list = new ArrayList();
        for (int cnt = 0; cnt < targetNSList.size(); cnt++) {
            list.addAll(((TelleViaTargetNS) targetNSList.get(cnt)).getFeatureTypeList());
        }
        return list;
    }

    public int getTargetNSSize() {
        return targetNSList.size();
    }

    /**
     * -1 while the feature types have not been fetched.
     */
    public int getFeatureTypeSize() {
        // 0, not -1, once fetched with no feature types.
        return featureTypeValid ? getFeatureTypeList().size() : -1;
    }

    public boolean equals(Object obj) {
        // Compares "host:port" text, so "a:80" equals "a:80" but not "A:80".
        return (obj instanceof TelleViaServer) && ((TelleViaServer) obj).getName().equals(getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }
}
