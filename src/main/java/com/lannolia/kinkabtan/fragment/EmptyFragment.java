package com.lannolia.kinkabtan.fragment;

import android.support.v4.app.Fragment;

/**
 * Stands in the pager for a page that has no fragment of its own; it shows nothing.
 */
public class EmptyFragment extends Fragment {
}
