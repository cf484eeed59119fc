/*
 * Turns messages delivered through a wakeful receiver into a system notification. onHandleIntent
 * checks the message type, and for regular messages it reads action, title and id and passes them
 * to sendNotification. That method picks the target screen from the action: "message" opens news
 * detail with the id, and "voucher" opens the main screen on its voucher page. Any other action
 * posts nothing. Every notification shares one id, so a new one replaces the last. The receiver's
 * wakeful intent is completed at the end of each handled intent.
 */
package com.lannolia.kinkabtan.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.activity.NewsDetailActivity;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

public class GcmIntentService extends IntentService {

    /**
     * A single fixed id means each notification overwrites the one already shown instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public static final String TAG = "GCM Kinkabtan";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Intents with empty extras skip all handling but still reach completeWakefulIntent below.
        if (!extras.isEmpty()) {
            // Only regular messages produce a notification; errors and deletions are ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                String action = extras.getString("action");
                String title = extras.getString("title");
                String messageId = extras.getString("id");

                // A missing title becomes empty text, and that text is the notification body.
                if (title == null) {
                    title = "";
                }

                Log.i(TAG, "Received: " + extras.toString());

                sendNotification(action, title, messageId);
            }
        }

        // Releases the wake lock the receiver took; it runs whether or not a notification was
        // posted.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String action, String msg, String messageId) {
        Intent intent = null;

        // Action matching ignores case, so "Voucher" also selects the voucher page.
        if ("message".equalsIgnoreCase(action)) {
            intent = new Intent(getApplicationContext(),
                    NewsDetailActivity.class);
            intent.putExtra(Constant.MESSAGE_ID, messageId);

        } else if ("voucher".equalsIgnoreCase(action)) {
            intent = new Intent(getApplicationContext(),
                    MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity in the task so that it
            // receives this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Constant.PAGE,
                    MainActivity.Page.VOUCHER);
        }

        if (intent != null) {
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent,
            // so tapping the notification delivers the newest message's extras. FLAG_IMMUTABLE
            // keeps those extras from being altered.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE);

            // The app name is the title, the pushed title text is the body (expandable through
            // BigTextStyle), and auto-cancel dismisses the notification on tap.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(Util.getApplicationName())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg).setAutoCancel(true);

            mBuilder.setContentIntent(contentIntent);

            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}
