/*
 * Robolectric tests for the brand screens: from the main activity's brand list into
 * BrandDetailActivity, then on from the detail to the image gallery, the brand's Facebook page and
 * the store map. Each test starts from a cleared Account and reaches the detail through tapBrand,
 * which waits for the list to show its two brands before it clicks. The asserted titles, image
 * names and counts come from the brand data loaded during the test, so those tests fail if that
 * data changes.
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolia.kinkabtan.activity.BrandDetailActivity;
import com.lannolia.kinkabtan.activity.ImageViewGalleryActivity;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.fragment.BrandFragment;
import com.lannolia.kinkabtan.fragment.SlideFragment;
import com.lannolia.kinkabtan.fragment.StoreLocationFragment;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.model.Store;
import com.lannolia.kinkabtan.utility.Constant;
import com.makeramen.RoundedImageView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandTest {
    private static final String IMAGES = "http://members.rewards.example/images/";

    @Before
    public void setUp() {
        // Account is a shared singleton, so it is cleared before each test to keep earlier log-in
        // state from carrying over.
        Account.getInstance().clear();
    }

    /**
     * Returns the first fragment of the given type in the activity's fragment manager. A slide of
     * -1 takes any such fragment; otherwise its slide_position argument must match, e.g. page(d,
     * SlideFragment.class, 1) picks the second slide. Returns null when none matches.
     */
    private static <T> T page(android.support.v4.app.FragmentActivity a, Class<T> c, int slide) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f) && (slide < 0 || f.getArguments().getInt("slide_position") == slide)) return c.cast(f);
        }
        return null;
    }

    /** Opens the Brand page and taps the brand at the position; returns the detail's intent. */
    private Intent tapBrand(int position, boolean checkImage) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) page(main, BrandFragment.class, -1).getView().findViewById(R.id.listView);
        // The list shows two rows once the brands have loaded; clicking earlier would find no
        // child at the position.
        Wait.until(() -> list.getChildCount() == 2);
        if (checkImage) {
            RoundedImageView image = (RoundedImageView) list.getChildAt(1).findViewById(R.id.imageView_bg);
            Wait.until(() -> image.getDrawable() != null);
            // The background must be rounded, and its frame must keep a width about 3.195 times
            // its height, within one pixel, e.g. 639 wide gives 200 high.
            assertTrue(image.getCornerRadius() > 0);
            android.view.View frame = list.getChildAt(1).findViewById(R.id.layout_aspect);
            assertTrue(frame.getHeight() > 0);
            assertEquals(frame.getWidth() / 3.195, frame.getHeight(), 1);
        }
        // performItemClick gets the row view, its position and its id, here all the same number.
        // The click must start BrandDetailActivity, and its intent is returned without being run.
        list.performItemClick(list.getChildAt(position), position, position);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private BrandDetailActivity detail(int position) {
        return Robolectric.buildActivity(BrandDetailActivity.class, tapBrand(position, false)).setup().get();
    }

    @Test
    public void listOpensDetail() {
        // Position 1 is the second brand, whose title and description the detail must show.
        BrandDetailActivity d = Robolectric.buildActivity(BrandDetailActivity.class, tapBrand(1, true)).setup().get();
        assertEquals("Noodle Corner", ((TextView) d.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Boat noodles and rice dishes, cooked to order.", ((TextView) d.findViewById(R.id.text_description)).getText().toString());
    }

    @Test
    public void slideOpensGalleryAtThatImage() {
        BrandDetailActivity d = detail(0);
        ViewPager slides = (ViewPager) d.findViewById(R.id.viewPager);
        // Brand 0 has two slides, so the gallery list it sends must hold two images.
        assertEquals(2, slides.getAdapter().getCount());
        // Clicking the second slide must open the gallery with the full image list, starting at
        // index 1, the slide that was clicked, rather than at the first image.
        page(d, SlideFragment.class, 1).getView().findViewById(R.id.imageView).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(Arrays.asList(IMAGES + "brand_coffee_shop.png", IMAGES + "brand_coffee_product.png"),
                next.getStringArrayListExtra(Constant.SLIDE_IMAGE_LIST));
        ImageViewGalleryActivity g = Robolectric.buildActivity(ImageViewGalleryActivity.class, next).setup().get();
        ViewPager gallery = (ViewPager) g.findViewById(R.id.viewPager);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(1, gallery.getCurrentItem());
    }

    @Test
    public void facebookOpensAppWhenInstalledElseWeb() {
        BrandDetailActivity d = detail(0);
        d.findViewById(R.id.imageView_facebook).performClick();
        assertEquals("https://facebook.example/baancoffee", shadowOf(d).getNextStartedActivity().getDataString());
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(d.getPackageManager()).installPackage(fb);
        d.findViewById(R.id.imageView_facebook).performClick();
        assertEquals("fb://profile/200000000000001", shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void mapOpensStoresFilteredByBrand() {
        BrandDetailActivity d = detail(0);
        d.findViewById(R.id.imageView_map).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The map button reopens MainActivity on pager item 6, and the StoreLocationFragment list
        // must then hold only this brand's two stores, each named with the brand's prefix.
        assertEquals(6, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        ListView list = (ListView) page(main, StoreLocationFragment.class, -1).getView().findViewById(R.id.listView);
        // The adapter starts empty; waiting for its first item keeps the count from being read
        // before the stores arrive.
        Wait.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(((Store) list.getAdapter().getItem(i)).getBranchName().startsWith("Baan Coffee "));
        }
    }
}
