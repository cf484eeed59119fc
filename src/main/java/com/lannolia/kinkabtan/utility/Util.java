/*
 * Provides static helpers built around app-wide state: the application context, one lazily
 * configured image loader and a cache of loaded typefaces. The context must be stored through
 * setApplicationContext before any helper that reads resources, preferences, assets or package
 * info, since each of them dereferences it. Preferences all live in the single private file named
 * by Constant.PREFERENCE_NAME. getPageName and getPageIcon map each MainActivity.Page value to its
 * title string and menu icon. The remaining helpers cover logging, pixel conversion, MD5 hex
 * digests, alert dialogs, locale switching and applying fonts to view trees.
 */
package com.lannolia.kinkabtan.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

public class Util {

    /**
     * Stays null until setApplicationContext runs. Calling getResources, getSharedPreferences,
     * setLanguage, getTypeface or the version and name helpers before then throws
     * NullPointerException.
     */
    private static Context mApplicationContext;
    private static ImageLoader imageLoader;
    /**
     * Keyed by fontName.hashCode(), so two font names with the same hash share one entry.
     */
    private static SparseArray<Typeface> mTypefaceMap = new SparseArray<Typeface>();

    /**
     * Joins the arguments with ", " and writes null ones as "null". For example, log("a", null, 3)
     * logs "a, null, 3" at verbose level under one fixed tag.
     */
    public static void log(Object... messages) {
        StringBuilder logMessage = new StringBuilder();

        for (int i = 0; i < messages.length; i++) {
            if (i > 0) {
                logMessage.append(", ");
            }

            if (messages[i] == null) {
                logMessage.append("null");
            } else {
                logMessage.append(messages[i].toString());
            }
        }

        Log.v("Kinkabtan", logMessage.toString());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static ImageLoader getImageLoader(Context context) {
        // The first call initializes the shared loader with this configuration. Later calls return
        // the same loader and ignore their context argument.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            ImageLoaderConfiguration config = newImageLoaderConfiguration(context);
            imageLoader.init(config);
        }

        return imageLoader;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static ImageLoaderConfiguration newImageLoaderConfiguration(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // The age limit is 3 * 24 * 60 * 60 = 259200 seconds, which is three days. The L suffixes
        // make the product a long.
        DiscCacheAware discCache = new LimitedAgeDiscCache(cacheDir, 3 * 24L * 60L * 60L);
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();

        // The memory cache limit is 16 * 1024 * 1024 = 16777216 bytes. Images load on three
        // threads, each one step below normal priority.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1).defaultDisplayImageOptions(defaultOptions).memoryCache(new UsingFreqLimitedMemoryCache(16 * 1024 * 1024))
                .discCache(discCache).discCacheFileNameGenerator(new HashCodeFileNameGenerator());

        // On Honeycomb and later, both normal and cached image tasks run on AsyncTask's shared
        // thread pool. Older versions keep the loader's default executors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder.taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR).taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return builder.build();
    }

    public static Resources getResources() {
        return mApplicationContext.getResources();
    }

    public static SharedPreferences getSharedPreferences() {
        return mApplicationContext.getSharedPreferences(Constant.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFirstTime() {
        SharedPreferences prefs = Util.getSharedPreferences();
        // Defaults to true when the key has never been written, so a fresh install reports first
        // time.
        return prefs.getBoolean(Constant.PREF_FIRST_TIME, true);
    }

    public static void setFirstTime(boolean isFirstTime) {
        SharedPreferences prefs = Util.getSharedPreferences();
        prefs.edit().putBoolean(Constant.PREF_FIRST_TIME, false).commit();
    }

    /**
     * Any page without a case returns the empty string. A null page throws NullPointerException at
     * the switch.
     */
    public static String getPageName(MainActivity.Page page) {
        String result = "";
        Resources res = getResources();

        switch (page) {
        case BRAND:
            result = res.getString(R.string.page_title_brand);
            break;

        case MEMBER_CARD:
            result = res.getString(R.string.page_title_member_card);
            break;

        case REWARDS:
            result = res.getString(R.string.page_title_gift);
            break;

        case VOUCHER:
            result = res.getString(R.string.page_title_voucher);
            break;

        case HISTORY:
            result = res.getString(R.string.page_title_history);
            break;

        case NEWS:
            result = res.getString(R.string.page_title_news);
            break;

        case STORE_LOCATION:
            result = res.getString(R.string.page_title_location);
            break;

        case CONTACT_US:
            result = res.getString(R.string.page_title_contact);
            break;

        case SETTINGS:
            result = res.getString(R.string.page_title_setting);
            break;
        }

        return result;
    }

    /**
     * Any page without a case returns null.
     */
    public static Drawable getPageIcon(MainActivity.Page page) {
        Drawable result = null;
        Resources res = getResources();

        switch (page) {
        case BRAND:
            result = res.getDrawable(R.drawable.ico_menu_brand);
            break;

        case MEMBER_CARD:
            result = res.getDrawable(R.drawable.ico_menu_card);
            break;

        case REWARDS:
            result = res.getDrawable(R.drawable.ico_menu_rewards);
            break;

        case VOUCHER:
            result = res.getDrawable(R.drawable.ico_menu_voucher);
            break;

        case HISTORY:
            result = res.getDrawable(R.drawable.ico_menu_point_history);
            break;

        case NEWS:
            result = res.getDrawable(R.drawable.ico_menu_news);
            break;

        case STORE_LOCATION:
            result = res.getDrawable(R.drawable.ico_menu_store);
            break;

        case CONTACT_US:
            result = res.getDrawable(R.drawable.ico_menu_contact);
            break;

        case SETTINGS:
            result = res.getDrawable(R.drawable.ico_menu_settings);
            break;
        }

        return result;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density 1.5
     * gives 4.5, then 5.0, then 5.
     */
    public static int dpToPixel(int dp) {
        Resources r = getApplicationContext().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) (px + 0.5);
    }

    /**
     * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, so the result is
     * always 32 characters. The checked exceptions are rethrown as RuntimeException.
     */
    public static String md5(String s) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 should be supported?", e);
        }
        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking turns a negative byte such as -1 into 255, which prints "ff". A value below
            // 0x10, such as 10, gets a leading zero and prints "0a".
            int i = b & 0xFF;
            if (i < 0x10)
                hexString.append('0');
            hexString.append(Integer.toHexString(i));
        }
        return hexString.toString();
    }

    /**
     * The message argument is a string resource id, resolved through the application resources
     * before the String overload shows it.
     */
    public static void showDialog(Activity activity, int message) {
        showDialog(activity, getResources().getString(message));
    }

    public static void showDialog(Activity activity, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(message);
        // The button has a null listener, so pressing it only closes the dialog.
        dialog.setPositiveButton(R.string.okay, null);
        dialog.show();
    }

    /**
     * Applies a fresh Configuration that carries only the new locale to the application's
     * resources. It does not save the choice; getLanguage reads it from PREF_LANGUAGE.
     */
    public static void setLanguage(String lang) {
        Configuration config = new Configuration();
        config.locale = new Locale(lang);
        mApplicationContext.getResources().updateConfiguration(config, null);
    }

    public static String getLanguage() {
        SharedPreferences prefs = getSharedPreferences();
        // Falls back to "th" when no language has been saved.
        return prefs.getString(Constant.PREF_LANGUAGE, "th");
    }

    /**
     * On the first request the font is loaded from assets/fonts/<fontName> and cached. If loading
     * throws, the call returns null and caches nothing, so the next call tries again.
     */
    public static Typeface getTypeface(String fontName) {
        int key = fontName.hashCode();

        Typeface result = mTypefaceMap.get(key);
        if (result == null) {
            try {
                result = Typeface.createFromAsset(mApplicationContext.getAssets(), "fonts/" + fontName);
                mTypefaceMap.put(key, result);
            } catch (Exception e) {
                result = null;
            }
        }

        return result;
    }

    public static Typeface getThaiTypeface() {
        return Util.getTypeface("Quark-Light.otf");
    }

    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    public static void setApplicationContext(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public static String getApplicationName() {
        final PackageManager pm = getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(mApplicationContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Returns "" when the package lookup fails.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "");
    }

    // Recursively collects every descendant of root that is an instance of cls
    public static <T extends View> ArrayList<T> findViews(final View root, final Class<T> cls) {
        final ArrayList<T> viewList = new ArrayList<T>();
        if (root != null && ViewGroup.class.isInstance(root)) {
            final ViewGroup viewGroup = (ViewGroup) root;
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View view = viewGroup.getChildAt(i);
                if (view != null) {
                    // A matching view is added without searching inside it, so matches nested in
                    // it are not collected. The root itself is never tested, and a root that is
                    // not a ViewGroup yields an empty list.
                    if (cls.isInstance(view))
                        viewList.add(cls.cast(view));
                    else {
                        final ArrayList<T> viewListBuff = Util.findViews(view, cls);
                        viewList.addAll(viewListBuff);
                    }
                }
            }
        }
        return viewList;
    }

    public static void setViewFont(View root, Typeface typeface) {
        // Below Honeycomb the views are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ArrayList<TextView> textViewList = Util.findViews(root, TextView.class);
            for (TextView textView : textViewList) {
                textView.setTypeface(typeface);
            }
        }
    }

    public static String getVersionName() {
        String version = "unknown";
        try {
            PackageInfo pInfo = mApplicationContext.getPackageManager().getPackageInfo(mApplicationContext.getPackageName(), 0);
            // When the lookup fails, the stack trace is printed and "unknown" is returned.
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
