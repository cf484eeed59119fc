/*
 * Posts an email to the forgotpassword endpoint and reports whether the server answered with code
 * 0, along with its desc text. onCompletedInBackground stores the description in a listener field
 * and onCompleted passes it on, so the caller gets the server's message for both accepted and
 * refused requests.
 */
package com.lannolia.kinkabtan.api.web;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lannolia.kinkabtan.api.HttpRequest;
import com.lannolia.kinkabtan.api.HttpRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgotPasswordService {
	public static void start(String email, final ForgotPasswordServiceListner listener) {
		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("email", email));

		HttpRequest.request("https://members.rewards.example/api/forgotpassword", "", postValuePairs, new HttpRequestListener() {
			String description;
			@Override
			public boolean onCompletedInBackground(boolean success, String result) {
				if (success) {
					result = result.trim();

					try {
						Gson gson = new Gson();
						Response response = gson.fromJson(result, Response.class);
						// Any nonzero code, for example 2, is a failure; a reply with no code
						// field leaves the int at 0 and counts as success.
						success = response.code == 0;
						description = response.description;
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
					listener.onResponse(success, description);
				}
			}

		});
	}

	private class Response {
		int code;
		@SerializedName("desc")
		String description;
	}

	public interface ForgotPasswordServiceListner {
		void onResponse(boolean success, String description);
	}
}
