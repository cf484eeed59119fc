// Stand-in for HoloEverywhere 2's DialogFragment: a support DialogFragment that hands
// HoloEverywhere's LayoutInflater to onCreateView, with show(FragmentManager) and setTitle(int).
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

public class DialogFragment extends android.support.v4.app.DialogFragment {

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(LayoutInflater.from(inflater), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void show(FragmentManager manager) {
        show(manager, getClass().getName());
    }

    public void setTitle(int titleResId) {
        getDialog().setTitle(titleResId);
    }
}
