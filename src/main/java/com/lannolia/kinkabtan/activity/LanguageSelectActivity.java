/*
 * Shows the first-run language choice with the action bar hidden. It stores the chosen code in
 * shared preferences and applies it through Util. It then opens MainActivity if an account is
 * logged in, or LoginActivity otherwise.
 */
package com.lannolia.kinkabtan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import org.holoeverywhere.app.Activity;

public class LanguageSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.languag_select_activity);
	}
	
	public void onSelectLanguage(View v) {
		SharedPreferences prefs = Util.getSharedPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		
		switch(v.getId()) {
		case R.id.imageView_lang_en:
			edit.putString(Constant.PREF_LANGUAGE, "en");
			
			break;
		case R.id.imageView_lang_th:
			edit.putString(Constant.PREF_LANGUAGE, "th");
			break;
		}
		
		// commit writes synchronously, so the read below sees the new value. A click on any other
		// view stores nothing, and the read falls back to the saved value or to "th".
		edit.commit();
		
		Util.setFirstTime(false);
		String language = Util.getSharedPreferences().getString(Constant.PREF_LANGUAGE, "th");
		Util.setLanguage(language);
		
		Intent intent = new Intent(getApplicationContext(), Account.getInstance().isLoggedIn() ? MainActivity.class : LoginActivity.class);
		startActivity(intent);
		
		// Finishing keeps this screen off the back stack.
		finish();
	}
}
