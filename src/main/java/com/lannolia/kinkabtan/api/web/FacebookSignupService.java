/*
 * Registers a Facebook user by posting the profile, the birth date as yyyy-MM-dd, the platform and
 * the app version to fb_signup, then reads the JSON reply field by field. Success depends on the
 * desc text rather than a status code. On success the user id, token and code are kept; otherwise
 * the description is scanned for the refused field. These values sit in fields of the anonymous
 * listener: onCompletedInBackground fills them, and onCompleted hands them to the caller together
 * with the facebookId passed in.
 */
package com.lannolia.kinkabtan.api.web;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannolia.kinkabtan.api.HttpRequest;
import com.lannolia.kinkabtan.api.HttpRequestListener;
import com.lannolia.kinkabtan.utility.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FacebookSignupService {
	public static void start(final String facebookId, String username, String firstName, String lastName, Date birthDate,
			String mobile, String gender, final FacebookSignUpServiceListener listener) {
		// Uses the default locale; birthDate must not be null, or format throws before any request
		// is made.
		final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("username", username));
		postValuePairs.add(new BasicNameValuePair("firstname", firstName));
		postValuePairs.add(new BasicNameValuePair("lastname", lastName));
		postValuePairs.add(new BasicNameValuePair("dob", dateOnlyFormat.format(birthDate)));
		postValuePairs.add(new BasicNameValuePair("mobile", mobile));
		postValuePairs.add(new BasicNameValuePair("gender", gender));
		postValuePairs.add(new BasicNameValuePair("id", facebookId));
		postValuePairs.add(new BasicNameValuePair("platform", "android"));
		postValuePairs.add(new BasicNameValuePair("clientversion", Util.getVersionName()));

		HttpRequest.request("https://members.rewards.example/api/fb_signup", "", postValuePairs, new HttpRequestListener() {
			// Starts at NONE and stays there on success, on a parse error, and on a failure whose
			// description names neither field.
			ErrorType errorType = ErrorType.NONE;
			private String token, userId, code;

			@Override
			public boolean onCompletedInBackground(boolean success, String result) {
				if (success) {
					result = result.trim();
					Util.log(result);
					try {
						JsonParser parser = new JsonParser();
						JsonObject rootJson = parser.parse(result).getAsJsonObject();
						// Lowercased once here so the contains checks below match whatever casing
						// the server uses; a missing desc key throws and counts as failure.
						String description = rootJson.get("desc").getAsString().toLowerCase(Locale.getDefault());

						success = description.equalsIgnoreCase("success");

						if (success) {
							userId = rootJson.get("user_id").getAsString();
							token = rootJson.get("token").getAsString();
							code = rootJson.get("code").getAsString();
						} else {
							// Username is checked first, so a description naming both fields, for
							// example "username and mobile taken", yields USERNAME.
							if (description.contains("username")) {
								errorType = ErrorType.USERNAME;
							} else if (description.contains("mobile")) {
								errorType = ErrorType.MOBILE;
							}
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
					// facebookId is echoed from the argument, not read from the reply.
					listener.onResponse(success, errorType, facebookId, userId, token, code);
				}
			}
		});
	}

	public interface FacebookSignUpServiceListener {
		void onResponse(boolean success, ErrorType errorType, String facebookId, String userId, String token,
				String code);
	}
}
