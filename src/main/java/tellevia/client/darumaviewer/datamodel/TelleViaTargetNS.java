/*
 * Groups feature types under one target namespace string, kept in insertion order in a raw list;
 * the indexed getter casts each element back to TelleViaFeatureType.
 */
package tellevia.client.darumaviewer.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TelleViaTargetNS {
    private List featureTypeList = new ArrayList();
    private String targetNS;

    public int getFeatureTypeSize() {
        return featureTypeList.size();
    }
    
    public TelleViaFeatureType getFeatureType(int index) {
        return (TelleViaFeatureType) featureTypeList.get(index);
    }
    
    public void addFeatureType(TelleViaFeatureType featureType) {
        featureTypeList.add(featureType);
    }

    /**
     * Returns the live list, not a copy, so additions made through it show up in the size and
     * index methods.
     */
    @SuppressWarnings("unchecked")
    public List getFeatureTypeList() {
        return featureTypeList;
    }
    
    public String getTargetNS() {
        return targetNS;
    }
    
    public void setTargetNS(String targetNS) {
        this.targetNS = targetNS;
    }
    
    /**
     * Equality compares only the namespace strings, and the other object's targetNS must be set or
     * the call throws NullPointerException.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof TelleViaTargetNS)) {
            return false;
        }
        return ((TelleViaTargetNS) obj).targetNS.equals(this.targetNS);
    }
}
