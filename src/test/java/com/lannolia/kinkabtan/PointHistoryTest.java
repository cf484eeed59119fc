/*
 * Robolectric tests of the point history page inside MainActivity, run once logged in and once
 * logged out. The logged-in test signs in through Api.login and saves the token in the Account
 * singleton. Only then does it open the page through history(), which builds the activity, waits
 * for its fragments, selects the history page and returns the PointHistoryFragment's view.
 * loggedOut() nulls the singleton before each test so that no token carries over between tests.
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.fragment.PointHistoryFragment;
import com.lannolia.kinkabtan.model.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PointHistoryTest {
    @Before
    public void loggedOut() {
        // Robolectric does not reset static fields between tests, so the cached Account is dropped
        // by reflection here.
        ReflectionHelpers.setStaticField(Account.class, "instance", null);
    }

    private View history() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragments are attached after setup, so the page is selected only once at least one
        // fragment exists.
        Wait.until(() -> !a.getSupportFragmentManager().getFragments().isEmpty());
        a.selectPage(a.getPagePosition(MainActivity.Page.HISTORY)); // as the menu does
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The first PointHistoryFragment found wins; if none is attached the test fails with
            // the error below.
            if (f instanceof PointHistoryFragment) return f.getView();
        }
        throw new AssertionError("no history page");
    }

    @Test
    public void listsMemberTransactions() {
        final String[] token = new String[1];
        // The one-element array lets the lambda hand back the token; it stays null until the reply
        // arrives, which is what the next Wait polls for.
        Api.login("member@rewards.example", "member1234", (ok, fb, id, t) -> token[0] = t);
        Wait.until(() -> token[0] != null);
        // The token must be saved before history() builds the activity, otherwise the page loads
        // in its logged-out state.
        Account.getInstance().setToken(token[0]);
        Account.getInstance().save();

        View page = history();
        ListView list = page.findViewById(R.id.listView);
        Wait.until(() -> list.getAdapter().getCount() == 4);
        // The row with 0 points expects the plus icon, so only negative amounts get the minus
        // icon.
        String[] points = {"+150", "+35", "-100", "0"};
        int[] icons = {R.drawable.ico_point_plus, R.drawable.ico_point_plus, R.drawable.ico_point_minus, R.drawable.ico_point_plus};
        for (int n = 0; n < 4; n++) {
            // Passing a null convertView makes the adapter inflate a fresh row for each position.
            View row = list.getAdapter().getView(n, null, list);
            assertEquals(points[n], ((TextView) row.findViewById(R.id.textView_point)).getText().toString());
            assertEquals(icons[n], shadowOf(((ImageView) row.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        }
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Baan Coffee Siam Square", ((TextView) first.findViewById(R.id.textView_name)).getText().toString());
        assertEquals("15 Jan 2025 02:30", ((TextView) first.findViewById(R.id.textView_date)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("10 Jan 2025 12:05", ((TextView) second.findViewById(R.id.textView_date)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.layout_not_logged_in).getVisibility());
    }

    @Test
    public void loggedOutShowsLoginPrompt() {
        assertEquals(View.VISIBLE, history().findViewById(R.id.layout_not_logged_in).getVisibility());
    }
}
