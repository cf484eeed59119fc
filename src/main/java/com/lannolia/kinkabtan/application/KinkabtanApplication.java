/*
 * Sets up process-wide state when the app starts. onCreate first stores the application as Util's
 * context and then reapplies the language setting.
 */
package com.lannolia.kinkabtan.application;

import com.lannolia.kinkabtan.utility.Util;

import org.holoeverywhere.app.Application;

public class KinkabtanApplication extends Application {


	// ======================================================================================================
	// Life cycle
	// ======================================================================================================
	@Override
	public void onCreate() {
		super.onCreate();

		// Runs before updateLanguage and before any activity starts. LoginService later reads this
		// context back through Util.getApplicationContext.
		Util.setApplicationContext(this);
		updateLanguage();
	}

	// ======================================================================================================
	// Private methods
	// ======================================================================================================
	private void updateLanguage(){

		String language = Util.getLanguage();
		Util.setLanguage(language);

	}

}
