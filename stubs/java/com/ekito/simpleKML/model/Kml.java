// Stand-in for simpleKML's Kml: the root of a parsed KML file.
package com.ekito.simpleKML.model;

public class Kml {
    private Feature feature;

    public Kml(Feature feature) {
        this.feature = feature;
    }

    public Feature getFeature() {
        return feature;
    }
}
