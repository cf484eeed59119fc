/*
 * Gathers the string keys that the app's classes share. PREFERENCE_NAME names the private
 * preferences file that Util.getSharedPreferences opens, and the PREF_ keys are the entries that
 * Account and Util read and write in that file.
 */
package com.lannolia.kinkabtan.utility;

public class Constant {

    public static final String PREFERENCE_NAME = "kinkabtan_pref";

    /**
     * Read by Util.isFirstTime, which treats a missing entry as true.
     */
    public static final String PREF_FIRST_TIME = "pref_first_time";

    /**
     * Account.save writes PREF_ID, PREF_IS_LOGGED_IN, PREF_USERNAME, PREF_FACEBOOK_ID and
     * PREF_TOKEN in one commit, and Account.clear removes the same five. PREF_LANGUAGE is read by
     * Util.getLanguage.
     */
    public static final String PREF_ID = "pref_id";
    public static final String PREF_IS_LOGGED_IN = "pref_is_logged_in";
    public static final String PREF_USERNAME = "pref_username";
    public static final String PREF_FACEBOOK_ID = "pref_facebook_id";
    public static final String PREF_LANGUAGE = "pref_language";
    public static final String PREF_TOKEN = "pref_token";

    public static final String FACEBOOK_ID = "facebook_id";
    public static final String NEWS_INSTANCE = "news_instance";
    public static final String BRAND_INSTANCE = "brand_instance";
    public static final String VOUCHER_INSTANCE = "voucher_instance";
    public static final String MESSAGE_ID = "message_id";
    public static final String NO_CARD_RESPONSE_INSTANCE = "no_card_response_instance";
    public static final String IS_FACEBOOK = "is_facebook";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    public static final String IS_EXISTED_MEMBER = "is_existed_member";

    public static final String STORE_FILTER = "store_filter";
    public static final String PAGE = "page";

    public static final String TAG_LOADING_DIALOG = "tag_loading_dialog";

    public static final String DATA_HASH_MAP = "data_hash_map";

    public static final String SLIDE_IMAGE_LIST = "slide_image_list";
    public static final String SLIDE_THUMBNAIL = "slide_thumbnail";
    public static final String SLIDE_POSITION = "slide_position";
    public static final String SLIDE_URL = "slide_url";
    public static final String SLIDE_TYPE = "slide_type";

    public static final String AUTO_LOGIN_FACEBOOK = "auto_login_facebook";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String MERCHANT_ID = "1014";
}
