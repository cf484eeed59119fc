/*
 * Shows the merchant's brands as a list of image rows and opens a detail screen for the tapped
 * brand. A refresh stores its work in mRefreshRunnable. That work runs at once if the view exists,
 * or else once the adapter is attached in onActivityCreated, and it fetches the list through Api
 * and swaps it into mBrandList on success. BrandAdapter reads mBrandList directly and reports zero
 * rows while the page is paused or not selected, so onPause and onResume re-notify it and save and
 * restore the scroll offset around that. Each row loads its image asynchronously and uses its
 * ViewHolder position to drop results meant for an earlier item.
 */
package com.lannolia.kinkabtan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.commonsware.cwac.layouts.AspectLockedFrameLayout;
import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.activity.BrandDetailActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.GetBrandListService;
import com.lannolia.kinkabtan.model.Brand;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

public class BrandFragment extends HEPageFragment {
    private ListView mListView;
    private ProgressBar mProgressBar;

    private BrandAdapter mAdapter;
    /**
     * Null until the first successful load, then replaced as a whole by each successful response;
     * read by both the adapter and the click listener.
     */
    private ArrayList<Brand> mBrandList;

    /**
     * Scroll state captured in onPause and reapplied in onResume, because the adapter drops to
     * zero rows while paused; for example first visible position 4 with its top at -30 px comes
     * back at that same offset.
     */
    private int mSavedFirstVisiblePosition;
    private int mSavedFirstVisibleTop;

    /**
     * Pending load set by doRefresh; it stays non-null only until it has run once, either right
     * away or when the activity is created.
     */
    private Runnable mRefreshRunnable;

    public static BrandFragment newInstance() {
        return new BrandFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brand_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new BrandAdapter();
        mListView.setAdapter(mAdapter);

        setListeners();

        // Runs a refresh that was requested before the view existed, now that the adapter is
        // attached; clearing it stops a second run.
        if (mRefreshRunnable != null) {
            mRefreshRunnable.run();
            mRefreshRunnable = null;
        }
    }

    private void refresh() {
        if (mRefreshRunnable != null) {
            mRefreshRunnable.run();
            mRefreshRunnable = null;
        }
    }

    @Override
    public void doRefresh() {
        super.doRefresh();

        mRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                loadBrand();
            }
        };

        // Without a view, mListView and mProgressBar are not set yet, so the load waits for
        // onActivityCreated.
        if (getView() != null) {
            refresh();
        }
    }

    @Override
    public void onRefresh() {
        // The dialog is shown before the load starts and is closed by hideLoadingDialog in the
        // response callback.
        showLoadingDialog();
        doRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mListView != null) {
            // Recorded before the adapter is notified, while rows are still laid out; with no
            // child rows the top offset falls back to 0.
            mSavedFirstVisiblePosition = mListView.getFirstVisiblePosition();
            mSavedFirstVisibleTop = (mListView.getChildCount() > 0) ? mListView
                    .getChildAt(0).getTop() : 0;
        }

        // super.onPause has already set the paused flag, so this notify makes getCount return 0
        // and empties the list.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();

        // super.onResume cleared the paused flag first, so rows come back (if the page is
        // selected) before the saved scroll is applied.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();

        if (mListView != null) {
            mListView.setSelectionFromTop(mSavedFirstVisiblePosition, mSavedFirstVisibleTop);
        }
    }

    private void setListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity().getApplicationContext(), BrandDetailActivity.class);
                // The list position indexes mBrandList directly; the Brand goes to the detail
                // activity as an extra under Constant.BRAND_INSTANCE.
                intent.putExtra(Constant.BRAND_INSTANCE, mBrandList.get(position));
                startActivity(intent);
            }
        });
    }

    private void loadBrand() {
        // The inline spinner appears only before the first load; later refreshes keep the current
        // list on screen.
        if (mBrandList == null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        Api.getBrandList(Constant.MERCHANT_ID, new GetBrandListService.GetBrandListListener() {
            @Override
            public void onResponse(boolean success, ArrayList<Brand> brandList) {
                // Both indicators are hidden on success and failure alike; a failed load leaves
                // the previous list unchanged.
                mProgressBar.setVisibility(View.GONE);
                hideLoadingDialog();

                if (success) {
                    mBrandList = brandList;
                    // The adapter may not exist yet if the load ran between onCreateView and
                    // onActivityCreated.
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class BrandAdapter extends BaseAdapter {
        /**
         * Ratio given to every row's AspectLockedFrameLayout.
         */
        private final double ASPECT_RATIO = 3.195266272189349;

        private LayoutInflater mInflater;
        private ImageLoader mImageLoader;

        private BrandAdapter() {
            mInflater = getLayoutInflater();
            mImageLoader = Util.getImageLoader(Util.getApplicationContext());
        }

        @Override
        public int getCount() {
            // Zero while isPaused() is true (paused or not the selected page) or before any data
            // arrives, which is why onPause and onResume call notifyDataSetChanged.
            return (!isPaused() && mBrandList != null) ? mBrandList.size() : 0;
        }

        @Override
        public Brand getItem(int position) {
            return mBrandList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the id, so ids follow positions rather than brands across
            // reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Brand brand = getItem(position);
            final ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.brand_item, parent, false);
                holder = new ViewHolder();
                holder.aspectLayout = (AspectLockedFrameLayout) convertView.findViewById(R.id.layout_aspect);
                holder.bgImageView = (RoundedImageView) convertView.findViewById(R.id.imageView_bg);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                convertView.setTag(holder);

                // Corner radius and aspect ratio are set only when a row is inflated; recycled
                // rows keep them.
                holder.bgImageView.setCornerRadius((float) Util.dpToPixel(8));
                holder.aspectLayout.setAspectRatio(ASPECT_RATIO);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Marks which item this row now shows, so the image callback below can tell whether
            // the row was reused.
            holder.position = position;

            // Clears a reused row's old image so the previous brand is not shown while the new one
            // loads.
            holder.bgImageView.setImageDrawable(null);
            // loadImage is not bound to any view; the bitmap is applied by hand in
            // onLoadingComplete.
            mImageLoader.loadImage(brand.getImageUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The row may have been recycled for another item meanwhile
                    if (holder.position == position) {
                        holder.bgImageView.setImageBitmap(loadedImage);
                    }

                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            return convertView;
        }
    }

    /**
     * Per-row cache of child views, stored as the row's tag; position is rewritten on every
     * getView call.
     */
    private class ViewHolder {
        int position;
        AspectLockedFrameLayout aspectLayout;
        RoundedImageView bgImageView;
        ProgressBar progressBar;
    }
}
