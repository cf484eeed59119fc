// Stand-in for simpleKML's Document: the features (Placemarks) of a KML Document.
package com.ekito.simpleKML.model;

import java.util.ArrayList;
import java.util.List;

public class Document extends Feature {
    private List<Feature> featureList = new ArrayList<Feature>();

    public List<Feature> getFeatureList() {
        return featureList;
    }
}
