/*
 * Shows the logged-in user's point history for Constant.MERCHANT_ID, with a log-in prompt layered
 * on when no account is logged in. A refresh first asks Api.cardInfo for the card, then uses the
 * card's member id to request the history list. That result replaces mPointHistoryList and the
 * HistoryAdapter redraws. The adapter reports no rows while isPaused() is true, so onPause and
 * onResume save and restore the scroll offset around renotifying it. Each row shows date, signed
 * points, shop name and a plus or minus icon.
 */
package com.lannolia.kinkabtan.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.activity.LoginActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.CardInfoService;
import com.lannolia.kinkabtan.api.web.GetPointHistoryListService;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.model.Card;
import com.lannolia.kinkabtan.model.PointHistory;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.holoeverywhere.LayoutInflater;

public class PointHistoryFragment extends HEPageFragment {

    // Widgets
    private ListView mListView;
    private ProgressBar mProgressBar;
    /**
     * Holds the log-in prompt; doRefresh shows it when no account is logged in and hides it
     * otherwise.
     */
    private ViewGroup mNotLoggedInLayout;

    // Adapter
    private HistoryAdapter mAdapter;

    private ImageView mLogInImageView;

    // Data
    private ArrayList<PointHistory> mPointHistoryList;

    private int mSavedFirstVisiblePosition;
    private int mSavedFirstVisibleTop;

    // Static
    public static PointHistoryFragment newInstance() {
        return new PointHistoryFragment();
    }

    /*---------- Activity delegate ---------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.point_history_fragment, container, false);

        // bind widgets
        mListView = (ListView) view.findViewById(R.id.listView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mNotLoggedInLayout = (ViewGroup) view.findViewById(R.id.layout_not_logged_in);
        mLogInImageView = (ImageView) view.findViewById(R.id.imageView_login);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Font
        Util.setViewFont(view, Util.getThaiTypeface());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Widgets
        mAdapter = new HistoryAdapter();
        // loadPointHistory checks mAdapter for null, so a history response arriving before this
        // point only stores the list.
        mListView.setAdapter(mAdapter);

        // Listeners
        setListeners();
    }

    // Listeners
    private void setListeners() {

        mLogInImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                // Finishing the host activity removes it from the back stack, so backing out of
                // the login screen does not return to it.
                getActivity().finish();
            }
        });
    }

    // Data loading
    public void loadPointHistory() {

        // The token is sent whether or not an account is logged in. Only a successful call that
        // returns a non-null card continues to the history request.
        Api.cardInfo(Account.getInstance().getToken(), Constant.MERCHANT_ID, new CardInfoService.CardInfoServiceListener() {

            @Override
            public void onResponse(boolean success, Card card, CardInfoService.NoCardResponse noCardResponse) {

                // The spinner and dialog are hidden once card info answers, before the history
                // list has arrived. The view may not exist yet, as doRefresh notes.
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                hideLoadingDialog();

                // With success false or a null card nothing further runs, and the previously
                // loaded history stays shown.
                if (success && card != null) {

                    // This second request is keyed by the card's member id. Its failure likewise
                    // keeps the previous list.
                    Api.getPointHistoryList(Account.getInstance().getToken(), Constant.MERCHANT_ID, card.getMemberId(), new GetPointHistoryListService.GetPointHistoryListServiceListener() {

                        @Override
                        public void onResponse(boolean success, ArrayList<PointHistory> pointHistoryList) {

                            if (success) {

                                mPointHistoryList = pointHistoryList;

                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /*-------------------- IPager --------------------*/

    @Override
    public void doRefresh() {
        super.doRefresh();

        // getView() is null before onCreateView or after the view is destroyed, when
        // mNotLoggedInLayout may be unset or stale. In those cases only the request runs.
        if (getView() != null) {

            if (Account.getInstance().isLoggedIn()) {
                mNotLoggedInLayout.setVisibility(View.GONE);
            } else {
                mNotLoggedInLayout.setVisibility(View.VISIBLE);
            }
        }

        loadPointHistory();
    }

    @Override
    public void onRefresh() {
        // The dialog is hidden in the card-info callback, not after the history arrives.
        showLoadingDialog();
        doRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save the offset before the notify below empties the list through getCount. With no
        // children the top falls back to 0.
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

        // Repopulate first, then restore the scroll offset onto the refilled rows.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (mListView != null) {
            mListView.setSelectionFromTop(mSavedFirstVisiblePosition, mSavedFirstVisibleTop);
        }
    }

    /*-------------------- Classes --------------------*/

    private class HistoryAdapter extends BaseAdapter {

        Typeface typeface = Util.getThaiTypeface();
        /**
         * Uses the device default locale, so month abbreviations follow the system language. The
         * output is day, abbreviated month, four-digit year and 24-hour time.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            // Return zero rows while isPaused() is true or before any history has loaded, so
            // getItem never touches a null list.
            if (isPaused() || mPointHistoryList == null) {
                return 0;
            }
            return mPointHistoryList.size();
        }

        @Override
        public PointHistory getItem(int position) {
            return mPointHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PointHistory pointHistory = getItem(position);
            ViewHolder holder;

            if (convertView == null) {

                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.point_history_item, parent, false);

                holder = new ViewHolder();

                holder.dateTextView = (TextView) convertView.findViewById(R.id.textView_date);
                holder.pointTextView = (TextView) convertView.findViewById(R.id.textView_point);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.textView_name);

                convertView.setTag(holder);

                Util.setViewFont(convertView, typeface);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.dateTextView.setText(sdf.format(pointHistory.getDate()));
            // Positive values gain a plus sign, while zero and negatives print as they are: 15
            // becomes +15, 0 stays 0 and -5 stays -5.
            holder.pointTextView.setText(pointHistory.getPoint() <= 0 ? "" + pointHistory.getPoint() : "+" + pointHistory.getPoint());
            holder.nameTextView.setText(pointHistory.getShopName());

            // Use the minus icon for any negative amount or any entry with a null or empty receipt
            // number, and the plus icon otherwise. So +15 with no receipt still shows minus, and 0
            // with a receipt shows plus.
            if (pointHistory.getPoint() < 0 || pointHistory.getReceiptNumber() == null || pointHistory.getReceiptNumber().length() == 0) {
                holder.imageView.setImageResource(R.drawable.ico_point_minus);
            } else {
                holder.imageView.setImageResource(R.drawable.ico_point_plus);
            }

            return convertView;
        }
    }

    private class ViewHolder {

        TextView dateTextView;
        TextView pointTextView;
        ImageView imageView;
        TextView nameTextView;
    }
}
