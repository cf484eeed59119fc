// Stand-in for simpleKML's Placemark: name, description, styleUrl, category and geometries.
package com.ekito.simpleKML.model;

import java.util.ArrayList;
import java.util.List;

public class Placemark extends Feature {
    private String name;
    private String description;
    private String styleUrl;
    private String category;
    private List<Geometry> geometryList = new ArrayList<Geometry>();

    public Placemark(String name, String description, String styleUrl, String category) {
        this.name = name;
        this.description = description;
        this.styleUrl = styleUrl;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public String getCategory() {
        return category;
    }

    public List<Geometry> getGeometryList() {
        return geometryList;
    }
}
