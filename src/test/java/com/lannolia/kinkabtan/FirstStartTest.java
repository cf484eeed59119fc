/*
 * Checks where the splash screen sends the user on the first start and on later starts, and how
 * picking a language changes both the stored choice and the page titles read through
 * Util.getPageName. Each test starts the splash and waits until it has started its next activity.
 * It then inspects that intent and, where a language is chosen, clicks a flag image in
 * LanguageSelectActivity. The account is cleared before each test, so the splash's routing depends
 * only on what the test itself stores.
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lannolia.kinkabtan.activity.*;
import com.lannolia.kinkabtan.application.KinkabtanApplication;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's routing and the language choice. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Before
    public void logOut() {
        // Clearing the shared Account singleton stops a token saved by the second test from
        // sending the first test's splash to MainActivity.
        Account.getInstance().clear();
    }

    /** Starts the splash, waits its second out and returns the activity it opened. */
    private static Intent splashNext() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash opens its next screen only after a delay, so the intent is polled with peek,
        // which leaves it queued for the get below.
        Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Clicks the given language image and returns the intent the selection screen then starts; the
     * start intent lets a test pass on what the splash handed over.
     */
    private static Intent choose(Intent start, int button) {
        Activity a = Robolectric.buildActivity(LanguageSelectActivity.class, start).setup().get();
        a.findViewById(button).performClick();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    private static String settingsTitle() {
        return Util.getPageName(MainActivity.Page.SETTINGS);
    }

    @Test
    public void firstRunChoosesEnglishThenLogsIn() {
        // Before any choice the title is the Thai text, so the English title later proves that the
        // click switched the resources.
        assertEquals("ตั้งค่า", settingsTitle());
        Intent lang = splashNext();
        assertEquals(LanguageSelectActivity.class.getName(), lang.getComponent().getClassName());

        Intent next = choose(lang, R.id.imageView_lang_en);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("en", Util.getLanguage());
        assertEquals("Settings", settingsTitle());
        // With the first-time flag cleared, the next splash skips the language screen.
        assertFalse(Util.isFirstTime());
    }

    @Test
    public void laterRunsFollowStoredLanguageAndLogIn() {
        Util.setFirstTime(false);
        // commit writes synchronously, so the application's onCreate on the next line already
        // reads the English setting.
        Util.getSharedPreferences().edit().putString(Constant.PREF_LANGUAGE, "en").commit();
        ((KinkabtanApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("Settings", settingsTitle());
        assertEquals(LoginActivity.class.getName(), splashNext().getComponent().getClassName());

        // A saved token counts as logged in, so the same splash now routes to MainActivity instead
        // of LoginActivity.
        Account.getInstance().setToken("t");
        Account.getInstance().save();
        assertEquals(MainActivity.class.getName(), splashNext().getComponent().getClassName());
        // With an empty start intent and a logged-in account, choosing Thai leads to MainActivity
        // and switches the titles back to Thai.
        assertEquals(MainActivity.class.getName(),
                choose(new Intent(), R.id.imageView_lang_th).getComponent().getClassName());
        assertEquals("ตั้งค่า", settingsTitle());
    }
}
