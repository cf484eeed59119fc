package com.lannolia.kinkabtan;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Looper;

import com.lannolia.kinkabtan.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splashGoesToLanguage() throws Exception {
        ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Thread.sleep(1500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(c.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LanguageSelectActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 20; i++) { Thread.sleep(200); Shadows.shadowOf(Looper.getMainLooper()).idle(); }
        ActivityController<LoginActivity> l = Robolectric.buildActivity(LoginActivity.class).setup();
    }
}
