/*
 * Builds the contact page in code as a vertical LinearLayout with one TextView per string
 * resource, in the order of the array: the description, then the e-mail address, then the message
 * line. The page has nothing to reload, so onRefresh does nothing and canRefresh reports false.
 */
package com.lannolia.kinkabtan.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolia.kinkabtan.R;

import org.holoeverywhere.LayoutInflater;

/**
 * Shows how to reach the shop: a description, the e-mail address and a line inviting a message.
 */
public class ContactUsFragment extends HEPageFragment {

    // Static
    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // To add a line, add its string id here; each id gets its own TextView, in array order.
        int[] texts = {R.string.contact_us_description, R.string.contact_us_email, R.string.contact_us_message};
        for (int text : texts) {
            TextView textView = new TextView(getActivity());
            textView.setText(text);
            layout.addView(textView);
        }
        return layout;
    }

    /*-------------------- IPager --------------------*/

    @Override
    public void onRefresh() {

    }

    /**
     * False matches the empty onRefresh: the page has no data to reload.
     */
    @Override
    public boolean canRefresh() {
        return false;
    }
}
