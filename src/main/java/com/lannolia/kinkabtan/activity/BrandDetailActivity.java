/*
 * Shows one brand passed in the launching intent: its title and description, and a swipeable pager
 * of its images with a circle indicator. The pager's pages come from a flat URL list built once in
 * onCreate, so the list must exist before the adapter is set. A click on the Facebook icon opens
 * the brand's page, using the Facebook app when it is installed. A click on the map icon returns
 * to the main screen's store-location page, filtered by the brand title.
 */
package com.lannolia.kinkabtan.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.commonsware.cwac.layouts.AspectLockedRelativeLayout;
import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.fragment.SlideFragment;
import com.lannolia.kinkabtan.model.Brand;
import com.lannolia.kinkabtan.model.BrandImage;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class BrandDetailActivity extends BaseActivity {
	
	private static final double ASPECT_RATIO = 1.7763157894736843;
	
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private TextView mTitleTextView;
    private TextView mDescTextView;
    private Brand mBrand;
    private CirclePageIndicator mIndicator;
    private ArrayList<String> mImageUrlList;
    private AspectLockedRelativeLayout mAspectLayout;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_detail_activity);
		
		setActionBarTitle(Util.getPageName(MainActivity.Page.BRAND));
		
		// The Brand extra is required, because it is read straight away for the title, the
		// description and the image lists.
		mBrand = (Brand) getIntent().getSerializableExtra(Constant.BRAND_INSTANCE);
				
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		
		mTitleTextView = (TextView) findViewById(R.id.text_title);
		mDescTextView = (TextView) findViewById(R.id.text_description);
		mAspectLayout = (AspectLockedRelativeLayout) findViewById(R.id.layout_aspect);
		mAspectLayout.setAspectRatio(ASPECT_RATIO);
		
		mTitleTextView.setText(mBrand.getTitle());
		mDescTextView.setText(mBrand.getDescription());
		
		createImageList();
		
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
	}
    
    /**
     * Brand images come first, then product images. With 2 brand images and 3 product images,
     * pager positions 0–1 show brand images and positions 2–4 show product images.
     */
    private void createImageList() {
    	mImageUrlList = new ArrayList<String>();
    	for(BrandImage image : mBrand.getImageList()) mImageUrlList.add(image.getUrl());
    	for(BrandImage image : mBrand.getProductImageList()) mImageUrlList.add(image.getUrl());
    }
    
    private class PagerAdapter extends FragmentStatePagerAdapter {

    	public PagerAdapter(FragmentManager fm) {
    		super(fm);
    	}

    	@Override
    	public Fragment getItem(int position) {
    		// Each page receives its own URL, the whole list and its position.
    		return SlideFragment.newInstance(1, mImageUrlList.get(position), mImageUrlList, position);
    	}

    	@Override
    	public int getCount() {
    		return mImageUrlList != null ? mImageUrlList.size() : 0;
    	}
    	
		
    }
    
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imageView_facebook:
			Intent intent = null;
			try {
				// getPackageInfo throws NameNotFoundException when the app is absent, and the
				// catch block then switches to the brand's web URL.
				getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + mBrand.getFacebookId())); //Tries to make intent with FB's URI
				} catch (PackageManager.NameNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBrand.getFacebookUrl())); //catches and opens a url to the desired page
			}
			startActivity(intent);
			break;
		case R.id.imageView_map:
			Intent mapIntent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP reuses an existing MainActivity in the task and closes the activities
			// above it, including this one.
			mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mapIntent.putExtra(Constant.PAGE, MainActivity.Page.STORE_LOCATION);
			mapIntent.putExtra(Constant.STORE_FILTER, mBrand.getTitle());
			startActivity(mapIntent);
			break;
		}
	}
	
	@Override
	protected boolean canRefresh() {
		return false;
	}
}
