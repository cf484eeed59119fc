/*
 * Checks the news list on MainActivity and NewsDetailActivity, which is opened either by the
 * intent from a clicked list item or by a message id extra. list finds the attached NewsFragment's
 * ListView and returns null until that fragment has a view; detail builds the detail activity from
 * an intent. Items and images come from the server, so counts, texts and drawables are polled.
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.activity.NewsDetailActivity;
import com.lannolia.kinkabtan.fragment.NewsFragment;
import com.lannolia.kinkabtan.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListView list(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // A fragment can be in the manager before its view exists, so the view is checked for
            // null.
            if (f instanceof NewsFragment && f.getView() != null) return f.getView().findViewById(R.id.listView);
        }
        return null;
    }

    private static NewsDetailActivity detail(Intent intent) {
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    private static NewsDetailActivity detailById(String id) {
        return detail(new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra(Constant.MESSAGE_ID, id));
    }

    @Test
    public void listShowsNewsAndItemOpensDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The news button is clicked only once the news fragment has a view to show.
        Wait.until(() -> list(main) != null);
        main.findViewById(R.id.imageView_btm_news).performClick();
        ListView news = list(main);
        Wait.until(() -> news.getAdapter().getCount() == 3);
        View row = news.getAdapter().getView(1, null, news);
        assertEquals("Noodle Corner opens in Sathorn", text(row, R.id.textView_title));
        assertTrue(text(row, R.id.textView_detail).startsWith("Our new branch"));
        ImageView rowImage = row.findViewById(R.id.imageView);
        // the white stand-in until the image comes
        Wait.until(() -> rowImage.getDrawable().getIntrinsicWidth() > rowImage.getDrawable().getIntrinsicHeight());

        // Clicking the row makes MainActivity start the detail, whose intent is handed straight to
        // detail.
        news.performItemClick(row, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        NewsDetailActivity d = detail(intent);
        assertEquals("Noodle Corner opens in Sathorn", text(d.getContentView(), R.id.textView_title));
        assertTrue(text(d.getContentView(), R.id.textView_detail).startsWith("Our new branch"));
        ImageView image = (ImageView) d.findViewById(R.id.imageView);
        Wait.until(() -> image.getDrawable() != null);
        View frame = d.findViewById(R.id.layout_aspect);
        // With an exact width of 800 and an unspecified height, the aspect frame takes its height
        // from the image ratio: 800 × 100 / 200 = 400.
        frame.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), 0);
        assertEquals(400, frame.getMeasuredHeight()); // news_opening.png is 200 x 100
    }

    @Test
    public void detailByMessageIdLoadsItOrCloses() {
        NewsDetailActivity d = detailById("33");
        Wait.until(() -> text(d.getContentView(), R.id.textView_title).equals("New member card design"));
        assertEquals("Cards issued from this month carry the new design.", text(d.getContentView(), R.id.textView_detail));
        // An item with no image hides the aspect frame.
        assertEquals(View.GONE, d.findViewById(R.id.layout_aspect).getVisibility());
        assertFalse(d.isFinishing());

        NewsDetailActivity unknown = detailById("no-such-id");
        // An unknown id makes the detail activity finish itself.
        Wait.until(unknown::isFinishing);
    }
}
