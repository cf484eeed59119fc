/*
 * Signs a user in by posting the username, the password run through Util.md5, the platform name
 * and the app's version name to the authen endpoint. The listener's background step reads
 * "success" from the JSON body. When it is true, the step stores fb_id, user_id and token in its
 * fields, and onCompleted hands those three to the caller's LoginServiceListener. A missing key or
 * a malformed body turns the result into false.
 */
package com.lannolia.kinkabtan.api.web;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannolia.kinkabtan.api.HttpRequest;
import com.lannolia.kinkabtan.api.HttpRequestListener;
import com.lannolia.kinkabtan.utility.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginService {

	public static void start(String username, String password,
			final LoginServiceListener listener) {

		// get app version
		String versionName = "unknown";
		// If the package lookup fails, "unknown" is sent as clientversion.
		try {
			PackageInfo pInfo = Util
					.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(
							Util.getApplicationContext().getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("username", username));
		postValuePairs.add(new BasicNameValuePair("password", Util
				.md5(password)));
		postValuePairs.add(new BasicNameValuePair("platform", "android"));
		postValuePairs.add(new BasicNameValuePair("clientversion", versionName));

		HttpRequest.request("https://loyalty-api.example/api/authen", "", postValuePairs,
				new HttpRequestListener() {

					private String facebookId;
					private String userId;
					private String token;

					@Override
					public boolean onCompletedInBackground(boolean isSuccess,
							String response) {
						if (isSuccess) {
							// clean up response string
							response = response.trim();

							// parse json string
							try {
								JsonParser parser = new JsonParser();
								JsonObject root = parser.parse(response)
										.getAsJsonObject();
								// The HTTP-level flag is replaced by the server's own "success"
								// value, so a reachable server that rejects the login still yields
								// false.
								isSuccess = root.get("success").getAsBoolean();

								if (isSuccess) {
									facebookId = root.get("fb_id")
											.getAsString();
									userId = root.get("user_id").getAsString();
									token = root.get("token").getAsString();
								}

							} catch (Exception e) {
								// Also covers a true "success" where fb_id, user_id or token is
								// missing. Any fields read before the failing one stay set.
								isSuccess = false;
								e.printStackTrace();
							}
						}

						return isSuccess;
					}

					@Override
					public void onCompleted(boolean isSuccess, String response) {
						if (listener != null) {
							listener.onResponse(isSuccess, facebookId, userId,
									token);
						}
					}
				});
	}

	public interface LoginServiceListener {

		/**
		 * memberId receives the user_id value. The strings stay null when the server did not
		 * report success.
		 */
		void onResponse(boolean isLoggedIn, String facebookId, String memberId,
				String token);
	}
}
