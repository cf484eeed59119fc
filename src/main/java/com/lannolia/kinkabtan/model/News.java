/*
 * Holds one news message as Gson fills it: title and detail map by field name, imageUrl from the
 * image_url key; it has only getters and can be serialized whole.
 */
package com.lannolia.kinkabtan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One news message, filled by Gson.
 */
public class News implements Serializable {
    private static final long serialVersionUID = 6639034315243785127L;

    private String title;

    private String detail;

    @SerializedName("image_url")
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
