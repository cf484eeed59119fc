// Stand-in for the Facebook SDK's Session: a plain sign-in service that "signs in" the user
// described in stubs/facebook_user.properties (read relative to the working directory, the
// project root in tests), or the file that the system property facebook.user.file names, and
// hands it on as a GraphUser, on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class Session {
    private static final String USER_FILE = "stubs/facebook_user.properties";

    private static Session activeSession;

    public interface StatusCallback {
        void call(Session session, GraphUser user, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens a new active session and reports the signed-in user, or the exception when the user
     * file cannot be read, later on the main thread.
     */
    public static void openActiveSession(final StatusCallback callback) {
        final Session session = new Session();
        setActiveSession(session);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Properties properties = new Properties();
                try (Reader reader = new InputStreamReader(new FileInputStream(System.getProperty("facebook.user.file", USER_FILE)), "UTF-8")) {
                    properties.load(reader);
                } catch (IOException e) {
                    callback.call(session, null, e);
                    return;
                }
                callback.call(session, new GraphUser(properties), null);
            }
        });
    }

    public void closeAndClearTokenInformation() {
        // The stand-in keeps no token, so there is nothing to clear.
    }
}
