/*
 * Holds one brand as Gson fills it from JSON: title and description map by field name, and the
 * other fields map by their @SerializedName keys, such as image_url and product_images. There are
 * only getters, so every value comes from the parsed JSON, and a key that is absent there leaves
 * its field null. The image lists hold BrandImage, which is Serializable too, so a whole Brand can
 * be serialized.
 */
package com.lannolia.kinkabtan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One brand of the merchant, filled by Gson.
 */
public class Brand implements Serializable {
    private static final long serialVersionUID = -3081776405219644418L;

    private String title;

    private String description;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("images")
    private ArrayList<BrandImage> imageList;

    @SerializedName("product_images")
    private ArrayList<BrandImage> productImageList;

    @SerializedName("facebook_id")
    private String facebookId;

    @SerializedName("facebook_url")
    private String facebookUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<BrandImage> getImageList() {
        return imageList;
    }

    public ArrayList<BrandImage> getProductImageList() {
        return productImageList;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }
}
