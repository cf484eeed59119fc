// Stand-in for the Facebook SDK's ImageRequest: builds the address of a user's profile picture.
package com.facebook.widget;

import java.net.URI;

public class ImageRequest {

    /**
     * Throws IllegalArgumentException when there is no user id.
     */
    public static URI getProfilePictureUrl(String userId, int width, int height) {
        if (userId == null || userId.length() == 0) {
            throw new IllegalArgumentException("userId must not be empty");
        }
        return URI.create("https://graph.facebook.com/" + userId + "/picture?width=" + width + "&height=" + height);
    }
}
