/*
 * Runs the app's main screen: a sliding side menu sits behind a ViewPager of fragment pages, with
 * a bottom bar of shortcut icons and a custom action bar holding a title and refresh and search
 * controls. Page positions come from the fixed list built in setupPages. selectPage moves the
 * pager and highlights the bottom icon, then either closes the menu, whose close listener
 * continues the work, or calls manageFragmentLifeCycle directly. That method pauses the old
 * fragment and resumes the new one, setting up the bar through the IPager, ISearchable and
 * IUnslidable types the fragment implements. On creation it also checks Play Services, then reuses
 * a GCM registration id cached per app version or fetches a new one, and sends it to the server
 * for a logged-in user.
 */
package com.lannolia.kinkabtan.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.SetUserGCMService;
import com.lannolia.kinkabtan.fragment.BrandFragment;
import com.lannolia.kinkabtan.fragment.ContactUsFragment;
import com.lannolia.kinkabtan.fragment.EmptyFragment;
import com.lannolia.kinkabtan.fragment.Filterable;
import com.lannolia.kinkabtan.fragment.IPager;
import com.lannolia.kinkabtan.fragment.MemberCardFragment;
import com.lannolia.kinkabtan.fragment.MenuFragment;
import com.lannolia.kinkabtan.fragment.NewsFragment;
import com.lannolia.kinkabtan.fragment.PointHistoryFragment;
import com.lannolia.kinkabtan.fragment.RewardsFragment;
import com.lannolia.kinkabtan.fragment.SettingsFragment;
import com.lannolia.kinkabtan.fragment.StoreLocationFragment;
import com.lannolia.kinkabtan.fragment.VoucherFragment;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;
import com.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.holoeverywhere.widget.Toast;

/**
 * The side menu fragment drives navigation through the overridden Menuable methods (getPageList,
 * getSelectedPagePosition, selectPage, getPagePosition, refreshPagePosotion); Filterable lets
 * other code open search with preset text.
 */
public class MainActivity extends SlideBaseActivity implements MenuFragment.Menuable, Filterable {
	
	/**
	 * Pager positions follow mPageList, not this declaration order, and a Page left out of that
	 * list has position -1.
	 */
	public enum Page {
		BRAND,
		MEMBER_CARD,
		REWARDS,
		VOUCHER,
		HISTORY,
		NEWS,
		STORE_LOCATION,
		CONTACT_US,
		SETTINGS
	}
	
	/**
	 * A fragment implementing this switches off the swipe over the content that opens the side
	 * menu.
	 */
	public interface IUnslidable {}
	
	/**
	 * A fragment implementing this shows the search icon and receives every edit of the search
	 * field, and an empty keyword when search closes.
	 */
	public interface ISearchable {
		void onSearchChange(String keyword);
	}
	
	/**
	 * The key and PROPERTY_APP_VERSION are both stored in the GCM preferences file, so a cached id
	 * can be matched to the version that saved it.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code passed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = "Kinkabtan GCM";
	
	private ImageView mToggleImageView;
	
	private TextView mActionBarTitleTextView;

	/**
	 * The fragment treated as visible: it is first set by the adapter's instantiateItem, later by
	 * manageFragmentLifeCycle, and it receives refresh clicks and search text.
	 */
	private Fragment mCurrentFragment;
	private ViewPager mViewPager;
	/**
	 * Maps each position to a Page; the adapter, bottom bar, title and side menu all read it.
	 */
	private ArrayList<Page> mPageList;
	private ImageView mBtmMyCardImageView;
	private ImageView mBtmBrandImageView;
	private ImageView mBtmRewardsImageView;
	private ImageView mBtmVoucherImageView;
	private ImageView mBtmNewsImageView;
	
	/**
	 * The bottom icon now marked selected, or null when the current page has no bottom icon.
	 */
	private ImageView mSelectedBtmMenuImageView;
	
	private MenuFragment menuFragment;
	
	private ImageView mRefreshImageView;
	private ImageView mSearchImageView;
	private EditText mSearchEditText;
	private ImageView mCloseSearchImageView;
	private MenuPagerAdapter mAdapter;

	/**
	 * Optional intent extra, handed to the store location fragment when it is created.
	 */
	private String mStoreFilter;
	
	/**
	 * An empty string means no usable id; it is set on the main thread by setupGCM or on a worker
	 * thread by registerInBackground.
	 */
	private String mRegId;
	private GoogleCloudMessaging mGCM;
	
	/**
	 * Puts a MenuFragment into the behind view and styles the sliding menu; full-screen touch is
	 * only the default, since each page change sets the touch mode again.
	 */
	@Override
	public void initBeforeSetViewPager(Bundle savedInstanceState) {
		setBehindContentView(R.layout.menu_frame);
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        menuFragment = MenuFragment.newInstance();
        t.replace(R.id.menu_frame, menuFragment);
        t.commit();

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both extras are optional; with no page given, the pager's current item is shown.
		Page initialPage = (Page) getIntent().getSerializableExtra(Constant.PAGE);
		mStoreFilter = getIntent().getStringExtra(Constant.STORE_FILTER);
		
		setupActionBar();
		
		setContentView(R.layout.main_activity);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mBtmMyCardImageView = (ImageView) findViewById(R.id.imageView_btm_card);
		mBtmBrandImageView = (ImageView) findViewById(R.id.imageView_btm_brand);
		mBtmRewardsImageView = (ImageView) findViewById(R.id.imageView_btm_rewards);
		mBtmVoucherImageView = (ImageView) findViewById(R.id.imageView_btm_voucher);
		mBtmNewsImageView = (ImageView) findViewById(R.id.imageView_btm_news);
		
		// Must run before the adapter is made, since getCount and getItem read mPageList.
		setupPages();
		
		mAdapter = new MenuPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		
		setListeners();
		
		int initialPagePosition;
		if (initialPage != null) {
			initialPagePosition = getPagePosition(initialPage);
		} else {
			initialPagePosition = mViewPager.getCurrentItem();
		}
		Page currentPage = mPageList.get(initialPagePosition);
		setActionBarTitle(Util.getPageName(currentPage));
		// selectPage also highlights the bottom icon, informs the side menu and logs an analytics
		// event.
		selectPage(initialPagePosition);
		
		setupGCM();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on every resume, so this may show the error dialog or finish the activity.
		checkPlayServices();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the app's stored language again after the device configuration changes.
		Util.setLanguage(Util.getLanguage());
	}
	
	/**
	 * Replaces the standard bar with a full-width custom view; setActionBarListeners must come
	 * after the view fields are found.
	 */
	private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
		View view = getLayoutInflater().inflate(R.layout.main_action_bar, null);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		mActionBarTitleTextView = (TextView) view.findViewById(R.id.textView_title);
		mToggleImageView = (ImageView) view.findViewById(R.id.imageView_toggle);
		mRefreshImageView = (ImageView) view.findViewById(R.id.imageView_refresh);
		mSearchImageView = (ImageView) view.findViewById(R.id.imageView_search);
		mSearchEditText = (EditText) view.findViewById(R.id.editText_search);
		mCloseSearchImageView = (ImageView) view.findViewById(R.id.imageView_close_search);
		
		mActionBarTitleTextView.setTypeface(Util.getThaiTypeface());
		
		setActionBarListeners();
	}
	
	/**
	 * An empty stored id (none saved, or saved by another app version) starts a new registration;
	 * otherwise the stored id is sent to the server again on each create.
	 */
	private void setupGCM() {
		if (checkPlayServices()) {
			mGCM = GoogleCloudMessaging.getInstance(this);
			mRegId = getRegistrationId(getApplicationContext());

			if (mRegId.length() == 0) {
				registerInBackground();
			} else {
				sendGCMIdToServer();
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
	}
	
	private void setActionBarListeners() {
		mToggleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		
		mRefreshImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh only reaches fragments that implement IPager; other pages ignore the
				// click.
				if (mCurrentFragment != null && IPager.class.isAssignableFrom(mCurrentFragment.getClass())) {
					IPager fragment = (IPager) mCurrentFragment;
					fragment.onRefresh();
				}
			}
		});
		
		mSearchImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing first means every new search starts from an empty keyword.
				mSearchEditText.setText("");
				setSearchState(true);
			}
		});
		
		mCloseSearchImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchState(false);
			}
		});
		
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke goes straight to the current fragment, with no delay.
				onCustomSearchChange(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
		});
	}
	
	protected void onCustomSearchChange(String text) {
		// isInstance is false for null, so this does nothing before a current fragment exists.
		if (ISearchable.class.isInstance(mCurrentFragment)) {
			ISearchable fragment = (ISearchable) mCurrentFragment;
			fragment.onSearchChange(text);
		}
	}

	private void setActionBarTitle(String title) {
		mActionBarTitleTextView.setText(title);
	}
	
	private void setBottomMenuListeners() {
		// One listener serves all five icons and tells them apart by view id.
		BottomMenuClickListener listener = new BottomMenuClickListener();
		mBtmMyCardImageView.setOnClickListener(listener);
		mBtmBrandImageView.setOnClickListener(listener);
		mBtmRewardsImageView.setOnClickListener(listener);
		mBtmVoucherImageView.setOnClickListener(listener);
		mBtmNewsImageView.setOnClickListener(listener);
	}
	
	private void setupPages() {
		// Order sets positions: BRAND 0, MEMBER_CARD 1, REWARDS 2, VOUCHER 3, HISTORY 4, NEWS 5,
		// STORE_LOCATION 6, SETTINGS 7.
		mPageList = new ArrayList<Page>();
		mPageList.add(Page.BRAND);
		mPageList.add(Page.MEMBER_CARD);
		mPageList.add(Page.REWARDS);
		mPageList.add(Page.VOUCHER);
		mPageList.add(Page.HISTORY);
		mPageList.add(Page.NEWS);
		mPageList.add(Page.STORE_LOCATION);
		mPageList.add(Page.SETTINGS);
		
		// A limit equal to the page count keeps every created page's fragment alive, so the
		// adapter's map can return any page once it has been built.
		mViewPager.setOffscreenPageLimit(mPageList.size());
	}
	
	private void setListeners() {
		setBottomMenuListeners();
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			// A swipe only updates the title here; fragment switching runs from selectPage or when
			// the menu closes.
			@Override
			public void onPageSelected(int position) {
				Page currentPage = mPageList.get(position);
				setActionBarTitle(Util.getPageName(currentPage));
			}
		});
		
		// When selectPage finds the menu open it only closes it, and this callback then finishes
		// the page switch.
		getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				manageFragmentLifeCycle();
			}
		});
	}
	
	/**
	 * Does nothing when the fragment at the current position is already mCurrentFragment, so
	 * closing the menu again does not refresh the page twice. Otherwise the old fragment is
	 * deselected and paused, the bar is set up for the new one, and the new one is resumed and
	 * refreshed.
	 */
	private void manageFragmentLifeCycle() {
		int position = mViewPager.getCurrentItem();
		Fragment fragment = mAdapter.getFragment(position);
		
		if (mCurrentFragment != fragment) {
			if (mCurrentFragment != null) {
				if (IPager.class.isInstance(mCurrentFragment)) {
					IPager currentFragment = (IPager) mCurrentFragment;
					currentFragment.setSelected(false);
				}
				mCurrentFragment.onPause();
			}
			
			if (IPager.class.isInstance(fragment)) {
				IPager pager = (IPager) fragment;
				pager.setSelected(true);
				// The flag must be stored before setSearchEnable, because setSearchState reads it
				// when it shows or hides the refresh icon.
				setDisplayRefreshButton(pager.canRefresh());
			} else {
				setDisplayRefreshButton(false);
			}

			if (ISearchable.class.isInstance(fragment)) {
				setSearchEnable(true);
			} else {
				setSearchEnable(false);
			}
			
			if (IUnslidable.class.isInstance(fragment)) {
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			} else {
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
			
			mCurrentFragment = fragment;
			// These calls go straight to the fragment's own callbacks rather than through the
			// FragmentManager.
			mCurrentFragment.onResume();
			
			if (IPager.class.isInstance(fragment)) {
				IPager pager = (IPager) fragment;
				pager.doRefresh();
			}
		}
	}

	/**
	 * Only read when setSearchState leaves search mode; changing it alone does not update the
	 * view.
	 */
	private boolean mShowRefreshButton = true;
	private void setDisplayRefreshButton(boolean enable) {
		mShowRefreshButton = enable;
	}
	

	/**
	 * Skipped for a logged-out user; the server's answer is ignored.
	 */
	private void sendGCMIdToServer() {
		if (Account.getInstance().isLoggedIn()) {
			Api.setUserGCM(Account.getInstance().getToken(), mRegId, new SetUserGCMService.SetUserGCMServiceListener() {
				@Override
				public void onResponse(boolean success) {
				}
			});
		}
	}
	
	/**
	 * Kept across page changes: setSearchEnable(true) brings back whatever search state was last
	 * set.
	 */
	private boolean mSearching;
	private void setSearchEnable(boolean enable) {
		if (enable) {
			mSearchImageView.setVisibility(View.VISIBLE);
			setSearchState(mSearching);
		} else {
			setSearchState(false);
			mSearchImageView.setVisibility(View.GONE);
			mSearchEditText.setVisibility(View.GONE);
			mCloseSearchImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Search mode hides the title, search and refresh icons, shows the field and asks for the
	 * keyboard. Leaving restores them and sends "" to the current fragment so its filter clears.
	 */
	private void setSearchState(boolean searching) {
		mSearching = searching;
		if (mSearching) {
			mSearchEditText.setVisibility(View.VISIBLE);
			mCloseSearchImageView.setVisibility(View.VISIBLE);
			mActionBarTitleTextView.setVisibility(View.GONE);
			mSearchImageView.setVisibility(View.GONE);
			mRefreshImageView.setVisibility(View.GONE);
			mSearchEditText.requestFocus();
			
			// Show keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(mSearchEditText, 0);
		} else {
			mSearchEditText.clearFocus();
			mSearchEditText.setVisibility(View.GONE);
			mCloseSearchImageView.setVisibility(View.GONE);
			mActionBarTitleTextView.setVisibility(View.VISIBLE);
			mSearchImageView.setVisibility(View.VISIBLE);
			mRefreshImageView.setVisibility(mShowRefreshButton ? View.VISIBLE : View.GONE);
			
			// Hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			
			// Goes through the same path as typing, so only an ISearchable fragment sees it.
			onCustomSearchChange("");
		}
	}
	
	@Override
	public void setFilter(String filter) {
		setSearchState(true);
		mSearchEditText.setText(filter);
	}
	
	private class BottomMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An id not in the switch leaves page null, so the click does nothing.
			Page page = null;
			switch (v.getId()) {
			case R.id.imageView_btm_brand:
				page = Page.BRAND;
				break;
			case R.id.imageView_btm_card:
				page = Page.MEMBER_CARD;
				break;
			case R.id.imageView_btm_rewards:
				page = Page.REWARDS;
				break;
			case R.id.imageView_btm_voucher:
				page = Page.VOUCHER;
				break;
			case R.id.imageView_btm_news:
				page = Page.NEWS;
				break;
			}
			
			if (page != null) {
				int position = getPagePosition(page);
				if (position != -1) {
					selectPage(position);
				}
			}
		}
	}
	
	/**
	 * A state adapter that also records which fragment is live at each position, so the activity
	 * can reach pages directly.
	 */
	private class MenuPagerAdapter extends FragmentStatePagerAdapter {
		private SparseArray<Fragment> mFragmentMap = new SparseArray<Fragment>();
		
		public MenuPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Makes a new fragment every time; the base class calls this only when it has no saved
			// fragment to reuse.
			return getPageFragment(mPageList.get(position));
		}

		@Override
		public int getCount() {
			// Returns 0 before setupPages has run.
			return mPageList != null ? mPageList.size() : 0;
		}
		
		@Override
		public Fragment instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragmentMap.put(position, fragment);
			
			if (mViewPager.getCurrentItem() == position) {
				mCurrentFragment = fragment;
				// Stored before setSearchEnable, which applies the refresh button's visibility through
				// setSearchState.
				setDisplayRefreshButton(IPager.class.isInstance(fragment) && ((IPager) fragment).canRefresh());
				if (ISearchable.class.isInstance(fragment)) {
					setSearchEnable(true);
				} else {
					setSearchEnable(false);
				}
				
				if (IUnslidable.class.isInstance(fragment)) {
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				} else {
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}
				
				if (IPager.class.isInstance(fragment)) {
					IPager pager = (IPager) fragment;
					pager.setSelected(true);
					pager.doRefresh();
				}
			}
			return fragment;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed before the base class drops it, so getFragment returns null for that
			// position from then on.
			mFragmentMap.remove(position);
			super.destroyItem(container, position, object);
		}
		
		/**
		 * Returns null for a position whose fragment is not currently instantiated.
		 */
		public Fragment getFragment(int position) {
			return mFragmentMap.get(position);
		}
	}
	
	/**
	 * Maps a Page to a new fragment; only STORE_LOCATION receives an argument, the intent's store
	 * filter.
	 */
	private Fragment getPageFragment(Page page) {
		Fragment fragment;

		switch (page) {
		case BRAND:
			fragment = BrandFragment.newInstance();
			break;
		case MEMBER_CARD:
			fragment = MemberCardFragment.newInstance();
			break;
		case REWARDS:
			fragment = RewardsFragment.newInstance();
			break;
		case VOUCHER:
			fragment = VoucherFragment.newInstance();
			break;
		case HISTORY:
			fragment = PointHistoryFragment.newInstance();
			break;
		case NEWS:
			fragment = NewsFragment.newInstance();
			break;
		case STORE_LOCATION:
			fragment = StoreLocationFragment.newInstance(mStoreFilter);
			break;
		case CONTACT_US:
			fragment = ContactUsFragment.newInstance();
			break;
		case SETTINGS:
			fragment = SettingsFragment.newInstance();
			break;
		default:
			fragment = new EmptyFragment();
			break;
		}
		
		return fragment;
	}
	
	@Override
	public int getSelectedPagePosition() {
		// Returns 0 before the pager exists.
		return mViewPager != null ? mViewPager.getCurrentItem() : 0;
	}
	
	@Override
	public ArrayList<Page> getPageList() {
		return mPageList;
	}
	
	@Override
	public void selectPage(int position) {
		mViewPager.setCurrentItem(position, false);
		updateBottomMenu();
		if (getSlidingMenu().isMenuShowing()) {
			showContent();
		} else {
			manageFragmentLifeCycle();
		}
		if (menuFragment != null) {
			menuFragment.onPageSelected(position);
		}
		
		// The bounds check only guards the analytics event; the name is lowercased with
		// underscores turned to spaces, e.g. STORE_LOCATION becomes "store location".
		if (position >= 0 && position < mPageList.size()) {
			String pageName = mPageList.get(position).name().toLowerCase(Locale.getDefault()).replace("_", " ");
			EasyTracker easyTracker = EasyTracker.getInstance(getApplicationContext());
			easyTracker.send(MapBuilder.createEvent("page_action", "enter_page", pageName, null).build());
		}
	}
	
	@Override
	public int getPagePosition(Page page) {
		int position = -1;
		for (int i = 0; i < mPageList.size(); i++) {
			if (mPageList.get(i) == page) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	@Override
	public void refreshPagePosotion(int position) {
		Fragment fragment = mAdapter.getFragment(position);
		if (fragment != null) {
			fragment.onPause();
			fragment.onResume();
		}
	}
	
	/**
	 * Clears the old highlight first; HISTORY, STORE_LOCATION and SETTINGS have no bottom icon, so
	 * on those pages no icon is highlighted.
	 */
	private void updateBottomMenu() {
		int position = mViewPager.getCurrentItem();
		Page page = mPageList.get(position);
		
		if (mSelectedBtmMenuImageView != null) {
			mSelectedBtmMenuImageView.setSelected(false);
		}
		
		ImageView selectedBtmMenuImageView = null;
		switch (page) {
		case BRAND:
			selectedBtmMenuImageView = mBtmBrandImageView;
			break;
		case MEMBER_CARD:
			selectedBtmMenuImageView = mBtmMyCardImageView;
			break;
		case REWARDS:
			selectedBtmMenuImageView = mBtmRewardsImageView;
			break;
		case VOUCHER:
			selectedBtmMenuImageView = mBtmVoucherImageView;
			break;
		case NEWS:
			selectedBtmMenuImageView = mBtmNewsImageView;
			break;
		default:
			break;
		}
		
		mSelectedBtmMenuImageView = selectedBtmMenuImageView;
		
		if (mSelectedBtmMenuImageView != null) {
			mSelectedBtmMenuImageView.setSelected(true);
		}
	}
	
	@Override
	public Resources getResources() {
		return Util.getResources();
	}
	
	/**
	 * Set by the first back press and cleared by a posted task 2000 ms later; a second press while
	 * it is set exits through the base class.
	 */
	private boolean mDoubleBackToExitPressedOnce;
	@Override
	public void onBackPressed() {
		if (mDoubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			mDoubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please back once more to exit", Toast.LENGTH_SHORT).show();

			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					mDoubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}
	
	/**
	 * Returns true only for SUCCESS. A recoverable error shows the Play Services dialog; any other
	 * error finishes the activity. Both error cases return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Saves the id together with the current version code so getRegistrationId can reject it after
	 * an upgrade; commit writes synchronously, and here it is called from the worker thread.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
	
	/**
	 * Returns "" when no id is stored or when it was saved under another version code.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			Log.i(TAG, "Registration not found.");
			return "";
		}

		// A missing version reads as Integer.MIN_VALUE, which does not match the current code, so
		// the id is treated as absent.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	/**
	 * Registration blocks, so it runs off the main thread. The id is stored only when register
	 * succeeds; an IOException leaves nothing stored. onPostExecute runs on the main thread either
	 * way and sends mRegId only when one was obtained.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// setupGCM normally sets mGCM first; this covers the case where it is still
					// null.
					if (mGCM == null) {
						mGCM = GoogleCloudMessaging.getInstance(getApplicationContext());
					}
					// mRegId is written here on the worker thread and read in onPostExecute on the
					// main thread.
					mRegId = mGCM.register(Constant.GCM_SENDER_ID);
					sendRegistrationIdToBackend();
					storeRegistrationId(getApplicationContext(), mRegId);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void msg) {
				if (mRegId.length() > 0) {
					sendGCMIdToServer();
				}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Reads the installed versionCode. The app's own package should always be found, so a lookup
	 * failure is rethrown unchecked instead of returned.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
			.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	private SharedPreferences getGcmPreferences(Context context) {
		// A private preferences file named from "GCM_" plus the package name, shared by the store
		// and read methods.
		return getSharedPreferences("GCM_" + getPackageName(), Context.MODE_PRIVATE);
	}
	
	private void sendRegistrationIdToBackend() { }
	
}
