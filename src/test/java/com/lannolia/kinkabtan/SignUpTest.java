/*
 * Tests SignUpActivity as reached from the register button on LoginActivity. setUp builds the
 * login screen, clicks register and builds the sign-up screen from the intent it started. fill()
 * enters every field and picks the birth date through the date picker dialog. submit() clicks
 * register and returns the message of the alert that follows. One test follows a successful
 * sign-up through automatic login into MainActivity; the other walks the refusals in the order the
 * form reports them.
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.EditText;

import com.lannolia.kinkabtan.activity.BaseActivity;
import com.lannolia.kinkabtan.activity.LoginActivity;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.activity.SignUpActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Util;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Rebuilt in setUp for each test and shared by the helpers below.
     */
    private SignUpActivity activity;

    @Before
    public void setUp() {
        Account.getInstance().clear();
        ShadowAlertDialog.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        button(login, R.string.register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        activity = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    private static Button button(BaseActivity a, int text) {
        // Buttons are matched by their visible text in the current language; the first match is
        // returned.
        for (Button b : Util.findViews(a.getContentView(), Button.class)) {
            if (b.getText().toString().equals(a.getString(text))) {
                return b;
            }
        }
        throw new AssertionError("no button");
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the whole form, birth date picked in the date picker. */
    private void fill(String email, String mobile) {
        type(R.id.editText_firstname, "Sign");
        type(R.id.editText_lastname, "Up");
        type(R.id.editText_mobile, mobile);
        activity.findViewById(R.id.radioButton_female).performClick();
        type(R.id.editText_email, email);
        type(R.id.editText_password, "pw1234");
        type(R.id.editText_confirm_password, "pw1234");
        activity.findViewById(R.id.textView_dob).performClick();
        // Idling lets the dialog fragment be added before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The fragment is tagged with the holoeverywhere picker's class name, while its dialog is
        // a platform DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog.class.getName())).getDialog();
        // Months are zero-based, so this picks 17 May 1990.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle delivers the chosen date to the form before the method returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String uniqueMobile() {
        // e.g. nanoTime 123456789 becomes 1123456789, giving "081123456789".
        return "08" + (System.nanoTime() % 1000000000L + 1000000000L);
    }

    private String submit() {
        // Reset first so the wait below sees only the dialog from this click.
        ShadowAlertDialog.reset();
        button(activity, R.string.register).performClick();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void signUpShowsSuccessAndLogsIn() {
        String email = "signup" + System.nanoTime() + "@rewards.example";
        fill(email, uniqueMobile());
        button(activity, R.string.register).performClick();
        // A successful sign-up shows a toast and finishes, starting LoginActivity.
        Wait.until(activity::isFinishing);
        assertEquals(activity.getString(R.string.signup_success), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The LoginActivity built from that intent logs in on its own and finishes into
        // MainActivity; the Account name then equals the email.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Wait.until(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, Account.getInstance().getName());
    }

    @Test
    public void refusedFormShowsFirstFailureOnly() {
        String mobile = uniqueMobile();
        boolean[] done = {false};
        // An account is created first with this mobile so the form's final submit meets
        // mobile_existed.
        Api.signup("mobile" + System.nanoTime() + "@rewards.example", "pw", "Taken", "Mobile", new Date(0), mobile, "m",
                (ok, type, fb, id, token, code) -> done[0] = ok);
        Wait.until(() -> done[0]);

        // This email belongs to the seeded member, so it triggers username_existed once every
        // local check passes.
        fill("member@rewards.example", uniqueMobile());
        type(R.id.editText_firstname, "");
        // "081234567" is refused locally as mobile_not_valid once the first name is filled.
        type(R.id.editText_mobile, "081234567");
        // Each submit shows only the first failure; fixing it reveals the next.
        assertEquals(activity.getString(R.string.firstname_empty), submit());
        type(R.id.editText_firstname, "Sign");
        assertEquals(activity.getString(R.string.mobile_not_valid), submit());
        type(R.id.editText_mobile, mobile);
        type(R.id.editText_confirm_password, "other");
        assertEquals(activity.getString(R.string.password_mismatch), submit());
        type(R.id.editText_confirm_password, "pw1234");
        assertEquals(activity.getString(R.string.username_existed), submit());
        type(R.id.editText_email, "other" + System.nanoTime() + "@rewards.example");
        assertEquals(activity.getString(R.string.mobile_existed), submit());
        // After five refusals the activity is still open.
        assertFalse(activity.isFinishing());
    }
}
