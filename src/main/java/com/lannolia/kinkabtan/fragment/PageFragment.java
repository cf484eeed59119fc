/*
 * Base page fragment that tracks whether the lifecycle has paused it and whether setSelected
 * marked it selected, exposing both through IPager along with a do-nothing default refresh and
 * canRefresh true.
 */
package com.lannolia.kinkabtan.fragment;

import android.support.v4.app.Fragment;

public abstract class PageFragment extends Fragment implements IPager {

    private boolean mIsPaused;
    private boolean mIsSelected;

    /*---------- Activity delegate ---------*/

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    /*-------------------- IPager --------------------*/

    @Override
    public void doRefresh() {
        // To be overridden
    }

    @Override
    public final boolean isPaused() {
        // A page counts as paused until setSelected(true) is called, even while it is resumed.
        return mIsPaused || !mIsSelected;
    }

    @Override
    public final boolean isSelected() {
        return mIsSelected;
    }

    @Override
    public final void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    @Override
    public boolean canRefresh() {
        return true;
    }
}
