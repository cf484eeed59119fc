/*
 * Robolectric tests for Facebook log-in and sign-up against the backend. Each test gets a new
 * Facebook user whose id and e-mail contain System.nanoTime(), so that user has not signed up yet.
 * setUp writes the Facebook profile as a properties file and names it in the facebook.user.file
 * system property, which tearDown clears. signUp drives LoginActivity's Facebook button into
 * SignUpActivity and submits the form. The tests then follow intents by hand with next and read
 * each outcome from the latest alert dialog.
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.lannolia.kinkabtan.activity.LoginActivity;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.activity.SignUpActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Facebook log-in and sign-up; the Facebook stand-in signs in a user new to the backend each run. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    /**
     * One nanoTime value feeds the Facebook id, the e-mail and the mobile numbers, so the values
     * within a test agree and differ from run to run.
     */
    private final long n = System.nanoTime();
    private final String fbId = "1" + n;
    private final String email = "fb" + n + "@rewards.example";

    @Before
    public void setUp() throws IOException {
        Account.getInstance().clear();
        // Clearing the active session and the recorded alert dialogs keeps a previous test's
        // session or message from being seen here.
        Session.setActiveSession(null);
        ShadowAlertDialog.reset();
        facebookUser(email);
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.user.file");
    }

    /**
     * Writes a fresh profile with this test's id and the given e-mail. Calling it again, as
     * takenMobileOrEmailIsRefused does, keeps the id but changes the e-mail for the next log-in.
     * The file is deleted when the JVM exits.
     */
    private void facebookUser(String mail) throws IOException {
        File file = File.createTempFile("fbuser", ".properties");
        file.deleteOnExit();
        try (Writer w = new FileWriter(file)) {
            w.write("id=" + fbId + "\nname=Chai Fb\nfirst_name=Chai\nlast_name=Fb\ngender=male\nemail=" + mail + "\n");
        }
        System.setProperty("facebook.user.file", file.getPath());
    }

    /**
     * Finds a button by its visible text, compared with the string resource, and clicks the first
     * match; the test fails when none matches.
     */
    private static void click(Activity a, int text) {
        for (Button b : Util.findViews(a.findViewById(android.R.id.content), Button.class)) {
            if (b.getText().toString().equals(a.getString(text))) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button");
    }

    private static Intent next(Activity a) {
        // The next activity may be started in a callback after the click, so this waits until one
        // is queued and then takes it off the queue.
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown since the last reset.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** Opens sign-up from the Facebook button and sends it with the given mobile. */
    private SignUpActivity signUp(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The label resource lay_login_facebook is looked up by name at run time rather than
        // through R.
        click(login, login.getResources().getIdentifier("lay_login_facebook", "string", login.getPackageName()));
        Intent intent = next(login);
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        ((EditText) signUp.findViewById(R.id.editText_mobile)).setText(mobile);
        // Sets the birth date through the date-set callback, where month 0 is January, so no
        // picker dialog is needed.
        signUp.onDateSet(null, 1990, 0, 15);
        click(signUp, R.string.register);
        return signUp;
    }

    @Test
    public void unknownUserSignsUpThenLogsInAndMenuShowsName() {
        // The mobile is 08 followed by the last eight digits of n, zero-padded, e.g. n
        // 1234567890123 gives 0867890123.
        SignUpActivity signUp = signUp(String.format("08%08d", n % 100000000L));
        // Sign-up must be prefilled from the Facebook profile in Facebook mode: the e-mail is
        // locked and both password fields are hidden.
        assertEquals("Chai", ((EditText) signUp.findViewById(R.id.editText_firstname)).getText().toString());
        assertEquals("Fb", ((EditText) signUp.findViewById(R.id.editText_lastname)).getText().toString());
        assertEquals(R.id.radioButton_male, ((RadioGroup) signUp.findViewById(R.id.radioGroup_gender)).getCheckedRadioButtonId());
        EditText mail = (EditText) signUp.findViewById(R.id.editText_email);
        assertEquals(email, mail.getText().toString());
        assertFalse(mail.isEnabled());
        assertEquals(View.GONE, signUp.findViewById(R.id.editText_password).getVisibility());
        assertEquals(View.GONE, signUp.findViewById(R.id.editText_confirm_password).getVisibility());

        // After signup_success is confirmed, sign-up must hand back to LoginActivity, which logs
        // in on its own and opens MainActivity.
        Wait.until(() -> signUp.getString(R.string.signup_success).equals(message()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent back = next(signUp);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        Intent main = next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Account account = Account.getInstance();
        assertTrue(account.isLoggedIn());
        assertEquals(fbId, account.getFacebookId());
        // The token must also be stored in shared preferences under PREF_TOKEN, not only held on
        // the Account.
        assertEquals(account.getToken(), Util.getSharedPreferences().getString(Constant.PREF_TOKEN, null));
        assertNotNull(account.getToken());

        ListView menu = (ListView) Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.listView);
        Wait.until(() -> menu.getAdapter() != null);
        // Row 0 of the side menu must show the Facebook profile's full name.
        TextView name = menu.getAdapter().getView(0, null, menu).findViewById(R.id.textView_name);
        assertEquals("Chai Fb", name.getText().toString());
    }

    @Test
    public void signUpAnswerHandsOnTheNewSession() {
        // Slot 0 holds the member id and slot 1 the token. Slot 2 holds the callback's code and
        // doubles as the done flag. Slot 3 holds the e-mail from getUserInfo, or "refused".
        String[] got = new String[4];
        Api.facebookSignup(fbId, email, "Chai", "Fb", new Date(0), String.format("06%08d", n % 100000000L), "m",
                (ok, t, fb, id, token, code) -> { got[0] = id; got[1] = token; got[2] = code; });
        Wait.until(() -> got[2] != null);
        assertNotNull(got[0]);
        // The token from sign-up must work at once: getUserInfo with it must return the same
        // e-mail.
        Api.getUserInfo(got[1], (ok, info) -> got[3] = ok ? info.getEmail() : "refused");
        Wait.until(() -> got[3] != null);
        assertEquals(email, got[3]);
    }

    @Test
    public void takenMobileOrEmailIsRefused() throws IOException {
        // A plain account is registered first, with the mobile 09 plus n's last eight digits. A
        // Facebook sign-up with that mobile must be refused with mobile_existed. A second Facebook
        // user with the plain account's e-mail must get username_existed.
        String mobile = String.format("09%08d", n % 100000000L), other = "plain" + n + "@rewards.example";
        boolean[] done = {false};
        Api.signup(other, "pw1234", "Plain", "User", new Date(0), mobile, "f", (ok, t, f, id, tk, c) -> done[0] = ok);
        Wait.until(() -> done[0]);
        SignUpActivity signUp = signUp(mobile);
        Wait.until(() -> signUp.getString(R.string.mobile_existed).equals(message()));
        facebookUser(other);
        SignUpActivity taken = signUp(String.format("08%08d", n % 100000000L));
        Wait.until(() -> taken.getString(R.string.username_existed).equals(message()));
        // Neither refused sign-up may close its screen or leave anyone logged in.
        assertFalse(signUp.isFinishing() || taken.isFinishing());
        assertFalse(Account.getInstance().isLoggedIn());
    }
}
