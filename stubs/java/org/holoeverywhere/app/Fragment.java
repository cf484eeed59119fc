// Stand-in for HoloEverywhere 2's Fragment: a support Fragment that hands HoloEverywhere's
// LayoutInflater to onCreateView and tells onAttach the HoloEverywhere Activity.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

public class Fragment extends android.support.v4.app.Fragment {

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            onAttach((Activity) activity);
        }
    }

    public void onAttach(Activity activity) {
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getLayoutInflater(null));
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(LayoutInflater.from(inflater), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
