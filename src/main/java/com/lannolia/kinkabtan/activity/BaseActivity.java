/*
 * Serves as the base for the app's screens. During onCreate it replaces the action bar with a
 * custom view that holds a title, a back button and a refresh button, and sends their clicks to
 * hooks that subclasses can override. After the subclass has set its layout, onPostCreate applies
 * the Thai typeface through Util to the whole content tree. onStart and onStop report each visible
 * period to the analytics tracker.
 */
package com.lannolia.kinkabtan.activity;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.utility.Util;

import org.holoeverywhere.app.Activity;

public abstract class BaseActivity extends Activity {
	private TextView mActionBarTitleTextView;
	private ImageView mBackImageView;
	private ImageView mRefreshImageView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs inside super.onCreate, so a subclass may call setActionBarTitle or
		// setRefreshEnable only after its own super.onCreate call, and canRefresh is asked before
		// the subclass's onCreate body runs.
		setupActionBar();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Typeface tf = Util.getThaiTypeface();
		// onPostCreate follows the subclass's onCreate, so the views it added with setContentView
		// already exist when the font is applied.
		Util.setViewFont(getContentView(), tf);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Util.setLanguage(Util.getLanguage());
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		
		View v = getLayoutInflater().inflate(R.layout.action_bar, null);
		
	    actionBar.setDisplayHomeAsUpEnabled(false);
	    actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        
        mActionBarTitleTextView = (TextView) v.findViewById(R.id.textView_title);
        mBackImageView = (ImageView) v.findViewById(R.id.imageView_back);
        mRefreshImageView = (ImageView) v.findViewById(R.id.imageView_refresh);
        
        mActionBarTitleTextView.setTypeface(Util.getThaiTypeface());
        // This only sets the starting visibility; setRefreshEnable can change it later.
        mRefreshImageView.setVisibility(canRefresh() ? View.VISIBLE : View.GONE);
        
        setListeners();
	}
	
	private void setListeners() {
		mBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onActionBarBack();
			}
		});
		mRefreshImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onActionBarRefresh();
			}
		});
	}

	protected void setActionBarTitle(String title) {
		mActionBarTitleTextView.setText(title);
	}
	
	protected void setRefreshEnable(boolean enable) {
		mRefreshImageView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}
	
	public View getContentView() {
		// Returns the content frame that holds whatever the subclass passed to setContentView, not
		// the whole window.
		return getWindow().getDecorView().findViewById(android.R.id.content);
	}
	
	protected void onActionBarBack() {
		finish();
	}
    protected void onActionBarRefresh() {
    	
    }
    protected boolean canRefresh() {
    	return true;
    }

	@Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(getApplicationContext()).activityStart(this);
    }
 
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(getApplicationContext()).activityStop(this);
    }
}
