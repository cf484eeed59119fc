/*
 * Settings page offering English and Thai language switches and an edit-profile button.
 * onViewCreated marks the image for the current language as selected. doRefresh shows the
 * edit-profile button only when an account is logged in. A language tap saves the choice, applies
 * it and starts MainActivity on the settings page in place of the current activity. canRefresh
 * returns false and onRefresh does nothing.
 */
package com.lannolia.kinkabtan.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.activity.EditProfileActivity;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import org.holoeverywhere.LayoutInflater;

public class SettingsFragment extends HEPageFragment implements View.OnClickListener {

    // Widgets
    private ImageView mLanguageENImageView;
    private ImageView mLanguageTHImageView;
    private ImageView mEditProfileImageView;

    // Static
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /*---------- Activity delegate ---------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        // bind widgets
        mLanguageENImageView = (ImageView) view.findViewById(R.id.imageView_lang_en);
        mLanguageTHImageView = (ImageView) view.findViewById(R.id.imageView_lang_th);
        mEditProfileImageView = (ImageView) view.findViewById(R.id.imageView_edit_profile);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any current language other than th, compared case-insensitively, highlights English.
        if (Util.getLanguage().equalsIgnoreCase("th")) {
            mLanguageTHImageView.setSelected(true);
            mLanguageENImageView.setSelected(false);
        } else {
            mLanguageTHImageView.setSelected(false);
            mLanguageENImageView.setSelected(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the view exists, so getView() is non-null and the button visibility is
        // correct on first display.
        doRefresh();

        // Listeners
        setListeners();
    }

    // Listeners
    private void setListeners() {

        mLanguageENImageView.setOnClickListener(this);
        mLanguageTHImageView.setOnClickListener(this);

        mEditProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplicationContext(), EditProfileActivity.class);
                startActivity(intent);
            }
        });
    }

    /*-------------------- View.OnClickListener --------------------*/

    @Override
    public void onClick(View v) {

        int id = v.getId();
        String language = null;

        // Clicks from views other than the two language images leave language null and do nothing.
        switch (id) {

            case R.id.imageView_lang_en:
                language = "en";
                break;

            case R.id.imageView_lang_th:
                language = "th";
                break;
        }

        // Tapping the language already in use does nothing. Otherwise the preference is written
        // with commit, which writes synchronously, so it is stored before the activity is
        // replaced.
        if (language != null && !language.equalsIgnoreCase(Util.getLanguage())) {

            SharedPreferences prefs = Util.getSharedPreferences();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(Constant.PREF_LANGUAGE, language);
            edit.commit();
            Util.setLanguage(language);

            // A new MainActivity is started with PAGE set to SETTINGS and this one is finished, so
            // the previous instance is not left in the back stack.
            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
            intent.putExtra(Constant.PAGE, MainActivity.Page.SETTINGS);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /*-------------------- IPager --------------------*/

    @Override
    public void doRefresh() {
        super.doRefresh();

        if (getView() != null) {

            if (Account.getInstance().isLoggedIn()) {
                mEditProfileImageView.setVisibility(View.VISIBLE);
            } else {
                mEditProfileImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean canRefresh() {
        // This page reports that it has nothing to refresh, which matches the empty onRefresh.
        return false;
    }
}
