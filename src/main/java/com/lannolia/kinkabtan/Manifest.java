/*
 * Holds the string names of two permissions declared under the app's own package.
 */
package com.lannolia.kinkabtan;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.lannolia.kinkabtan.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.lannolia.kinkabtan.permission.MAPS_RECEIVE";
  }
}
