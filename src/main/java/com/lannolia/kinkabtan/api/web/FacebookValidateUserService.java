/*
 * Checks whether an email belongs to a registered Facebook user by posting it, with platform and
 * app version, to fb_validateuser. The reply's boolean success field decides the outcome. Only
 * when it is true are the Facebook id, user id and token read into listener fields, which
 * onCompleted then passes to the caller. When the flag is false, all three stay null.
 */
package com.lannolia.kinkabtan.api.web;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannolia.kinkabtan.api.HttpRequest;
import com.lannolia.kinkabtan.api.HttpRequestListener;
import com.lannolia.kinkabtan.utility.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FacebookValidateUserService {
	public static void start(String email, final FacebookValidateUserServiceListener listener) {
		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("email", email));
		postValuePairs.add(new BasicNameValuePair("platform", "android"));
		postValuePairs.add(new BasicNameValuePair("clientversion", Util.getVersionName()));

		HttpRequest.request("https://members.rewards.example/api/fb_validateuser", "", postValuePairs, new HttpRequestListener() {
			private String facebookId, userId, token;

			@Override
			public boolean onCompletedInBackground(boolean success, String result) {
				if (success) {
					result = result.trim();

					try {
						JsonParser parser = new JsonParser();
						JsonObject rootJson = parser.parse(result).getAsJsonObject();

						// A missing success key or a non-boolean value throws and is reported as
						// failure. If the flag is true but a later id key is missing, the call
						// also fails, though the fields read before it are already set.
						success = rootJson.get("success").getAsBoolean();
						if (success) {
							facebookId = rootJson.get("fb_id").getAsString();
							userId = rootJson.get("user_id").getAsString();
							token = rootJson.get("token").getAsString();
						}
					} catch (Exception e) {
						success = false;
						e.printStackTrace();
					}
				}

				return success;
			}

			@Override
			public void onCompleted(boolean success, String result) {
				if (listener != null) {
					listener.onResponse(success, facebookId, userId, token);
				}
			}
		});
	}

	public interface FacebookValidateUserServiceListener {
		void onResponse(boolean success, String facebookId, String userId, String token);
	}
}
