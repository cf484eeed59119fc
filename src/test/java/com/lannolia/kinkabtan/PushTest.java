/*
 * Tests push handling: registering for a GCM id, sending it to the server, and showing
 * notifications for incoming pushes. Registration state lives in the "GCM_<package>" shared
 * preferences under PROPERTY_REG_ID and "appVersion". Whether the id was sent is read from the
 * "Kinkabtan" log tag, which setUp clears along with the Account. push() delivers a broadcast,
 * runs the GcmIntentService it starts and returns the notification that service posted.
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.activity.NewsDetailActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.gcm.GcmIntentService;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * sent() compares whole log messages with this string, so the request line must match exactly.
     */
    private static final String SENT = "request: https://loyalty-api.example/api/set_user_gcm_id";
    private Application app;
    private SharedPreferences gcm;

    @Before
    public void setUp() {
        Account.getInstance().clear();
        ShadowLog.clear();
        app = RuntimeEnvironment.getApplication();
        gcm = app.getSharedPreferences("GCM_" + app.getPackageName(), Context.MODE_PRIVATE);
    }

    private static boolean sent() {
        return ShadowLog.getLogsForTag("Kinkabtan").stream().anyMatch(l -> l.msg.equals(SENT));
    }

    @Test
    public void registersOnceAndSendsIdWhenLoggedIn() throws Exception {
        // nanoTime keeps the email and mobile new on each run; the mobile is "07" plus the last
        // eight digits zero-padded, e.g. n = 123456789012 gives 56789012 and "0756789012".
        long n = System.nanoTime();
        String[] token = {null};
        Api.signup("push" + n + "@rewards.example", "pw1234", "Push", "Test", new Date(0),
                String.format("07%08d", n % 100000000L), "m", (ok, t, f, id, tk, c) -> token[0] = tk);
        Wait.until(() -> token[0] != null);
        Account.getInstance().setToken(token[0]);
        Account.getInstance().save();

        Robolectric.buildActivity(MainActivity.class).setup();
        // Both conditions are needed: the id is stored first and the server request is logged
        // afterwards on another thread.
        Wait.until(() -> gcm.contains(MainActivity.PROPERTY_REG_ID) && sent());
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        assertEquals(version, gcm.getInt("appVersion", -1));
        assertFalse(gcm.getString(MainActivity.PROPERTY_REG_ID, "").isEmpty());
    }

    @Test
    public void storedIdIsKeptUnderSameVersionOnlyAndNotSentLoggedOut() throws Exception {
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // With a stored id whose version equals the current versionCode, setup keeps it and does
        // not register again.
        gcm.edit().putString(MainActivity.PROPERTY_REG_ID, "kept").putInt("appVersion", version).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("kept", gcm.getString(MainActivity.PROPERTY_REG_ID, ""));

        // A stored version one below the current one makes the activity register anew, replacing
        // the "stale" id.
        gcm.edit().putString(MainActivity.PROPERTY_REG_ID, "stale").putInt("appVersion", version - 1).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Wait.until(() -> !"stale".equals(gcm.getString(MainActivity.PROPERTY_REG_ID, "")));
        assertEquals(version, gcm.getInt("appVersion", -1));
        // No token is set in this test. The pause plus one more idle gives any late request time
        // to be logged before asserting that none was sent.
        Thread.sleep(500);
        Wait.until(() -> true);
        assertFalse(sent());
    }

    /** Delivers a push to the manifest's receiver, runs the service it starts; the notification shown, or null. */
    private Notification push(Bundle extras) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means a notification left by an earlier push() call is not read as this
        // one's.
        nm.cancelAll();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        app.sendOrderedBroadcast(intent.putExtras(extras), null);
        // Robolectric only records the service start, so the test builds and runs the service
        // itself below.
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // The latest wake lock being released is taken as the service having finished posting.
        Wait.until(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        // Null when the service posted nothing under NOTIFICATION_ID.
        return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    private static Bundle extras(String action) {
        Bundle b = new Bundle();
        b.putString("action", action);
        b.putString("id", "42");
        b.putString("title", "Big sale");
        return b;
    }

    @Test
    public void messageAndVoucherPushesNotifyOthersDoNot() throws Exception {
        Notification n = push(extras("message"));
        // A "message" push shows the application name as title and the push title as text, and
        // opens NewsDetailActivity with the push's id.
        assertEquals(Util.getApplicationName(), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Big sale", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("42", open.getStringExtra(Constant.MESSAGE_ID));

        // A "voucher" push opens MainActivity on its VOUCHER page instead.
        open = shadowOf(push(extras("voucher")).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(MainActivity.Page.VOUCHER, open.getSerializableExtra(Constant.PAGE));

        // An unknown action, or no extras at all, posts no notification.
        assertNull(push(extras("other")));
        assertNull(push(new Bundle()));
    }
}
