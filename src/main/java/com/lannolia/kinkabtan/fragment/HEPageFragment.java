/*
 * Base class for pager pages that tracks two flags, lifecycle pause and pager selection, and
 * offers one loading dialog per page. isPaused is true when either flag shows the page is not in
 * use, so subclasses can hide content in both cases. showLoadingDialog and hideLoadingDialog share
 * mLoadingDialogFragment, so repeated shows create one dialog and a hide lets the next show create
 * a new one.
 */
package com.lannolia.kinkabtan.fragment;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.utility.Constant;

import org.holoeverywhere.app.Fragment;

public abstract class HEPageFragment extends Fragment implements IPager {
    private boolean mIsSelected;
    private boolean mIsPaused;
    private LoadingDialogFragment mLoadingDialogFragment;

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

    @Override
    public void doRefresh() {

    }

    @Override
    public final boolean isPaused() {
        return (mIsPaused || !isSelected());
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

    protected void showLoadingDialog() {
        if (mLoadingDialogFragment == null) {
            mLoadingDialogFragment = LoadingDialogFragment.newInstance(getResources().getString(R.string.loading_data));
            mLoadingDialogFragment.show(getChildFragmentManager(), Constant.TAG_LOADING_DIALOG);
        }
    }

    protected void hideLoadingDialog() {
        if (mLoadingDialogFragment != null) {
            mLoadingDialogFragment.dismiss();
            mLoadingDialogFragment = null;
        }
    }
}
