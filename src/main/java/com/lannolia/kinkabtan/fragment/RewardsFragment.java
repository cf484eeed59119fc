/*
 * Shows the rewards page as one centred TextView with the coming_soon text and no data behind it;
 * onRefresh does nothing and canRefresh returns false.
 */
package com.lannolia.kinkabtan.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannolia.kinkabtan.R;

import org.holoeverywhere.LayoutInflater;

/**
 * The rewards page has no service behind it yet; it only says so.
 */
public class RewardsFragment extends HEPageFragment {

    // Static
    public static RewardsFragment newInstance() {
        return new RewardsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The TextView, created from the activity's context, is the whole view, so the page uses
        // no layout file.
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.coming_soon);
        return textView;
    }

    /*-------------------- IPager --------------------*/

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean canRefresh() {
        return false;
    }
}
