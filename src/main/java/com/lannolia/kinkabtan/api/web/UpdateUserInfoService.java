/*
 * Saves profile changes by posting the token, username, names, birth date as yyyy-MM-dd, mobile
 * and gender to the set_user_info endpoint. The background step treats the call as successful only
 * when the JSON "desc" equals "success" in any case. onCompleted forwards that single flag to the
 * listener, and nothing from the body beyond desc is kept.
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

public class UpdateUserInfoService {

	public static void start(String token, String email, String password,
			String firstName, String lastName, Date birthDate, String mobile,
			String gender,
			final UpdateUserInfoServiceListener listener) {

		// birthDate must be non-null, because format throws on null before the request starts.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());

		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("token", token));
		postValuePairs.add(new BasicNameValuePair("username", email));
		postValuePairs.add(new BasicNameValuePair("firstname", firstName));
		postValuePairs.add(new BasicNameValuePair("lastname", lastName));
		postValuePairs.add(new BasicNameValuePair("dob", sdf.format(birthDate)));
		postValuePairs.add(new BasicNameValuePair("mobile", mobile));
		postValuePairs.add(new BasicNameValuePair("gender", gender));

		// A null password sends no password fields at all. Otherwise oldpassword and newpassword
		// both carry Util.md5 of the same value.
		if (password != null) {
			postValuePairs.add(new BasicNameValuePair("oldpassword", Util
					.md5(password)));
			postValuePairs.add(new BasicNameValuePair("newpassword", Util
					.md5(password)));
		}

		HttpRequest.request("https://loyalty-api.example/api/set_user_info", "", postValuePairs,
				new HttpRequestListener() {

					@Override
					public boolean onCompletedInBackground(boolean isSuccess,
							String response) {

						if (isSuccess) {

							// clean up response string
							response = response.trim();
							Util.log(response);

							try {
								JsonParser parser = new JsonParser();
								JsonObject root = parser.parse(response)
										.getAsJsonObject();

								// A missing "desc" key or a body that is not a JSON object throws
								// and is caught below, turning the result into false.
								isSuccess = root
										.get("desc")
										.getAsString()
										.toLowerCase(Locale.getDefault())
										.equalsIgnoreCase("success");

							} catch (Exception e) {
								// Overrides a true HTTP flag, so a server reply that cannot be
								// read is reported as a failure.
								isSuccess = false;
								e.printStackTrace();
							}
						}

						return isSuccess;
					}

					@Override
					public void onCompleted(boolean isSuccess, String response) {
						if (listener != null) {
							listener.onResponse(isSuccess);
						}
					}
				});
	}

	// ======================================================================================================
	// Listener
	// ======================================================================================================
	public interface UpdateUserInfoServiceListener {

		public void onResponse( boolean isSucceed );
	}

}
