package com.lannolia.kinkabtan.model;

import java.io.Serializable;

/**
 * One image of a brand, filled by Gson.
 */
public class BrandImage implements Serializable {
    private static final long serialVersionUID = 1894621873660518340L;

    private String url;

    public String getUrl() {
        return url;
    }
}
