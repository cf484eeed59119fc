/*
 * Shows a scrolling list of news items fetched through Api.getNewsList and opens
 * NewsDetailActivity with the tapped item. onActivityCreated attaches a NewsAdapter to the list.
 * onRefresh shows the loading dialog and calls doRefresh, which starts the request; a successful
 * response replaces mNewsList and tells the adapter to redraw. The adapter reads mNewsList
 * directly and reports no rows while isPaused() is true, so onPause and onResume save the scroll
 * offset, renotify the adapter and restore the offset around that empty spell. ViewHolder caches
 * each row's views so recycled rows can be reused.
 */
package com.lannolia.kinkabtan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.activity.NewsDetailActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.GetNewsListService;
import com.lannolia.kinkabtan.model.News;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

public class NewsFragment extends HEPageFragment {

    // Widgets
    private ListView mListView;
    private NewsAdapter mAdapter;
    private ArrayList<News> mNewsList;

    /**
     * Hold the first visible row index and that row's top pixel offset, captured in onPause and
     * reapplied in onResume. A row scrolled 30 px above the top gives a top of -30, so the list
     * returns to the same partial scroll rather than snapping to the row edge.
     */
    private int mSavedFirstVisiblePosition;
    private int mSavedFirstVisibleTop;

    // Static
    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    /*---------- Activity delegate ---------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.news_fragment, container, false);

        mListView = (ListView) view.findViewById(R.id.listView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Widgets
        mAdapter = new NewsAdapter();
        // loadNews and the lifecycle methods check mAdapter for null, so a response arriving
        // before this point only stores the list and the adapter shows it once attached.
        mListView.setAdapter(mAdapter);

        // Listeners
        setListeners();
    }

    // Listeners
    private void setListeners() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                News news = mAdapter.getItem(position);

                // The News item travels as an extra under NEWS_INSTANCE, which NewsDetailActivity
                // reads.
                Intent intent = new Intent(getActivity().getApplicationContext(), NewsDetailActivity.class);
                // The News object rides in the Intent extra, so it must be a Serializable or
                // Parcelable type for putExtra to accept it.
                intent.putExtra(Constant.NEWS_INSTANCE, news);
                startActivity(intent);
            }
        });
    }

    // Load data
    private void loadNews() {
        Api.getNewsList(null, new GetNewsListService.GetNewsListServiceListener() {
            @Override
            public void onResponse(boolean success, ArrayList<News> newsList) {

                // The loading dialog is hidden on both outcomes. A failure leaves the current list
                // untouched. A success with no adapter yet only stores the list, which getCount
                // picks up once the adapter exists.
                hideLoadingDialog();

                if (success) {
                    mNewsList = newsList;
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    // IPager

    @Override
    public void doRefresh() {
        super.doRefresh();
        loadNews();
    }

    @Override
    public void onRefresh() {
        // The dialog is shown here and not in doRefresh, so a direct doRefresh call loads
        // silently. The callback in loadNews hides it again.
        showLoadingDialog();
        doRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save the scroll position before notifying the adapter below. If isPaused() is true at
        // this point, getCount returns zero and the list empties, which would lose the offset. An
        // empty list has no child, so the top defaults to 0.
        if (mListView != null) {
            mSavedFirstVisiblePosition = mListView.getFirstVisiblePosition();
            mSavedFirstVisibleTop = mListView.getChildCount() > 0 ? mListView.getChildAt(0).getTop() : 0;
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Renotify first so the rows come back once isPaused() no longer reports true, then
        // restore the saved scroll position onto the refilled list.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (mListView != null) {
            mListView.setSelectionFromTop(mSavedFirstVisiblePosition, mSavedFirstVisibleTop);
        }
    }

    /*-------------------- Classes --------------------*/

    private class NewsAdapter extends BaseAdapter {

        LayoutInflater mLayoutInflater;
        ImageLoader mImageLoader;
        Drawable mNoneDrawable;
        Typeface typeface = Util.getThaiTypeface();

        public NewsAdapter() {
            mLayoutInflater = getLayoutInflater();
            mImageLoader = Util.getImageLoader(Util.getApplicationContext());
            mNoneDrawable = new ColorDrawable(Color.WHITE);
        }

        @Override
        public int getCount() {
            // Return zero rows while isPaused() is true or before the first successful load, so
            // getItem is never asked for a row of a null list.
            if (isPaused() || mNewsList == null) {
                return 0;
            }
            return mNewsList.size();
        }

        @Override
        public News getItem(int position) {
            return mNewsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            News news = getItem(position);

            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.news_item, parent, false);

                holder = new ViewHolder();
                holder.imageView = (RoundedImageView) convertView.findViewById(R.id.imageView);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.textView_title);
                holder.detailTextView = (TextView) convertView.findViewById(R.id.textView_detail);

                convertView.setTag(holder);

                // Corner radius and font are set only when a row is first inflated; recycled rows
                // already carry them.
                holder.imageView.setCornerRadius((float) Util.dpToPixel(4));

                Util.setViewFont(convertView, typeface);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleTextView.setText(news.getTitle());
            holder.detailTextView.setText(news.getDetail());
            // Reset to the white placeholder before the asynchronous load, so a recycled row does
            // not show the previous item's picture until the new one arrives.
            holder.imageView.setImageDrawable(mNoneDrawable);
            mImageLoader.displayImage(news.getImageUrl(), holder.imageView);

            return convertView;
        }
    }

    private class ViewHolder {

        RoundedImageView imageView;
        TextView titleTextView;
        TextView detailTextView;
    }
}
