/*
 * Exercises MainActivity's navigation: the eight-page ViewPager, the bottom bar's selected state,
 * the action bar's custom title, search and refresh views, the sliding side menu and the
 * double-back exit. open builds the activity, optionally with a starting Page extra, and idles the
 * main looper so that work posted during setup has run before any assertion. Helpers read the
 * pager position and the title, and they look up a page's fragment by its class. The side-menu
 * test logs in on the server first so that the menu shows a profile row.
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolia.kinkabtan.activity.LoginActivity;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.activity.MainActivity.Page;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.fragment.BrandFragment;
import com.lannolia.kinkabtan.fragment.RewardsFragment;
import com.lannolia.kinkabtan.fragment.StoreLocationFragment;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set by open; every helper reads the activity through it, so open must run first.
     */
    private MainActivity a;

    @Before
    public void setUp() {
        Account.getInstance().clear();
    }

    private MainActivity open(Page page) {
        Intent i = new Intent();
        // Without the extra the activity starts on its first page, the brand page.
        if (page != null) i.putExtra(Constant.PAGE, page);
        a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        // Idling runs tasks posted during setup, such as the title and selection updates.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private View bar(int id) {
        return a.getSupportActionBar().getCustomView().findViewById(id);
    }

    private int item() {
        return ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private String title() {
        return ((TextView) bar(R.id.textView_title)).getText().toString();
    }

    /**
     * Returns the first attached fragment of class c, or null when no such page is attached.
     */
    private <T> T page(Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    /**
     * Asserts that only the bottom button with id marked is selected; passing 0 matches none and
     * so asserts that all five are unselected.
     */
    private void assertMarked(int marked) {
        for (int id : new int[] {R.id.imageView_btm_brand, R.id.imageView_btm_card, R.id.imageView_btm_rewards,
                R.id.imageView_btm_voucher, R.id.imageView_btm_news}) {
            assertEquals(id == marked, a.findViewById(id).isSelected());
        }
    }

    @Test
    public void pagesBottomMenuAndBackTwice() {
        open(null);
        assertEquals(8, a.getPageList().size());
        assertEquals(0, item());
        assertEquals(Util.getPageName(Page.BRAND), title());
        assertMarked(R.id.imageView_btm_brand);

        a.findViewById(R.id.imageView_btm_voucher).performClick();
        // The voucher page is the fourth page, position 3.
        assertEquals(3, item());
        assertEquals(Util.getPageName(Page.VOUCHER), title());
        assertMarked(R.id.imageView_btm_voucher);

        a.findViewById(R.id.imageView_btm_rewards).performClick();
        assertEquals(Util.getPageName(Page.REWARDS), title());
        assertEquals(a.getString(R.string.coming_soon), ((TextView) page(RewardsFragment.class).getView()).getText().toString());

        // History has no bottom button, so once it is selected none is marked.
        a.selectPage(a.getPagePosition(Page.HISTORY));
        assertEquals(Util.getPageName(Page.HISTORY), title());
        assertMarked(0);

        // Back, then back again after the two seconds: stays; twice within them: leaves.
        a.onBackPressed();
        assertEquals("Please back once more to exit", ShadowToast.getTextOfLatestToast());
        // idleFor advances the looper clock by 2001 ms, one past two seconds, so the first press
        // has expired and the next back only shows the toast again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // This press comes within two seconds of the one before, so the activity finishes.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sideMenuSelectsPagesLogsOutAndIn() {
        String[] login = new String[2];
        // The callback supplies id and token; saving them in the Account makes MainActivity treat
        // the user as logged in and show the profile row.
        Api.login("member@rewards.example", "member1234", (ok, fb, id, token) -> { login[0] = id; login[1] = token; });
        Wait.until(() -> login[1] != null);
        Account account = Account.getInstance();
        account.setName("member@rewards.example");
        account.setId(login[0]);
        account.setToken(login[1]);
        account.save();

        open(null);
        bar(R.id.imageView_toggle).performClick();
        assertTrue(a.getSlidingMenu().isMenuShowing());
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Logged in, the menu has 11 rows: the profile row, eight page rows and two rows after
        // them.
        assertEquals(11, list.getAdapter().getCount());
        View profile = list.getAdapter().getView(0, null, list);
        assertEquals("member@rewards.example", ((TextView) profile.findViewById(R.id.textView_name)).getText().toString());
        for (int row = 1; row <= 8; row++) {
            // Each page row's image carries the page's name beside its icon, so it is wider than high.
            ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.imageView);
            assertTrue(icon.getLayoutParams().width > 2 * icon.getLayoutParams().height);
        }

        int news = a.getPagePosition(Page.NEWS);
        // Menu rows are one ahead of pager positions because row 0 is the profile row.
        list.performItemClick(null, news + 1, news + 1);
        assertEquals(news, item());
        assertFalse(a.getSlidingMenu().isMenuShowing());
        assertEquals(Util.getPageName(Page.NEWS), title());
        // The checked row follows the page, shifted by the profile row.
        assertEquals(news + 1, list.getCheckedItemPosition());

        a.toggle();
        // Row 9, right after the eight page rows, is log-out.
        list.performItemClick(null, 9, 9);
        assertFalse(Account.getInstance().isLoggedIn());
        // One row fewer once logged out.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(a.getString(R.string.log_in), ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // Row 0 is now the log-in row; it opens LoginActivity and finishes the main screen.
        list.performItemClick(null, 0, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchOnStorePageAndRefreshOnBrandPage() {
        // Opened on a page that cannot refresh, by the page extra: no refresh button.
        open(Page.STORE_LOCATION);
        assertEquals(a.getPagePosition(Page.STORE_LOCATION), item());
        assertEquals(View.GONE, bar(R.id.imageView_refresh).getVisibility());
        assertEquals(View.VISIBLE, bar(R.id.imageView_search).getVisibility());
        ListView stores = (ListView) page(StoreLocationFragment.class).getView().findViewById(R.id.listView);
        // The store list is filled asynchronously with three stores from the server.
        Wait.until(() -> stores.getAdapter().getCount() == 3);

        bar(R.id.imageView_search).performClick();
        assertEquals(View.VISIBLE, bar(R.id.editText_search).getVisibility());
        assertEquals(View.GONE, bar(R.id.textView_title).getVisibility());
        ((TextView) bar(R.id.editText_search)).append("noo");
        Wait.until(() -> stores.getAdapter().getCount() == 1);
        bar(R.id.imageView_close_search).performClick();
        Wait.until(() -> stores.getAdapter().getCount() == 3);
        assertEquals(View.GONE, bar(R.id.imageView_refresh).getVisibility());

        a.findViewById(R.id.imageView_btm_brand).performClick();
        assertEquals(View.GONE, bar(R.id.imageView_search).getVisibility());
        assertEquals(View.VISIBLE, bar(R.id.imageView_refresh).getVisibility());
        bar(R.id.imageView_refresh).performClick();
        BrandFragment brand = page(BrandFragment.class);
        // The brand page shows its loading dialog through its child fragment manager, so pending
        // transactions run before the lookup by tag.
        brand.getChildFragmentManager().executePendingTransactions();
        assertNotNull(brand.getChildFragmentManager().findFragmentByTag("tag_loading_dialog"));
    }
}
