/*
 * Tests the voucher page and the UseVoucherActivity it opens. openPage() builds MainActivity,
 * waits for its VoucherFragment and taps the bottom voucher icon. The built activity stays in the
 * main field so tests can read the activities it starts. Logged in, the seeded member has three
 * vouchers, new, used and expired, shown with matching badges and colours. Only the new one can be
 * opened; logged out, the page shows a prompt that leads to LoginActivity.
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolia.kinkabtan.activity.LoginActivity;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.activity.UseVoucherActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.fragment.VoucherFragment;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.model.Voucher;
import com.lannolia.kinkabtan.utility.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
    private MainActivity main;

    @Before
    public void logOut() {
        Account.getInstance().clear();
    }

    private static void logIn() {
        String[] token = new String[1];
        // A refused login stores "" rather than null, so the wait still ends and an empty token is
        // saved.
        Api.login("member@rewards.example", "member1234", (ok, fb, id, t) -> token[0] = ok ? t : "");
        Wait.until(() -> token[0] != null);
        Account.getInstance().setToken(token[0]);
        Account.getInstance().save();
    }

    private VoucherFragment page() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VoucherFragment) return (VoucherFragment) f;
        }
        // Returning null lets Wait keep polling until the fragment is attached.
        return null;
    }

    /** Opens MainActivity, then its Voucher page by the bottom menu; gives that page's view. */
    private View openPage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> page() != null);
        main.findViewById(R.id.imageView_btm_voucher).performClick();
        return page().getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int badge(View row) {
        // The badge is identified by the drawable resource it was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.imageView_badge)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsVouchersAndOnlyNewOneOpens() {
        logIn();
        ListView list = openPage().findViewById(R.id.listView);
        Wait.until(() -> list.getAdapter().getCount() == 3);
        // The new and expired rows use the not-used colour; only the used row takes the used
        // colour.
        int color = main.getResources().getColor(R.color.voucher_not_used);
        int used = main.getResources().getColor(R.color.voucher_used);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Baan Coffee", text(row, R.id.textView_brand_name));
        assertEquals("One free iced latte", text(row, R.id.textView_description));
        assertEquals("31 Dec 2099", text(row, R.id.textView_exp));
        assertEquals(R.drawable.ico_vouchers_label_new, badge(row));
        assertEquals(color, ((TextView) row.findViewById(R.id.textView_brand_name)).getCurrentTextColor());

        // Reusing the previous row as convertView checks that the adapter resets badge and colours
        // when a row is recycled.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(R.drawable.ico_vouchers_label_used, badge(row));
        assertEquals(used, ((TextView) row.findViewById(R.id.textView_brand_name)).getCurrentTextColor());
        assertEquals(used, ((TextView) row.findViewById(R.id.textView_exp)).getCurrentTextColor());
        row = list.getAdapter().getView(2, row, list);
        assertEquals(R.drawable.ico_vouchers_label_expired, badge(row));
        assertEquals(color, ((TextView) row.findViewById(R.id.textView_brand_name)).getCurrentTextColor());

        // Only the new voucher's row is enabled. Clicking it starts UseVoucherActivity with that
        // Voucher as a serializable extra.
        assertTrue(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(1));
        assertFalse(list.getAdapter().isEnabled(2));
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UseVoucherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("VC0000000011", ((Voucher) next.getSerializableExtra(Constant.VOUCHER_INSTANCE)).getCode());
    }

    @Test
    public void loggedOutShowsLogInPrompt() {
        View page = openPage();
        View prompt = page.findViewById(R.id.layout_not_logged_in);
        Wait.until(() -> prompt.getVisibility() == View.VISIBLE);
        // The login button starts LoginActivity and finishes MainActivity.
        page.findViewById(R.id.imageView_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void usingVoucherShowsBarcodeAndTerms() {
        logIn();
        ListView list = openPage().findViewById(R.id.listView);
        Wait.until(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        UseVoucherActivity use = Robolectric.buildActivity(UseVoucherActivity.class, intent).setup().get();

        assertEquals("Baan Coffee", ((TextView) use.findViewById(R.id.textView_brand_name)).getText().toString());
        assertEquals("One free iced latte", ((TextView) use.findViewById(R.id.textView_description)).getText().toString());
        assertEquals("31 Dec 2099", ((TextView) use.findViewById(R.id.textView_exp)).getText().toString());
        assertEquals("VC0000000011", ((TextView) use.findViewById(R.id.textView_barcode)).getText().toString());
        // The alert image's animation is already running once setup completes.
        assertTrue(((AnimationDrawable) use.findViewById(R.id.imageView_alert).getBackground()).isRunning());
        ImageView barcode = (ImageView) use.findViewById(R.id.imageView_barcode);
        // The barcode image is drawn asynchronously and counts as ready when it becomes a
        // BitmapDrawable.
        Wait.until(() -> barcode.getDrawable() instanceof BitmapDrawable);

        // showInfo shows a dialog whose message is the voucher's terms.
        use.showInfo(null);
        assertEquals("One voucher per visit. Cannot be exchanged for cash.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
