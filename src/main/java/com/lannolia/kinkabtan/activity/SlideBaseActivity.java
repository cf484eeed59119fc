/*
 * Base for screens with a sliding menu. onCreate calls the abstract initBeforeSetViewPager hook
 * right after the superclass setup, and the home item toggles the menu.
 */
package com.lannolia.kinkabtan.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public abstract class SlideBaseActivity extends SlidingFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBeforeSetViewPager(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Consumes the home/up press by calling the inherited toggle() instead of navigating
			// up.
			toggle();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public abstract void initBeforeSetViewPager(Bundle savedInstanceState);
}
