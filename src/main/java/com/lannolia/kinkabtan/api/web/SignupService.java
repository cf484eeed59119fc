/*
 * Creates an account by posting the user's details to the signup endpoint: the password run
 * through Util.md5, the birth date as yyyy-MM-dd, the platform and Util's version name. The
 * background step parses the JSON body. A "desc" of "success" fills fb_id, user_id, token and
 * code, and any other desc is scanned to pick an ErrorType. onCompleted passes the flag, the error
 * type and those strings to the SignUpServiceListener.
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

public class SignupService {

	public static void start(String email, String password,
			String firstName, String lastName, Date birthDate, String mobile,
			String gender, final SignUpServiceListener listener) {

		// birthDate must not be null, since format throws on null before any request is sent.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());

		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("username", email));
		postValuePairs.add(new BasicNameValuePair("password", Util
				.md5(password)));
		postValuePairs.add(new BasicNameValuePair("firstname", firstName));
		postValuePairs.add(new BasicNameValuePair("lastname", lastName));
		postValuePairs.add(new BasicNameValuePair("dob", sdf.format(birthDate)));
		postValuePairs.add(new BasicNameValuePair("mobile", mobile));
		postValuePairs.add(new BasicNameValuePair("gender", gender));

		postValuePairs.add(new BasicNameValuePair("platform", "android"));
		postValuePairs.add(new BasicNameValuePair("clientversion", Util.getVersionName() ));

		HttpRequest.request("https://loyalty-api.example/api/signup", "", postValuePairs,
				new HttpRequestListener() {

					private String facebookId;
					private String userId;
					private String token;
					private String code;
					// Stays NONE on success, on a transport failure, on a parse error and on a
					// desc naming neither field.
					private ErrorType errorType = ErrorType.NONE;

					@Override
					public boolean onCompletedInBackground(boolean isSuccess,
							String response) {

						if (isSuccess) {
							response = response.trim();
							Util.log(response);

							try {
								JsonParser parser = new JsonParser();
								JsonObject root = parser.parse(response)
										.getAsJsonObject();

								String desc = root.get("desc").getAsString()
										.toLowerCase(Locale.getDefault());
								// desc is lowercased with the default locale and then compared
								// ignoring case, so "Success" and "SUCCESS" both count.
								isSuccess = desc.equalsIgnoreCase("success");

								if (isSuccess) {
									facebookId = root.get("fb_id")
											.getAsString();
									userId = root.get("user_id").getAsString();
									token = root.get("token").getAsString();
									code = root.get("code").getAsString();

								} else {
									// desc is already lowercased, so "Username already exists"
									// matches here. A desc naming both username and mobile is
									// reported as USERNAME because this check comes first.
									if (desc.contains("username")) {
										errorType = ErrorType.USERNAME;
									} else if (desc.contains("mobile")) {
										errorType = ErrorType.MOBILE;
									}
								}

							} catch (Exception e) {
								isSuccess = false;
								e.printStackTrace();
							}
						}

						return isSuccess;
					}

					@Override
					public void onCompleted(boolean isSuccess, String response) {
						if (listener != null) {
							listener.onResponse(isSuccess, errorType,
									facebookId, userId, token, code);
						}
					}
				});
	}

	public interface SignUpServiceListener {

		public void onResponse(boolean isSuccess, ErrorType errorType,
				String facebookId, String userId, String token, String code);
	}

}
