/*
 * Tests the Settings page of MainActivity and the EditProfileActivity opened from it. settings()
 * starts MainActivity with the SETTINGS page extra and waits until the edit-profile icon exists.
 * The language test taps the current language and then the other one, and follows the restart
 * intent back into settings(). The profile test creates a member and adds a card through the API
 * before logging in. It then checks that the form loads with fields locked, that each bad submit
 * shows its dialog, and that the server keeps the saved change.
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannolia.kinkabtan.activity.EditProfileActivity;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.AddCardService;
import com.lannolia.kinkabtan.api.web.GetUserInfoService;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Settings page's language switch and the profile edit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsProfileTest {

    @Before
    public void setUp() {
        Account.getInstance().clear();
        // Alert dialogs are recorded globally, so they are reset to keep dialogs from an earlier
        // test out of dialog().
        ShadowAlertDialog.reset();
    }

    private static MainActivity settings(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                intent.putExtra(Constant.PAGE, MainActivity.Page.SETTINGS)).setup().get();
        Wait.until(() -> a.findViewById(R.id.imageView_edit_profile) != null);
        return a;
    }

    private static String title(MainActivity a) {
        return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.textView_title)).getText().toString();
    }

    @Test
    public void otherLanguageReopensSettingsInIt() {
        MainActivity a = settings(new Intent());
        // Thai is the default language, so the title starts out in Thai.
        assertEquals("ตั้งค่า", title(a));
        // The edit icon is hidden while nobody is logged in.
        assertEquals(View.GONE, a.findViewById(R.id.imageView_edit_profile).getVisibility());
        // Tapping the language already in use starts nothing and leaves the activity open.
        a.findViewById(R.id.imageView_lang_th).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // Switching language finishes the activity and starts a new one. Rebuilding from that
        // intent shows the English title.
        a.findViewById(R.id.imageView_lang_en).performClick();
        assertTrue(a.isFinishing());
        assertEquals("en", Util.getLanguage());
        assertEquals("Settings", title(settings(shadowOf(a).getNextStartedActivity())));
    }

    private static String text(EditProfileActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void submit(EditProfileActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
        // The submit button is taken as the last child of the view group holding the first-name
        // field, so this depends on the layout's child order.
        ViewGroup form = (ViewGroup) a.findViewById(R.id.editText_firstname).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Resetting after reading means the next call returns null unless a new dialog appears.
        ShadowAlertDialog.reset();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void profileLoadsLocksCardFieldsChecksAndSaves() {
        long n = System.nanoTime();
        // The mobile is "09" plus eight digits from nanoTime, e.g. n = 5123456789 gives
        // "0923456789".
        String email = "profile" + n + "@rewards.example", mobile = String.format("09%08d", n % 100000000);
        String[] token = new String[1];
        // GregorianCalendar months are zero-based, so 4 is May and the date is 6 May 1990.
        Date dob = new GregorianCalendar(1990, 4, 6).getTime();
        Api.signup(email, "pw1234", "Ann", "Lee", dob, mobile, "f", (ok, e, fb, id, t, c) -> token[0] = t);
        Wait.until(() -> token[0] != null);
        boolean[] added = new boolean[1];
        // The card is added as a new member before login; the test waits until the server confirms
        // it.
        Api.addCard(token[0], Constant.MERCHANT_ID, AddCardService.Method.NEW_MEMBER, null, null, (ok, yes, d) -> added[0] = yes);
        Wait.until(() -> added[0]);
        Account.getInstance().setToken(token[0]);
        Account.getInstance().save();

        MainActivity m = settings(new Intent());
        m.findViewById(R.id.imageView_edit_profile).performClick();
        Intent edit = shadowOf(m).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        EditProfileActivity a = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        // The mobile field becoming disabled is the sign that profile data has loaded.
        Wait.until(() -> !a.findViewById(R.id.editText_mobile).isEnabled());
        assertEquals("Ann", text(a, R.id.editText_firstname));
        assertEquals(mobile, text(a, R.id.editText_mobile));
        assertEquals(email, text(a, R.id.editText_email));
        assertFalse(a.findViewById(R.id.textView_dob).isEnabled() || a.findViewById(R.id.editText_email).isEnabled());
        assertEquals(R.id.radioButton_female, ((RadioGroup) a.findViewById(R.id.radioGroup_gender)).getCheckedRadioButtonId());

        // Validation runs in order: an empty first name is reported first, then a missing
        // password.
        submit(a, R.id.editText_firstname, "");
        assertEquals(a.getString(R.string.firstname_empty), dialog());
        submit(a, R.id.editText_firstname, "Bea");
        assertEquals(a.getString(R.string.password_empty), dialog());
        // A wrong password passes the local checks and is refused by the server, so its dialog
        // arrives asynchronously.
        submit(a, R.id.editText_password, "wrong");
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.cant_edit_profile), dialog());

        // With the right password the edit activity finishes and returns to MainActivity. A fresh
        // user-info request then confirms what the server stored.
        submit(a, R.id.editText_password, "pw1234");
        Wait.until(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        GetUserInfoService.UserInfoResponse[] saved = new GetUserInfoService.UserInfoResponse[1];
        Api.getUserInfo(token[0], (ok, r) -> saved[0] = r);
        Wait.until(() -> saved[0] != null);
        assertEquals("Bea", saved[0].getFirstName());
        // Birth date and gender keep their sign-up values because only the first name was changed.
        assertEquals(dob, saved[0].getBirthDate());
        assertEquals("f", saved[0].getGender());
    }
}
