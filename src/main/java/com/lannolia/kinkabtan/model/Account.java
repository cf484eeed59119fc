/*
 * Holds the signed-in user's details in one lazily created shared instance and mirrors them in the
 * app's SharedPreferences. getInstance builds that instance and calls loadData. loadData restores
 * the id, name, Facebook id and token, but only when the stored logged-in flag is true. Callers
 * fill the fields through the setters or setGrapUser. save then writes all five keys in one
 * commit, and clear removes them and resets the in-memory login state.
 */
package com.lannolia.kinkabtan.model;

import android.content.SharedPreferences;

import com.facebook.model.GraphUser;
import com.facebook.widget.ImageRequest;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import java.io.Serializable;

public class Account implements Serializable {
    private static final long serialVersionUID = 7262421197005506002L;

    /**
     * Created on the first getInstance call. That call reads preferences through Util, so
     * Util.setApplicationContext must already have run.
     */
    private static Account instance;

    private boolean isLoggedIn;
    private String name;
    private String facebookId;
    private String token;
    private String id;
    private GraphUser grapUser;

    /**
     * Set by both loadData and save, so a later loadData call returns at once without rereading
     * preferences.
     */
    private boolean isLoaded;

    private Account() {

    }

    public static Account getInstance() {
        if (instance == null) {
            instance = new Account();
            instance.loadData();
        }

        return instance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public GraphUser getGrapUser() {
        return grapUser;
    }

    /**
     * Marks the account logged in only in memory; nothing reaches preferences until save runs. A
     * null argument throws at grapUser.getName().
     */
    public void setGrapUser(GraphUser grapUser) {
        this.grapUser = grapUser;
        this.isLoggedIn = true;

        name = grapUser.getName();
        facebookId = grapUser.getId();
    }

    /**
     * Requests a square picture whose width and height both equal pixel. Any exception while
     * building the URL gives an empty string.
     */
    public String getProfileUrl(int pixel) {
        String profileUrl = "";

        try {
            profileUrl = ImageRequest.getProfilePictureUrl(getFacebookId(), pixel, pixel).toString();
        } catch (Exception e) {
        }

        return profileUrl;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    /**
     * For example, a null or "" Facebook id gives false.
     */
    public boolean isFacebookAccount() {
        return facebookId != null && facebookId.length() > 0;
    }

    public void loadData() {
        if (isLoaded) {
            return;
        }
        isLoaded = true;

        SharedPreferences pref = Util.getSharedPreferences();

        isLoggedIn = pref.getBoolean(Constant.PREF_IS_LOGGED_IN, false);

        if (isLoggedIn) {
            id = pref.getString(Constant.PREF_ID, null);
            name = pref.getString(Constant.PREF_USERNAME, null);
            facebookId = pref.getString(Constant.PREF_FACEBOOK_ID, null);
            token = pref.getString(Constant.PREF_TOKEN, null);
        }
    }

    /**
     * Sets the logged-in flag in memory and in preferences, so the next process start restores
     * these values through loadData.
     */
    public void save() {
        isLoaded = true;
        isLoggedIn = true;

        SharedPreferences pref = Util.getSharedPreferences();
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(Constant.PREF_IS_LOGGED_IN, true);
        editor.putString(Constant.PREF_ID, getId());
        editor.putString(Constant.PREF_USERNAME, getName());
        editor.putString(Constant.PREF_FACEBOOK_ID, getFacebookId());
        editor.putString(Constant.PREF_TOKEN, getToken());

        editor.commit();
    }

    public void clear() {
        SharedPreferences pref = Util.getSharedPreferences();
        SharedPreferences.Editor editor = pref.edit();

        editor.remove(Constant.PREF_ID);
        editor.remove(Constant.PREF_IS_LOGGED_IN);
        editor.remove(Constant.PREF_USERNAME);
        editor.remove(Constant.PREF_FACEBOOK_ID);
        editor.remove(Constant.PREF_TOKEN);

        editor.commit();

        isLoggedIn = false;

        name = null;
        facebookId = null;
        token = null;
        grapUser = null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


}
