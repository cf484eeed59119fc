/*
 * Shows a splash layout for one second, timed on a background thread, then routes the user and
 * finishes. It goes to language selection on first run, otherwise to MainActivity when the account
 * is logged in, and otherwise to LoginActivity. Pausing interrupts the waiting thread, and the
 * next resume does the routing at once instead.
 */
package com.lannolia.kinkabtan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Util;

import org.holoeverywhere.app.Activity;

public class SplashScreenActivity extends Activity {

    private boolean mIsPaused;
    private Thread mDelayThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen_activity);
        mDelayThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    // Runs on the delay thread after the full second; an interrupt during the
                    // sleep skips it.
                    stepActivity();
                } catch (InterruptedException e) {
                }
            }
        };
        mDelayThread.start();
    }

    private void stepActivity() {
        if (Util.isFirstTime()) {
            Intent intent = new Intent(getApplicationContext(), LanguageSelectActivity.class);
            startActivity(intent);
        } else {
            Account account = Account.getInstance();

            if (account.isLoggedIn()) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
        // Interrupting the sleeping thread cancels the delayed routing, and clearing the reference
        // keeps a later pause from touching that thread again.
        if (mDelayThread != null && mDelayThread.isAlive()) {
            mDelayThread.interrupt();
            mDelayThread = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a pause: the first onResume after onCreate leaves the routing to the delay
        // thread.
        if (mIsPaused) {
            stepActivity();
        }
        mIsPaused = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On every configuration change, the current language is passed back to Util.setLanguage.
        Util.setLanguage(Util.getLanguage());
    }
}
