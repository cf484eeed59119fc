/*
 * Checks the member card page in MainActivity and MemberCardRegisterActivity against the server: a
 * shown card, a held card, the logged-out state, and adding a card as an existing or a new member.
 * cardPage saves a token in the Account when given one, opens MainActivity on the member card page
 * and waits until that page's loading layout is gone, then returns the page's view. Helpers call
 * the Api directly to log in, sign up, add a card or delete one, each waiting on its callback.
 * Tests that change server data restore it in finally blocks, so later runs start from the same
 * cards.
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannolia.kinkabtan.activity.LoginActivity;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.activity.MemberCardRegisterActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.AddCardService;
import com.lannolia.kinkabtan.fragment.MemberCardFragment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    @Before
    public void loggedOut() {
        // Nulling the singleton's static field drops any account object left by another test.
        ReflectionHelpers.setStaticField(Account.class, "instance", null);
    }

    private static String login(String user, String password) {
        String[] token = new String[1];
        Api.login(user, password, (ok, fb, id, t) -> token[0] = t);
        Wait.until(() -> token[0] != null);
        return token[0];
    }

    /** A member made for this run, so that adding a card works on a server of any age. */
    private static String newMember() {
        // nanoTime makes the email unique; the phone is "07" plus its last eight digits
        // zero-padded, e.g. 1234567890123 gives "0767890123".
        long n = System.nanoTime();
        String[] token = new String[1];
        Api.signup("card" + n + "@test.example", "pw123456", "Nok", "Test", new Date(0),
                String.format("07%08d", n % 100000000), "f", (ok, e, fb, id, t, c) -> token[0] = t);
        Wait.until(() -> token[0] != null);
        return token[0];
    }

    private static void addCard(String token, String code, String pin) {
        boolean[] done = {false};
        // The callback sets done whatever the outcome, so this waits only until the request has
        // finished, not for success.
        Api.addCard(token, Constant.MERCHANT_ID, AddCardService.Method.EXISTING_MEMBER, code, pin, (ok, added, d) -> done[0] = true);
        Wait.until(() -> done[0]);
    }

    private static void deleteCard(String token) {
        boolean[] done = {false};
        // As with addCard, this waits for an answer of either kind.
        Api.deleteCard(token, Constant.MERCHANT_ID, ok -> done[0] = true);
        Wait.until(() -> done[0]);
    }

    private View cardPage(String token, Intent intent) {
        if (token != null) {
            Account.getInstance().setToken(token);
            Account.getInstance().save();
        }
        // putExtra changes and returns the given intent, so the caller's intent carries the page
        // extra too.
        controller = Robolectric.buildActivity(MainActivity.class, intent.putExtra(Constant.PAGE, MainActivity.Page.MEMBER_CARD)).setup();
        main = controller.get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberCardFragment) {
                View page = f.getView();
                // The page shows its loading layout until the card request answers, so GONE means
                // the card or no-card state is in place.
                Wait.until(() -> page.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
                return page;
            }
        }
        throw new AssertionError("no card page");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialog() {
        View m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Falls back to "" when the latest dialog has no message TextView, so a comparison with a
        // resource string fails instead of throwing.
        return m instanceof TextView ? ((TextView) m).getText().toString() : "";
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void cardShown() {
        View page = cardPage(login("member@rewards.example", "member1234"), new Intent());
        assertEquals("Somchai Jaidee", text(page, R.id.textView_name));
        assertEquals("8801000001", text(page, R.id.textView_code));
        assertEquals("85", text(page, R.id.textView_point));
        assertTrue(text(page, R.id.textView_expire_date).endsWith(" 31 Dec 2030"));
        assertEquals(Util.getResources().getString(R.string.member_card_updated) + " 15 Jan 2025 14:30:00", text(page, R.id.textView_last_update_date));
        assertEquals(View.GONE, page.findViewById(R.id.textView_hold).getVisibility());
        ImageView barcode = page.findViewById(R.id.imageView_barcode);
        Wait.until(() -> barcode.getDrawable() instanceof BitmapDrawable);
        // The barcode bitmap is drawn asynchronously and must be 90 dp high in pixels.
        assertEquals(Util.dpToPixel(90), ((BitmapDrawable) barcode.getDrawable()).getBitmap().getHeight());

        page.findViewById(R.id.imageView_point_history).performClick();
        // The point history button moves the pager to the history page.
        assertEquals(main.getPagePosition(MainActivity.Page.HISTORY), ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void cardAnswerAfterLeavingThePageIsKept() {
        View page = cardPage(login("member@rewards.example", "member1234"), new Intent());
        Fragment card = main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getView() == page).findFirst().get();
        TextView updated = page.findViewById(R.id.textView_last_update_date);
        // Destroying the activity and clearing the text first means the wait can only pass on the
        // answer of the refresh started after the page has left.
        controller.pause().stop().destroy();
        updated.setText("");
        ((MemberCardFragment) card).doRefresh(); // its answer comes to a page that has left
        Wait.until(() -> updated.getText().toString().endsWith(" 15 Jan 2025 14:30:00"));
    }

    @Test
    public void loggedOutOpensLogin() {
        View page = cardPage(null, new Intent());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_not_logged_in).getVisibility());
        page.findViewById(R.id.imageView_login).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void heldCardDeleted() {
        String token = login("held@rewards.example", "held1234");
        // Adding the held card first puts it back on this account if an earlier run deleted it and
        // stopped before restoring it.
        addCard(token, "8801000002", "0822222222"); // back from an earlier run that stopped midway
        try {
            View page = cardPage(token, new Intent());
            assertEquals(View.VISIBLE, page.findViewById(R.id.textView_hold).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.textView_point).getVisibility());
            page.findViewById(R.id.textView_delete_card).performClick();
            Wait.until(() -> page.findViewById(R.id.layout_no_card).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, page.findViewById(R.id.layout_card).getVisibility());
        } finally {
            // Re-adding in finally restores the held card this test deleted.
            addCard(token, "8801000002", "0822222222"); // the seeded held card stays held
        }
    }

    @Test
    public void existingMemberAddsCard() {
        String token = newMember();
        try {
            View page = cardPage(token, new Intent());
            assertEquals(View.VISIBLE, page.findViewById(R.id.layout_no_card).getVisibility());
            page.findViewById(R.id.imageView_existed_member).performClick();
            MemberCardRegisterActivity reg = Robolectric.buildActivity(MemberCardRegisterActivity.class, next()).setup().get();
            // The prompt is checked by its Thai opening words.
            assertTrue(text(reg.getWindow().getDecorView(), R.id.textView_display).startsWith("กรอกหมายเลขบัตรสมาชิก"));
            EditText code = (EditText) reg.findViewById(R.id.editText_code), mobile = (EditText) reg.findViewById(R.id.editText_mobile);
            // The first Button in the window is taken as the submit button.
            Button submit = Util.findViews(reg.getWindow().getDecorView(), Button.class).get(0);

            submit.performClick();
            // An empty code is refused locally, with its own message.
            assertEquals(reg.getString(R.string.code_empty), dialog());
            code.setText("8801000003");
            mobile.setText("12345");
            submit.performClick();
            // "12345" is refused as a mobile number before any request.
            assertEquals(reg.getString(R.string.mobile_not_valid), dialog());
            mobile.setText("0800000000"); // a pin the backend refuses
            submit.performClick();
            Wait.until(() -> reg.getString(R.string.cant_add_card).equals(dialog()));
            // A refused pin leaves the user on the register screen, with no activity started.
            assertNull(shadowOf(reg).getNextStartedActivity());

            mobile.setText("0855555555");
            submit.performClick();
            Intent[] opened = new Intent[1];
            Wait.until(() -> (opened[0] = shadowOf(reg).getNextStartedActivity()) != null);
            assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
            assertEquals(MainActivity.Page.MEMBER_CARD, opened[0].getSerializableExtra(Constant.PAGE));
            // A null token reuses the account already saved, and the page opens from the intent
            // the register screen started.
            assertEquals("Preecha Thongdee", text(cardPage(null, opened[0]), R.id.textView_name));
        } finally {
            // Deleting the card the fresh member claimed frees that card code for the next run.
            deleteCard(token); // the known card goes back to the pool
        }
    }

    @Test
    public void newMemberAddsCardAtOnce() {
        // English is stored before the pages are built, so the register prompt below is in
        // English.
        Util.getSharedPreferences().edit().putString(Constant.PREF_LANGUAGE, "en").commit();
        View page = cardPage(newMember(), new Intent());
        page.findViewById(R.id.imageView_new_member).performClick();
        MemberCardRegisterActivity reg = Robolectric.buildActivity(MemberCardRegisterActivity.class, next()).setup().get();
        assertEquals("Get a new member card now and collect points with every purchase.", text(reg.getWindow().getDecorView(), R.id.textView_display));
        assertEquals(View.GONE, reg.findViewById(R.id.editText_code).getVisibility());

        // For a new member no code field is shown, and submitting alone requests a card.
        Util.findViews(reg.getWindow().getDecorView(), Button.class).get(0).performClick();
        Intent[] opened = new Intent[1];
        Wait.until(() -> (opened[0] = shadowOf(reg).getNextStartedActivity()) != null);
        assertEquals("Nok Test", text(cardPage(null, opened[0]), R.id.textView_name));
    }
}
