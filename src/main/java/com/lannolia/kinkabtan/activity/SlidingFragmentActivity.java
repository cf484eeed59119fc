/*
 * Makes a SlidingMenu the whole window content in onCreate. setContentView is rerouted so that a
 * subclass's layout becomes the menu's front content, and setBehindContentView puts a layout in
 * the menu behind it; toggle and showContent pass straight to the menu. Subclasses must call
 * super.onCreate before either setter, because both use the menu made there.
 */
package com.lannolia.kinkabtan.activity;

import android.os.Bundle;

import com.slidingmenu.lib.SlidingMenu;

import org.holoeverywhere.app.Activity;

/**
 * Activity whose window content is a SlidingMenu: setContentView puts the layout above, and
 * setBehindContentView puts the menu layout behind it.
 */
public class SlidingFragmentActivity extends Activity {
    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
        super.setContentView(mSlidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with the menu as parent but attachToRoot false keeps the root's layout params
        // and leaves the adding to setContent.
        mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    public void showContent() {
        mSlidingMenu.showContent();
    }
}
