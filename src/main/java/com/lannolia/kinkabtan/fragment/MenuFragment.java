/*
 * Builds the side menu as a list whose rows come from the host's page list and the account's login
 * state. The host must implement Menuable, and this is checked in onActivityCreated before the
 * adapter is built. Row 0 is the profile row or the log-in row, the page rows follow, then a
 * log-out row only when logged in, and a powered-by row last. Because pages start at row 1, page
 * indices and list positions differ by one wherever this code crosses between them. Logging out
 * clears the account and the Facebook session, then rebuilds the adapter so the rows are counted
 * again.
 */
package com.lannolia.kinkabtan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.activity.LoginActivity;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Util;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MenuFragment extends Fragment {

    /**
     * Every index and position here refers to the host's page list, not to menu rows. The menu
     * adds or removes the one-row offset itself.
     */
    public interface Menuable {
        ArrayList<MainActivity.Page> getPageList();
        void selectPage(int index);
        int getPagePosition(MainActivity.Page page);
        int getSelectedPagePosition();
        void refreshPagePosotion(int position);
    }

    private ListView mListView;
    private MenuAdapter mAdapter;
    private Menuable mMenuable;
    private Account mAccount;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.menu_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup activity

        if (getActivity() instanceof Menuable) {
            mMenuable = (Menuable) getActivity();
        } else {
            throw new RuntimeException("Activity must implement Menuable");
        }

        mAccount = Account.getInstance();
        mAdapter = new MenuAdapter();
        mListView.setAdapter(mAdapter);
        // The +1 skips the profile or log-in row, so page 0 is checked as row 1.
        mListView.setItemChecked(mMenuable.getSelectedPagePosition() + 1, true);

        setListeners();
    }

    private void setListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's view type, not its position alone, decides the action, because the
                // log-out and powered-by rows move with the page count.
                int type = mAdapter.getItemViewType(position);

                if (type == MenuAdapter.VIEW_TYPE_LOG_IN) {
                    Intent intent = new Intent(MenuFragment.this.getActivity().getApplicationContext(), LoginActivity.class);
                    MenuFragment.this.startActivity(intent);
                    getActivity().finish();
                } else if (type == MenuAdapter.VIEW_TYPE_MENU) {
                    // Row 1 is page 0, so the header row is subtracted here.
                    mMenuable.selectPage(position - 1);
                } else if (type == MenuAdapter.VIEW_TYPE_LOG_OUT) {
                    // The active Facebook session is closed and cleared when there is one, and the
                    // active session is then set to null in every case.
                    mAccount.clear();
                    if (Session.getActiveSession() != null) {
                        Session.getActiveSession().closeAndClearTokenInformation();
                    }
                    Session.setActiveSession(null);
                    // A fresh adapter makes the list recount its rows and types for the logged-out
                    // state. The host is then asked to refresh its current page position.
                    mAdapter = new MenuAdapter();
                    mListView.setAdapter(mAdapter);
                    mMenuable.refreshPagePosotion(mMenuable.getSelectedPagePosition());
                }
            }
        });
    }

    /**
     * Called with a page index. The +1 maps it to its menu row, and nothing happens before
     * onCreateView has found the list.
     */
    public void onPageSelected(int index) {

        if (mListView != null) {
            mListView.setItemChecked(index + 1, true);
        }
    }

    /**
     * Example with 4 pages when logged in: 7 rows, with profile at 0, pages at 1 to 4, log-out at
     * 5 and powered-by at 6. When logged out there are 6 rows, with log-in at 0, pages at 1 to 4
     * and powered-by at 5.
     */
    private class MenuAdapter extends BaseAdapter {

        private static final int VIEW_TYPE_PROFILE = 0;
        private static final int VIEW_TYPE_LOG_IN = 1;
        private static final int VIEW_TYPE_MENU = 2;
        private static final int VIEW_TYPE_LOG_OUT = 3;
        private static final int VIEW_TYPE_POWERED_BY = 4;
        private LayoutInflater mLayoutInflater;
        private ImageLoader mImageLoader;

        public MenuAdapter() {
            mImageLoader = Util.getImageLoader(Util.getApplicationContext());
            mLayoutInflater = MenuFragment.this.getActivity().getLayoutInflater();
        }

        /**
         * The count is pages + 1 for the header row, + 1 for log-out when logged in, + 1 for
         * powered-by. It is 0 until the host and its page list are available.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (mMenuable != null && mMenuable.getPageList() != null) {
                count += mMenuable.getPageList().size() + 1;

                if (mAccount.isLoggedIn()) {
                    count += 1;
                }

                count += 1;
            }
            return count;
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * The checks run in order. The log-out test only matches when logged in, and the
         * powered-by position moves back one row when logged out. Every other row is taken as a
         * page.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return mAccount.isLoggedIn() ? VIEW_TYPE_PROFILE : VIEW_TYPE_LOG_IN;
            } else if (mAccount.isLoggedIn() && position == mMenuable.getPageList().size() + 1) {
                return VIEW_TYPE_LOG_OUT;
            } else if (position == mMenuable.getPageList().size() + (mAccount.isLoggedIn() ? 2 : 1)) {
                return VIEW_TYPE_POWERED_BY;
            } else {
                return VIEW_TYPE_MENU;
            }
        }

        /**
         * The profile and powered-by rows cannot be clicked. The log-in, page and log-out rows
         * can.
         */
        @Override
        public boolean isEnabled(int position) {
            int type = getItemViewType(position);
            return type != VIEW_TYPE_PROFILE && type != VIEW_TYPE_POWERED_BY;
        }

        /**
         * Only profile and page rows have an item. Log-in, log-out and powered-by rows return
         * null.
         */
        @Override
        public Object getItem(int i) {

            Object item = null;

            switch (getItemViewType(i)) {
                case VIEW_TYPE_PROFILE:
                    item = mAccount;
                    break;
                case VIEW_TYPE_MENU:
                    ArrayList<MainActivity.Page> pageList = mMenuable.getPageList();
                    item = pageList.get(i - 1);
                    break;
            }
            return item;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            int type = getItemViewType(i);

            View result;
            if (type == VIEW_TYPE_PROFILE) {
                result = getAccountView(i, view, viewGroup);
            } else if (type == VIEW_TYPE_LOG_IN) {
                result = getLogInView(i, view, viewGroup);
            } else if (type == VIEW_TYPE_LOG_OUT) {
                result = getLogOutView(i, view, viewGroup);
            } else if (type == VIEW_TYPE_POWERED_BY) {
                result = getPoweredByView(i, view, viewGroup);
            } else {
                result = getMenuView(i, view, viewGroup);
            }

            return result;
        }

        /**
         * The code line is always blanked. The account's profile URL is requested at 64 dp in
         * pixels and loaded only when it is non-empty.
         */
        public View getAccountView(int i, View view, ViewGroup viewGroup) {

            Account account = (Account) getItem(i);

            AccountViewHolder gvh;

            if (view == null) {

                view = mLayoutInflater.inflate(R.layout.menu_profile_item, viewGroup, false);
                gvh = new AccountViewHolder();
                gvh.imageView = (RoundedImageView) view.findViewById(R.id.imageView);
                gvh.nameTextView = (TextView) view.findViewById(R.id.textView_name);
                gvh.codeTextView = (TextView) view.findViewById(R.id.textView_code);
                gvh.imageView.setCornerRadius((float) Util.dpToPixel(8));
                view.setTag(gvh);

            } else {
                gvh = (AccountViewHolder)view.getTag();

            }

            String profileImageUrl = account.getProfileUrl(Util.dpToPixel(64));

            // The placeholder is set first, so a recycled row does not keep the previous image
            // while a new one loads, or when there is no URL.
            gvh.imageView.setImageResource(R.drawable.icon_profile);
            gvh.nameTextView.setText(account.getName());
            gvh.codeTextView.setText("");

            if (profileImageUrl.length() > 0) {
                mImageLoader.displayImage(profileImageUrl, gvh.imageView);
            }

            return view;
        }

        public View getMenuView(int i, View view, ViewGroup viewGroup) {

            MainActivity.Page page = (MainActivity.Page) getItem(i);

            ViewHolder vh;

            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.menu_item, viewGroup, false);
                vh = new ViewHolder();
                vh.imageView = (ImageView) view.findViewById(R.id.imageView);
                view.setTag(vh);
            } else {
                vh = (ViewHolder)view.getTag();
            }

            // The width is scaled to keep the icon's proportions at the row's set height. With a
            // layout height of 48 px and an icon of 200 by 100, the ratio is 0.48 and the width
            // becomes 96.
            vh.imageView.setImageDrawable(Util.getPageIcon(page));
            double ratio = (double)vh.imageView.getLayoutParams().height / vh.imageView.getDrawable().getIntrinsicHeight();
            vh.imageView.getLayoutParams().width = (int) (vh.imageView.getDrawable().getIntrinsicWidth() * ratio);

            return view;
        }

        /**
         * The log-in, log-out and powered-by rows are fixed layouts, so a recycled view is
         * returned as it is.
         */
        public View getLogInView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.menu_log_in_item, viewGroup, false);
            }

            return view;
        }

        public View getLogOutView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.menu_log_out_item, viewGroup, false);
            }

            return view;
        }

        public View getPoweredByView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.menu_powered_by_item, viewGroup, false);
            }

            return view;
        }

        private class AccountViewHolder {
            RoundedImageView imageView;
            TextView nameTextView;
            TextView codeTextView;
        }

        private class ViewHolder {
            ImageView imageView;
        }
    }
}
