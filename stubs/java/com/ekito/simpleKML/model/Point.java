// Stand-in for simpleKML's Point: one coordinate.
package com.ekito.simpleKML.model;

public class Point extends Geometry {
    private Coordinate coordinates;

    public Point(Coordinate coordinates) {
        this.coordinates = coordinates;
    }

    public Coordinate getCoordinates() {
        return coordinates;
    }
}
