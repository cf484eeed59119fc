/*
 * Dialog that collects an email address and asks the server to start a password reset. Pressing
 * the submit image shows a LoadingDialogFragment in the child fragment manager and calls
 * Api.forgotPassword. The callback closes that loading dialog, shows a success or failure message
 * through Util.showDialog and closes this dialog only on success.
 */
package com.lannolia.kinkabtan.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.ForgotPasswordService;
import com.lannolia.kinkabtan.utility.Util;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DialogFragment;

public class ForgotPasswordDialogFragment extends DialogFragment {
    private EditText mEmailEditText;
    private ImageView mSubmitImageView;

    public static ForgotPasswordDialogFragment newInstance() {
        return new ForgotPasswordDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.forgot_password_dialog_fragment);
        mEmailEditText = (EditText) view.findViewById(R.id.editText_email);
        mSubmitImageView = (ImageView) view.findViewById(R.id.imageView_submit);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListeners();
        // Listeners and title are set here, after onCreateView has filled the view fields that
        // setListeners uses.
        setTitle(R.string.forgot_password);
    }

    private void setListeners() {
        mSubmitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read once at click time, so edits made while the request runs are
                // not sent.
                final String text = mEmailEditText.getText().toString();
                // display both creates and shows the dialog; keeping the returned instance lets
                // the callback dismiss exactly this one.
                final LoadingDialogFragment dialog = LoadingDialogFragment.display(getChildFragmentManager(), getResources().getString(R.string.sending_data));
                Api.forgotPassword(text, new ForgotPasswordService.ForgotPasswordServiceListner() {
                    @Override
                    public void onResponse(boolean success, String description) {
                        // Detached meanwhile (the screen was recreated): there is no activity to
                        // show the result on.
                        if (!isAdded()) {
                            return;
                        }
                        // The loading dialog closes before either result message is shown. The
                        // state may already be saved when the app went to the background.
                        dialog.dismissAllowingStateLoss();

                        if (success) {
                            Util.showDialog(getActivity(), R.string.forgot_password_complete);
                            // Only success closes this dialog; after a failure it stays open so
                            // the address can be corrected and sent again.
                            dismissAllowingStateLoss();
                        } else {
                            Util.showDialog(getActivity(), R.string.forgot_password_fail);
                        }
                    }
                });
            }
        });
    }
}
