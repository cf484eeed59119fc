/*
 * Shows the signed-in member's vouchers as a list page. doRefresh sets the not-logged-in panel's
 * visibility when the view exists, then loadVouchers makes two requests in a row: card info for
 * the account token and merchant, then the voucher list for that card's member id. The reply is
 * stored in mVoucherList, which the inner adapter reads directly, reporting zero rows while
 * isPaused() holds or before any list has arrived. Tapping an enabled row opens the voucher-use
 * screen, and tapping the login image opens the login screen and finishes the host activity.
 * onPause records the scroll position and onResume restores it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.activity.LoginActivity;
import com.lannolia.kinkabtan.activity.UseVoucherActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.CardInfoService;
import com.lannolia.kinkabtan.api.web.GetVoucherListService;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.model.Card;
import com.lannolia.kinkabtan.model.Voucher;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.holoeverywhere.LayoutInflater;

public class VoucherFragment extends HEPageFragment {

    private ListView mListView;
    private ViewGroup mNotLoggedInLayout;
    private ImageView mLogInImageView;
    private ProgressBar mProgressBar;
    private VoucherAdpater mAdapter;
    private ArrayList<Voucher> mVoucherList;

    /**
     * Index of the first visible row and its top pixel offset, written in onPause and reapplied in
     * onResume; both start at 0, so a resume before any pause scrolls to the top.
     */
    private int mSavedFirstVisiblePosition;
    private int mSavedFirstVisibleTop;

    public static VoucherFragment newInstance() {
        return new VoucherFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.voucher_fragment, container, false);

        mListView = (ListView) v.findViewById(R.id.listView);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mNotLoggedInLayout = (ViewGroup) v.findViewById(R.id.layout_not_logged_in);
        mLogInImageView = (ImageView) v.findViewById(R.id.imageView_login);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Util.setViewFont(view, Util.getThaiTypeface());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter exists only from this point on, which is why the voucher callback checks
        // mAdapter for null before notifying.
        mAdapter = new VoucherAdpater();
        mListView.setAdapter(mAdapter);

        setListeners();
    }

    private void setListeners() {
        // ListView fires this only for rows the adapter reports as enabled, and isEnabled allows
        // only NEW vouchers. The chosen Voucher is passed whole as an extra under
        // Constant.VOUCHER_INSTANCE.
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Voucher voucher = mAdapter.getItem(position);
                Intent intent = new Intent(getActivity().getApplicationContext(), UseVoucherActivity.class);
                intent.putExtra(Constant.VOUCHER_INSTANCE, voucher);
                startActivity(intent);
            }
        });

        mLogInImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                // The host activity is finished after the login screen starts, so it leaves the
                // back stack.
                getActivity().finish();
            }
        });
    }

    /**
     * The voucher request depends on the member id from the card reply, so it is sent only after a
     * successful card reply that carries a card. Otherwise mVoucherList keeps whatever it held
     * before.
     */
    private void loadVouchers() {
        Api.cardInfo(Account.getInstance().getToken(), Constant.MERCHANT_ID,
                new CardInfoService.CardInfoServiceListener() {
                    @Override
                    public void onResponse(boolean success, Card card, CardInfoService.NoCardResponse response) {
                        // Progress and loading dialog are cleared as soon as the card reply
                        // arrives, before the voucher list is fetched, whether or not it
                        // succeeded. The view may not exist yet when doRefresh ran without one.
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        hideLoadingDialog();

                        if (success && card != null) {

                            Api.getVoucherList(Account.getInstance().getToken(), Constant.MERCHANT_ID,
                                    card.getMemberId(), new GetVoucherListService.GetVoucherListServiceListener() {
                                        @Override
                                        public void onResponse(boolean success, ArrayList<Voucher> voucherList) {
                                            // The reply is stored without checking success; if
                                            // voucherList is null, getCount turns that into zero
                                            // rows.
                                            mVoucherList = voucherList;

                                            if (mAdapter != null) {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                        }
                    }
                }
        );
    }

    @Override
    public void doRefresh() {
        super.doRefresh();

        // The panel is only toggled when the view exists, but vouchers are requested either way,
        // even when the account is not logged in.
        if (getView() != null) {
            if (Account.getInstance().isLoggedIn()) {
                mNotLoggedInLayout.setVisibility(View.GONE);
            } else {
                mNotLoggedInLayout.setVisibility(View.VISIBLE);
            }
        }

        loadVouchers();
    }

    @Override
    public void onRefresh() {
        // The dialog is shown before the request starts, so the card reply's hideLoadingDialog has
        // a dialog to close.
        showLoadingDialog();
        doRefresh();
    }

    /**
     * Reads the outer mVoucherList on every call instead of keeping its own copy, so replacing the
     * list and notifying is enough to update rows. getItem and isEnabled index that list directly
     * and hold only for positions below getCount.
     */
    private class VoucherAdpater extends BaseAdapter {

        /**
         * The month abbreviation follows the device locale at the moment the adapter is created.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        LayoutInflater mLayoutInflater;
        Drawable mNoneDrawable;
        ImageLoader mImageLoader;
        Typeface mTypeface;

        VoucherAdpater() {
            mLayoutInflater = getLayoutInflater();
            mNoneDrawable = new ColorDrawable(Color.WHITE);
            mImageLoader = Util.getImageLoader(Util.getApplicationContext());
            mTypeface = Util.getThaiTypeface();
        }

        @Override
        public int getCount() {
            // While paused the list reports no rows even if, say, five vouchers are loaded, so
            // onPause and onResume notify the adapter to empty and refill the list.
            return isPaused() || mVoucherList == null ? 0 : mVoucherList.size();
        }

        @Override
        public Voucher getItem(int position) {
            return mVoucherList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder viewHolder;
            Voucher voucher;

            voucher = getItem(position);

            // A new row is inflated only when there is no view to recycle. Its holder is kept in
            // the tag, and the font and corner radius are applied once here, so recycled rows keep
            // them.
            if (convertView == null) {
                v = mLayoutInflater.inflate(R.layout.voucher_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.imageView = (RoundedImageView) v.findViewById(R.id.imageView);
                viewHolder.brandNameTextView = (TextView) v.findViewById(R.id.textView_brand_name);
                viewHolder.expTitleTextView = (TextView) v.findViewById(R.id.textView_exp_title);
                viewHolder.expTextView = (TextView) v.findViewById(R.id.textView_exp);
                viewHolder.descriptionTextView = (TextView) v.findViewById(R.id.textView_description);
                viewHolder.badgeImageView = (ImageView) v.findViewById(R.id.imageView_badge);

                v.setTag(viewHolder);
                viewHolder.imageView.setCornerRadius((float) Util.dpToPixel(4));

                Util.setViewFont(v, mTypeface);
            } else {
                v = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.brandNameTextView.setText(voucher.getBrandName());
            viewHolder.descriptionTextView.setText(voucher.getDescription());
            viewHolder.expTextView.setText(sdf.format(voucher.getExpDate()));

            // A white placeholder is set first so that a recycled row does not show the previous
            // voucher's image while the new one loads.
            viewHolder.imageView.setImageDrawable(mNoneDrawable);
            mImageLoader.displayImage(voucher.getTypeUrl(), viewHolder.imageView);

            // Both branches set all four text colours, because a recycled row still carries the
            // colours of the voucher it showed before. Used vouchers take voucher_used throughout;
            // any other status, including null, uses voucher_not_used for brand and description
            // and voucher_exp for the expiry title and date.
            if (voucher.getStatus() == Voucher.Status.USED) {
                int color = getResources().getColor(R.color.voucher_used);
                viewHolder.brandNameTextView.setTextColor(color);
                viewHolder.descriptionTextView.setTextColor(color);
                viewHolder.expTitleTextView.setTextColor(color);
                viewHolder.expTextView.setTextColor(color);
            } else {
                int color = getResources().getColor(R.color.voucher_not_used);
                int colorExp = getResources().getColor(R.color.voucher_exp);
                viewHolder.brandNameTextView.setTextColor(color);
                viewHolder.descriptionTextView.setTextColor(color);
                viewHolder.expTitleTextView.setTextColor(colorExp);
                viewHolder.expTextView.setTextColor(colorExp);
            }

            if (voucher.getStatus() != null) {
                switch (voucher.getStatus()) {
                    case NEW:
                        viewHolder.badgeImageView.setImageResource(R.drawable.ico_vouchers_label_new);
                        break;
                    case USED:
                        viewHolder.badgeImageView.setImageResource(R.drawable.ico_vouchers_label_used);
                        break;
                    case EXPIRED:
                        viewHolder.badgeImageView.setImageResource(R.drawable.ico_vouchers_label_expired);
                        break;
                }
            } else {
                // With no status, the badge from a recycled row is cleared.
                viewHolder.badgeImageView.setImageDrawable(null);
            }

            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            Voucher voucher = getItem(position);
            // Only NEW vouchers are clickable; used, expired or null-status rows stay inert.
            return voucher.getStatus() == Voucher.Status.NEW;
        }
    }

    private class ViewHolder {
        RoundedImageView imageView;
        TextView brandNameTextView;
        TextView expTitleTextView;
        TextView expTextView;
        TextView descriptionTextView;
        ImageView badgeImageView;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mListView != null) {
            mSavedFirstVisiblePosition = mListView.getFirstVisiblePosition();
            // With no child views there is no row to measure, so the offset falls back to 0.
            mSavedFirstVisibleTop = mListView.getChildCount() > 0 ? mListView.getChildAt(0).getTop() : 0;
        }

        if (mAdapter != null) {
            // Notifying here makes the list query getCount again, which returns 0 while isPaused()
            // holds.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdapter != null) {
            // The adapter is notified before the selection is restored, so the rows exist again.
            // For example, a saved position 7 with top -40 puts row 7 forty pixels above the
            // list's top edge.
            mAdapter.notifyDataSetChanged();
        }

        if (mListView != null) {
            mListView.setSelectionFromTop(mSavedFirstVisiblePosition, mSavedFirstVisibleTop);
        }
    }
}
