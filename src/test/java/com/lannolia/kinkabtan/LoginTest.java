/*
 * Drives LoginActivity against the shared server through the Api class: a successful log-in that
 * also logs out from the side menu, refused log-ins, and the forgot-password dialog. Fields are
 * filled by id, and buttons are found by their label text. Alert messages are read from the latest
 * dialog recorded by ShadowAlertDialog, which setUp resets so that an earlier test's message is
 * never taken for a new one. Server answers arrive asynchronously, so each step that depends on
 * them polls with Wait.until.
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lannolia.kinkabtan.activity.LoginActivity;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Kept so that a test can pause and stop the activity while a request is still running.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void setUp() {
        Account.getInstance().clear();
        ShadowAlertDialog.reset();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    /** A new account on the shared server, so that no other test's change reaches it. */
    private String newAccount() {
        // nanoTime keeps each signup's email and phone unique; the phone is "09" plus nanoTime
        // modulo 10^9, e.g. 12345678901234 gives "09678901234".
        String email = "login" + System.nanoTime() + "@rewards.example";
        // The callback runs later on another path, so a one-element array serves as a flag the
        // lambda can write.
        boolean[] done = {false};
        Api.signup(email, "pw1234", "Log", "In", new Date(0), "09" + (System.nanoTime() % 1000000000L), "m",
                (ok, type, fb, id, token, code) -> done[0] = ok);
        Wait.until(() -> done[0]);
        return email;
    }

    /**
     * Compares every Button under the content view with the string resource and returns the first
     * match; throwing when none matches makes a renamed label fail the test at once.
     */
    private Button button(int text) {
        for (Button b : Util.findViews(activity.getContentView(), Button.class)) {
            if (b.getText().toString().equals(activity.getString(text))) {
                return b;
            }
        }
        throw new AssertionError("no button");
    }

    private void logIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.editText_email)).setText(email);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(password);
        button(R.string.log_in).performClick();
    }

    private DialogFragment forgotPasswordDialog() {
        button(R.string.forgot_password).performClick();
        // The dialog is added by a fragment transaction that may not have run yet, so this waits
        // until the manager holds a fragment and takes the first as the dialog.
        Wait.until(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        return (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null means no alert has been shown since the reset in setUp.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void logInSavesAccountOpensMainAndMenuLogsOut() {
        String email = newAccount();
        logIn(email, "pw1234");
        Wait.until(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Account account = Account.getInstance();
        assertTrue(account.isLoggedIn());
        assertEquals(email, account.getName());
        assertNotNull(account.getId());
        // The token must be persisted in shared preferences, not only held in the in-memory
        // account.
        assertEquals(account.getToken(), Util.getSharedPreferences().getString(Constant.PREF_TOKEN, null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.listView);
        Wait.until(() -> menu.getAdapter() != null);
        // The log-out row is taken as the second-to-last menu entry, so adding rows after it moves
        // this index.
        int logOut = menu.getAdapter().getCount() - 2;
        menu.performItemClick(null, logOut, logOut);
        assertFalse(account.isLoggedIn());
        assertFalse(Util.getSharedPreferences().contains(Constant.PREF_TOKEN));
        // Once logged out, the first menu row shows the log-in label in place of the profile.
        assertEquals(activity.getString(R.string.log_in), ((android.widget.TextView) menu.getAdapter().getView(0, null, menu)).getText().toString());
    }

    @Test
    public void refusedLogInStaysOnForm() {
        // Empty fields are refused with their own messages before any request is sent.
        logIn("", "pw");
        assertEquals(activity.getString(R.string.username_empty), message());
        logIn("member@rewards.example", "");
        assertEquals(activity.getString(R.string.password_empty), message());
        // No loading dialog shows that the empty-field checks stopped before reaching the server.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_loading_dialog"));
        logIn("member@rewards.example", "wrong-password");
        // A wrong password does reach the server, so its refusal arrives asynchronously and is
        // polled for.
        Wait.until(() -> activity.getString(R.string.login_fail).equals(message()));
        assertFalse(activity.isFinishing());
        assertFalse(Account.getInstance().isLoggedIn());
    }

    @Test
    public void forgotPasswordClosesOnlyForKnownEmail() {
        DialogFragment dialog = forgotPasswordDialog();
        EditText field = dialog.getView().findViewById(R.id.editText_email);
        field.setText("nobody" + System.nanoTime() + "@rewards.example");
        dialog.getView().findViewById(R.id.imageView_submit).performClick();
        Wait.until(() -> activity.getString(R.string.forgot_password_fail).equals(message()));
        // An unknown email leaves the dialog open so that the user can try again.
        assertTrue(dialog.isAdded());
        field.setText("member@rewards.example");
        dialog.getView().findViewById(R.id.imageView_submit).performClick();
        Wait.until(() -> activity.getString(R.string.forgot_password_complete).equals(message()));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void forgotPasswordAnswerAfterLeavingTheAppIsShown() {
        DialogFragment dialog = forgotPasswordDialog();
        ((EditText) dialog.getView().findViewById(R.id.editText_email)).setText("member@rewards.example");
        dialog.getView().findViewById(R.id.imageView_submit).performClick();
        // Stopping right after submit makes the server answer while the activity is stopped; the
        // message must still appear and the dialog must still close.
        controller.pause().stop(); // the answer comes while the app is in the background
        Wait.until(() -> activity.getString(R.string.forgot_password_complete).equals(message()));
        assertFalse(dialog.isAdded());
    }
}
