/*
 * Shows a full-screen pager of images, with the URL list and starting position taken from the
 * launching intent's extras. Each page is a URLSlideFragment for one URL, which the state-saving
 * adapter creates when needed. Neighbouring pages are separated by a 16 dp margin.
 */
package com.lannolia.kinkabtan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.fragment.URLSlideFragment;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import java.util.ArrayList;

public class ImageViewGalleryActivity extends BaseActivity {
	private ViewPager mViewPager;
	private int mCurrentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle("");
		// Turns off the refresh button that BaseActivity shows by default.
		setRefreshEnable(false);
		setContentView(R.layout.image_view_gallery_activity);

		// The intent must carry extras; if the position is missing, it reads as 0, the first
		// image.
		mCurrentIndex = getIntent().getExtras().getInt(Constant.SLIDE_POSITION);
		ArrayList<String> imageUrls = getIntent().getExtras().getStringArrayList(Constant.SLIDE_IMAGE_LIST);
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new URLSlideFragmentAdapter(getSupportFragmentManager(), imageUrls));
		// The start page is set only after the adapter is attached, so the pager knows the page
		// count.
		mViewPager.setCurrentItem(mCurrentIndex);
		mViewPager.setPageMargin(Util.dpToPixel(16));
	}

	
	private class URLSlideFragmentAdapter extends FragmentStatePagerAdapter {

		private final ArrayList<String> files;

		public URLSlideFragmentAdapter(FragmentManager fm, ArrayList<String> files) {
			super(fm);
			this.files = files;
		}

		@Override
		public Fragment getItem(int position) {
			return URLSlideFragment.newInstance(files.get(position), position);
		}

		@Override
		public int getCount() {
			return files.size();
		}
		
		
	}
}
