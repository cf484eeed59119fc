/*
 * Non-cancelable dialog that shows a single message while work runs. The message travels in the
 * arguments bundle set by newInstance and is copied into the text view in onActivityCreated, once
 * the view exists. display wraps creation and show under Constant.TAG_LOADING_DIALOG and returns
 * the instance so the caller can dismiss it.
 */
package com.lannolia.kinkabtan.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.utility.Constant;

public class LoadingDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "arg_message";

    private TextView mMessageTextView;

    public static LoadingDialogFragment newInstance(String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public static LoadingDialogFragment display(FragmentManager fragmentManager, String message) {
        LoadingDialogFragment dialog = newInstance(message);
        dialog.show(fragmentManager, Constant.TAG_LOADING_DIALOG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Holo_Base_Theme_Dialog_Light_NoFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.loading_dialog_fragment, container, false);
        mMessageTextView = (TextView) view.findViewById(R.id.textView_message);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMessageTextView.setText(getArguments().getString(ARG_MESSAGE));

        // Back presses cannot close it, so whoever shows it has to dismiss it.
        getDialog().setCancelable(false);
    }
}
