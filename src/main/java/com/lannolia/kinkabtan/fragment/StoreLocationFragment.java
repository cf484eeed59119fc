/*
 * Shows a list of store branches next to a Google map, fetches the stores from the API, draws one
 * logo marker per store, sorts the list by distance from the device's last known location and
 * filters it by search text. mBaseStoreList holds the full list, which is later replaced by a
 * sorted copy. mStoreList holds the filtered subset that the adapter shows. mCurrentFilter decides
 * which filter result may be published. onActivityCreated builds the map, adapter and listeners
 * and starts the fetch, and onStart connects the location client, whose onConnected starts the
 * sort. Sorting, filtering and marker scaling run on ThreadQueue workers and publish their results
 * in onCompleted.
 */
package com.lannolia.kinkabtan.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.animation.ResizeAnimation;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.GetStoreListService;
import com.lannolia.kinkabtan.concurrent.QThread;
import com.lannolia.kinkabtan.concurrent.ThreadQueue;
import com.lannolia.kinkabtan.model.Store;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class StoreLocationFragment extends PageFragment implements MainActivity.ISearchable, MainActivity.IUnslidable,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    /**
     * Created in onActivityCreated, connected in onStart and disconnected in onStop. loadKML sorts
     * only while it reports connected.
     */
    private LocationClient mLocationClient;
    /**
     * Last known device location, or null when none is known. The sort comparator reads it for
     * every comparison.
     */
    private Location mCurrentLocation;
    /**
     * Stays null when the map fragment supplies no map. drawMarkers and the row click handler
     * check for that.
     */
    private GoogleMap mMap;
    private ImageLoader mImageLoader;
    /**
     * Scaled marker bitmaps keyed by the hash of "url:width:height". Access is synchronized on
     * this object because scaling runs on worker threads.
     */
    private SparseArray<Bitmap> mMarkerBitmapMap = new SparseArray<Bitmap>();
    /**
     * Filter passed through the fragment arguments; may be null.
     */
    private String mFilter;
    private SupportMapFragment mMapFragment;
    private Filterable mFilterable;

    private ProgressBar mProgressBar;
    private ViewGroup mAnimationLayout;
    private ListView mListView;

    private StoreLocationAdapter mAdapter;

    /**
     * Scroll position saved in onPause and restored in onResume: the adapter position of the first
     * visible row, plus that row's top offset in pixels.
     */
    private int mSavedFirstVisiblePosition;
    private int mSavedFirstVisibleTop;

    /**
     * Latest height of the root view, recorded on each layout pass. expandMap uses it as the
     * height of the expanded map.
     */
    private int mLayoutHeight;
    /**
     * Flipped by every map tap, so taps alternate between the expanded and the collapsed height.
     */
    private boolean isMapExpanded;
    /**
     * The filter last set, also while the first fetch is running. sortLocations reapplies it once
     * its sorted copy replaces the base list.
     */
    private String mCurrentFilter = "";

    /**
     * Full store list from the server, in server order until a sort replaces it with a sorted
     * copy. filter and drawMarkers read from it.
     */
    private ArrayList<Store> mBaseStoreList;
    /**
     * Result of the last published filter. It stays null until the first filter completes, so
     * getCount reports 0 until then.
     */
    private ArrayList<Store> mStoreList;

    private interface LoadMarkerBitmapListener {
        public void onLoadingComplete(Bitmap bitmap);
    }

    /**
     * The filter may be null. onCreate reads it back from the arguments.
     */
    public static StoreLocationFragment newInstance(String filter) {
        StoreLocationFragment fragment = new StoreLocationFragment();
        Bundle args = new Bundle();
        args.putString(Constant.STORE_FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Filterable. Otherwise the cast fails and is rethrown
        // with a message naming the required interface.
        try {
            mFilterable = (Filterable) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass() + " must implement " + Filterable.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = Util.getImageLoader(Util.getApplicationContext());

        Bundle args = getArguments();
        mFilter = args.getString(Constant.STORE_FILTER);
        // A null filter becomes "", which keeps filter's equals check and lowercasing on a
        // non-null string. "" matches every store, because contains("") is always true.
        mCurrentFilter = mFilter != null ? mFilter : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_location_fragment, container, false);

        mListView = (ListView) view.findViewById(R.id.listView);
        mAnimationLayout = (ViewGroup) view.findViewById(R.id.layout_animation);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment serves as both the connection callback and the failure listener.
        mLocationClient = new LocationClient(getActivity().getApplicationContext(), this, this);
        // getView() is non-null here because onCreateView has already returned the root view.
        calcLayoutHeight();
        setUpMapIfNeeded();
        mAdapter = new StoreLocationAdapter();
        mListView.setAdapter(mAdapter);

        setListeners();
        loadKML();

        // The initial filter is also handed to the host activity.
        if (mFilter != null) {
            mFilterable.setFilter(mFilter);
        }
    }

    /**
     * Fetches the store list. The spinner appears only while no list has been loaded yet.
     */
    private void loadKML() {
        if (mBaseStoreList == null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        Api.GetStoreList(new GetStoreListService.GetStoreListServiceListner() {
            @Override
            public void onResponse(boolean success, ArrayList<Store> storeList) {
                // The spinner is hidden on failure as well, and the existing list and markers are
                // then left unchanged.
                mProgressBar.setVisibility(View.GONE);
                if (success) {
                    mBaseStoreList = storeList;
                    drawMarkers();
                    // The sort runs only when the location client is connected. Otherwise the
                    // filter is applied to the unsorted list. onConnected sorts later if it
                    // connects afterwards. Either way the filter last set applies, the initial
                    // one or what the user typed while the list loaded.
                    if (mLocationClient.isConnected()) {
                        // The filter is not run here, because sortLocations runs it after the
                        // sort finishes.
                        sortLocations();
                    } else {
                        filter(mCurrentFilter);
                    }
                }
            }
        });
    }

    /**
     * When no last location is known, the list is filtered in its server order. The sort
     * happens on a worker thread, on a copy of the list.
     */
    private void sortLocations() {
        // May return null even while connected, so the unsorted list is then filtered as is.
        mCurrentLocation = mLocationClient.getLastLocation();
        if (mCurrentLocation != null) {
            ThreadQueue threadQueue = new ThreadQueue();
            threadQueue.add(new QThread<Void, Void>() {
                // Stays null when no base list exists, and onCompleted then changes nothing.
                ArrayList<Store> storeList = null;

                @Override
                public Void run(Void... params) {
                    if (mBaseStoreList != null) {
                        // The sort works on a copy, so a filter iterating mBaseStoreList on
                        // another worker never sees it reordered.
                        storeList = new ArrayList<Store>();
                        storeList.addAll(mBaseStoreList);
                        Collections.sort(storeList, new Comparator<Store>() {
                            @Override
                            public int compare(Store lhs, Store rhs) {
                                // Each comparison computes both distances to the current location,
                                // so equal distances compare as 0 and keep their relative order,
                                // because the sort is stable.
                                double d1 = calcDistance(lhs.getLocation().getLatitude(), lhs.getLocation().getLongitude(), mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                                double d2 = calcDistance(rhs.getLocation().getLatitude(), rhs.getLocation().getLongitude(), mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                                return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
                            }
                        });
                    }
                    return null;
                }

                @Override
                public void onCompleted(Void result) {
                    if (storeList != null) {
                        // The sorted copy replaces the base list, and the current filter is rerun
                        // so the shown subset follows the new order.
                        mBaseStoreList = storeList;
                        filter(mCurrentFilter);
                    }
                }
            });
            threadQueue.start();
        } else {
            filter(mCurrentFilter);
        }
    }

    /**
     * Haversine great-circle distance in kilometres, using a mean Earth radius of 6371 km.
     * Example: two points one degree of latitude apart on the same meridian give dLat 0.017453 rad
     * and a = sin²(0.0087266) ≈ 7.615e-5. Then c ≈ 0.017453, and the distance is about 111.2 km.
     */
    private double calcDistance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371; // km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1)
                * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return r * c;
    }

    /**
     * Records the root view's height on every global layout pass. expandMap then has a current
     * full height to grow the map to. This requires getView() to be non-null.
     */
    private void calcLayoutHeight() {
        final View rootView = getView();
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int layoutHeight = rootView.getHeight();
                if (layoutHeight != mLayoutHeight) {
                    mLayoutHeight = layoutHeight;
                }
            }
        });
    }

    private void setUpMapIfNeeded() {
        // The map fragment is a child declared in the layout. When getMap returns null, mMap stays
        // null and no camera or click setup happens.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map);
        if (mMap == null) {
            mMap = mMapFragment.getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        // Fixed starting camera position at zoom level 14.
        LatLng kkl = new LatLng(13.735594, 100.497884);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(kkl, 14));
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Each tap toggles between the expanded and the collapsed size.
                expandMap(!isMapExpanded);
            }
        });
    }

    private void drawMarkers() {
        // Without a map (Play services unavailable) there is nowhere to draw the markers.
        if (mBaseStoreList != null && mMap != null) {
            // Markers appear one by one, each once its logo has been loaded and scaled to 24 dp
            // square. A store whose logo fails to load gets no marker, because loadMarkerBitmap
            // never calls back on failure.
            for (Store store : mBaseStoreList) {
                final LatLng location = new LatLng(store.getLocation().getLatitude(), store.getLocation().getLongitude());
                final String logoUrl = store.getLogoUrl();

                loadMarkerBitmap(logoUrl, Util.dpToPixel(24), Util.dpToPixel(24), new LoadMarkerBitmapListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(location);
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        mMap.addMarker(markerOptions);
                    }
                });
            }
        }
    }

    /**
     * Animates the overlay layout to the target height: 150 dp when collapsed, or the recorded
     * root height when expanded. Once the animation ends, the overlay is hidden and the map
     * fragment's view is given that same height.
     */
    private void expandMap(boolean expand) {
        isMapExpanded = expand;

        final ViewGroup animationView = mAnimationLayout;
        int toHeight = isMapExpanded ? mLayoutHeight : Util.dpToPixel(150);
        animationView.setVisibility(View.VISIBLE);
        ResizeAnimation animation = new ResizeAnimation(animationView, animationView.getMeasuredWidth(), toHeight);
        animation.setDuration(250);
        // Final copy, so the anonymous listener can apply the same height the animation used.
        final int targetHeight = toHeight;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationView.setVisibility(View.INVISIBLE);

                View v = mMapFragment.getView();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = targetHeight;
                v.requestLayout();
            }
        });

        animationView.startAnimation(animation);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListView != null) {
            mSavedFirstVisiblePosition = mListView.getFirstVisiblePosition();
            // Saves the top offset of the first visible row, or 0 when the list has no children.
            mSavedFirstVisibleTop = (mListView.getChildCount() > 0) ? mListView.getChildAt(0).getTop() : 0;
        }
        if (mAdapter != null) {
            // While paused, getCount reports 0, so this notification empties the list views.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Repopulates the rows before the saved scroll position is restored.
            mAdapter.notifyDataSetChanged();
        }

        if (mListView != null) {
            mListView.setSelectionFromTop(mSavedFirstVisiblePosition, mSavedFirstVisibleTop);
        }
    }

    private void setListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mStoreList, the filtered list the adapter shows. The map
                // pans to that store at zoom 14.
                Store store = mAdapter.getItem(position);

                double lat = store.getLocation().getLatitude();
                double lng = store.getLocation().getLongitude();
                LatLng location = new LatLng(lat, lng);
                if (mMap != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 14));
                }
            }
        });
    }

    /**
     * Records the filter and, when a base list exists, runs a case-insensitive substring match on
     * a worker. A store matches on its branch name or, failing that, its address. The else-if adds
     * each store at most once.
     */
    private void filter(final String filter) {
        // Kept even before the first fetch, so that loadKML applies it once the list arrives.
        mCurrentFilter = filter;
        if (mBaseStoreList != null) {
            ThreadQueue threadQueue = new ThreadQueue();
            threadQueue.add(new QThread<String, Void>(filter) {

                ArrayList<Store> storeList = new ArrayList<Store>();

                @Override
                public Void run(String... params) {
                    // params[0] is the filter passed to the QThread constructor. Both sides are
                    // lowercased with the default locale.
                    String targetString = params[0].toLowerCase(Locale.getDefault());
                    for (Store store : mBaseStoreList) {
                        if (store.getBranchName().toLowerCase(Locale.getDefault()).contains(targetString)) {
                            storeList.add(store);
                        } else if (store.getAddress().toLowerCase(Locale.getDefault()).contains(targetString)) {
                            storeList.add(store);
                        }
                    }
                    return null;
                }

                @Override
                public void onCompleted(Void result) {
                    // Several filters started in quick succession may complete in any order; only
                    // the result of the filter last set is shown.
                    if (!filter.equals(mCurrentFilter)) {
                        return;
                    }
                    // The new subset replaces the shown list as a whole rather than being merged
                    // into it.
                    mStoreList = storeList;
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

            });
            threadQueue.start();
        }
    }

    /**
     * Loads the logo through the ImageLoader and scales it on a worker to width × height. The
     * cache key includes the size, so the same URL at two sizes is cached twice. The listener runs
     * only on successful loads.
     */
    private void loadMarkerBitmap(final String markerUrl, final int width, final int height, final LoadMarkerBitmapListener listener) {
        final int markerId = (markerUrl + ":" + width + ":" + height).hashCode();
        mImageLoader.loadImage(markerUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ThreadQueue threadQueue = new ThreadQueue();
                threadQueue.add(new QThread<Bitmap, Bitmap>(loadedImage) {
                    @Override
                    public Bitmap run(Bitmap... params) {
                        Bitmap bitmap = params[0];
                        Bitmap ret;
                        // Lookup and insert share one lock, so concurrent loads of the same key
                        // create only one scaled bitmap and all of them reuse it.
                        synchronized (mMarkerBitmapMap) {
                            ret = mMarkerBitmapMap.get(markerId);
                            if (ret == null) {
                                // The last argument, false, turns off bilinear filtering when
                                // scaling.
                                ret = Bitmap.createScaledBitmap(bitmap, width, height, false);
                                mMarkerBitmapMap.put(markerId, ret);
                            }
                        }
                        return ret;
                    }

                    @Override
                    public void onCompleted(Bitmap result) {
                        if (listener != null) {
                            listener.onLoadingComplete(result);
                        }
                    }
                });
                threadQueue.start();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public void onSearchChange(String newText) {
        // Search text from the host activity goes straight into filter, which also records it as
        // the current filter.
        filter(newText);
    }

    @Override
    public boolean canRefresh() {
        // This page offers no refresh, and onRefresh does nothing.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A connection leads to onConnected, which triggers the distance sort.
        mLocationClient.connect();
    }

    @Override
    public void onStop() {
        mLocationClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // If the store list has not arrived yet, sortLocations either does nothing or only records
        // the filter. loadKML sorts later, once the list arrives.
        mCurrentLocation = mLocationClient.getLastLocation();

        sortLocations();
    }

    @Override
    public void onDisconnected() {
    }

    private class StoreLocationAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Drawable mNoneDrawable;
        private Typeface typeface;

        public StoreLocationAdapter() {
            mLayoutInflater = getActivity().getLayoutInflater();
            mNoneDrawable = new ColorDrawable(Color.WHITE);
            typeface = Util.getThaiTypeface();
        }

        @Override
        public int getCount() {
            // Reports no rows while paused or before the first filter result, so getItem is not
            // called on a null list.
            return isPaused() ? 0 : mStoreList != null ? mStoreList.size() : 0;
        }

        @Override
        public Store getItem(int position) {
            return mStoreList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // position must be within mStoreList, which getCount guarantees for rows it reported.
            Store store = getItem(position);

            ViewHolder holder;
            // Rows are recycled. Inflation, view lookup, font setup and selection happen only for
            // new rows, and recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.store_location_item, parent, false);

                holder = new ViewHolder();
                holder.logoImageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.branchNameTextView = (TextView) convertView.findViewById(R.id.textView_branch_name);
                holder.addressTextView = (TextView) convertView.findViewById(R.id.textView_branch_address);

                convertView.setTag(holder);

                Util.setViewFont(convertView, typeface);
                // The branch name is marked selected once, when the row is created.
                holder.branchNameTextView.setSelected(true);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.branchNameTextView.setText(store.getBranchName());
            // The address is parsed as HTML before display.
            holder.addressTextView.setText(Html.fromHtml(store.getAddress()), TextView.BufferType.SPANNABLE);
            // Resets the logo to white first, so a recycled row doesn't show the previous store's
            // logo while the new one loads.
            holder.logoImageView.setImageDrawable(mNoneDrawable);
            mImageLoader.displayImage(store.getLogoUrl(), holder.logoImageView);

            return convertView;
        }

    }

    private class ViewHolder {
        ImageView logoImageView;
        TextView branchNameTextView;
        TextView addressTextView;
    }

}
