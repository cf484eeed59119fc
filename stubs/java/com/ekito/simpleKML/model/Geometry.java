// Stand-in for simpleKML's Geometry: the base of Point.
package com.ekito.simpleKML.model;

public abstract class Geometry {
}
