/*
 * A plain holder for one store that the caller fills through setters; each field stays null until
 * it is set. Category is write-only here, with a setter and no getter.
 */
package com.lannolia.kinkabtan.model;

/**
 * One store, built from a KML placemark.
 */
public class Store {
    private String logoUrl;
    private String branchName;

    /**
     * May hold HTML.
     */
    private String address;
    /**
     * The store's map position, as an immutable Location.
     */
    private Location location;
    private String category;

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
