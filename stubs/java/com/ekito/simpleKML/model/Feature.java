// Stand-in for simpleKML's Feature: the base of Document and Placemark.
package com.ekito.simpleKML.model;

public abstract class Feature {
}
