/*
 * Tests the store location page: the list of three stores, their map markers, camera moves, map
 * expansion, search filtering and ordering by distance. open() launches MainActivity on the
 * STORE_LOCATION page and keeps the activity, fragment and list in fields for the tests. It waits
 * until three stores are listed, so each test must call open() before using those fields. The
 * distance test sets a last known location before calling open().
 */
package com.lannolia.kinkabtan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.fragment.StoreLocationFragment;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.model.Store;
import com.lannolia.kinkabtan.utility.Constant;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreLocationTest {
    private MainActivity main;
    private StoreLocationFragment page;
    private ListView list;

    @Before
    public void setUp() {
        Account.getInstance().clear();
    }

    private void open() {
        Intent i = new Intent().putExtra(Constant.PAGE, MainActivity.Page.STORE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The last StoreLocationFragment found is kept; if none is attached, page stays null
            // and the next line throws.
            if (f instanceof StoreLocationFragment) page = (StoreLocationFragment) f;
        }
        list = (ListView) page.getView().findViewById(R.id.listView);
        Wait.until(() -> list.getAdapter().getCount() == 3);
    }

    private String name(int position) {
        return ((Store) list.getAdapter().getItem(position)).getBranchName();
    }

    @Test
    public void listsStoresAndMarkersAndMovesMap() {
        open();
        assertEquals("Baan Coffee Siam Square", name(0));
        // getChildAt reads a row already laid out by the list, not one newly built by the adapter.
        View row = list.getChildAt(1);
        assertEquals("Baan Coffee Old Town", ((TextView) row.findViewById(R.id.textView_branch_name)).getText().toString());
        CharSequence address = ((TextView) row.findViewById(R.id.textView_branch_address)).getText();
        assertEquals("Phra Athit Road\nPhra Nakhon, Bangkok 10200", address.toString());
        // Spans over the first characters show the address text carries styling, not just plain
        // text.
        assertTrue(((Spanned) address).getSpans(0, 5, Object.class).length > 0);
        ImageView logo = (ImageView) row.findViewById(R.id.imageView);
        // The logo loads asynchronously and counts as shown once it becomes a BitmapDrawable.
        Wait.until(() -> logo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        SupportMapFragment mapFragment = (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.fragment_map);
        GoogleMap map = mapFragment.getMap();
        Wait.until(() -> map.getMarkers().size() == 3);
        Set<Double> lats = new HashSet<Double>();
        for (Marker m : map.getMarkers()) lats.add(m.getPosition().latitude);
        // A set of latitudes checks all three markers regardless of the order they were added.
        assertEquals(new HashSet<Double>(java.util.Arrays.asList(13.745166, 13.762017, 13.722021)), lats);

        // Clicking the third row moves the camera to that store's coordinates.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(13.722021, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(100.529350, map.getCameraPosition().target.longitude, 1e-9);

        View mapView = mapFragment.getView();
        // The map's collapsed height, used to check the toggle below.
        int small = mapView.getHeight();
        // The first map click grows the map to the page's full height once its animation has run
        // in the idled second; the second click shrinks it back.
        map.getOnMapClickListener().onMapClick(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(page.getView().getHeight(), mapView.getHeight());
        assertTrue(mapView.getHeight() > small);
        map.getOnMapClickListener().onMapClick(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(small, mapView.getHeight());
    }

    @Test
    public void searchKeepsNameOrAddressMatchesIgnoringCase() {
        open();
        // Counts adapter change notifications: opening search sends one and each text change one
        // more.
        final int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        main.getSupportActionBar().getCustomView().findViewById(R.id.imageView_search).performClick();
        Wait.until(() -> changes[0] == 1);
        EditText search = (EditText) main.getSupportActionBar().getCustomView().findViewById(R.id.editText_search);
        // "cOFFEE" matches the two "Coffee" names despite the different case.
        search.setText("cOFFEE");
        Wait.until(() -> changes[0] == 2);
        assertEquals(2, list.getAdapter().getCount());
        // "BANG RAK" is in no store name, so the single remaining row matches it by address.
        search.setText("BANG RAK");
        Wait.until(() -> changes[0] == 3);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Noodle Corner Sathorn", name(0));
    }

    @Test
    public void nearestStoreComesFirst() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // This point lies a few dozen metres from the coordinates checked for the third row, so
        // that store should sort first.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7225);
        here.setLongitude(100.5290);
        here.setTime(System.currentTimeMillis());
        // The location must be set before open(), because the page reads it when it builds the
        // list.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        open();
        assertEquals("Noodle Corner Sathorn", name(0));
        assertEquals("Baan Coffee Siam Square", name(1));
        assertEquals("Baan Coffee Old Town", name(2));
    }
}
