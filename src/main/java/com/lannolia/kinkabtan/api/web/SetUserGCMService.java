/*
 * Registers a GCM id for the signed-in user by posting the token and gcm_id to the set_user_gcm_id
 * endpoint. The response body is never read. The background step returns the flag it receives
 * unchanged, and onCompleted forwards only a boolean to the caller's listener, which may be null.
 */
package com.lannolia.kinkabtan.api.web;

import com.lannolia.kinkabtan.api.HttpRequest;
import com.lannolia.kinkabtan.api.HttpRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetUserGCMService {

	public static void start(String token, String gcmId,
			final SetUserGCMServiceListener listener) {

		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("token", token));
		postValuePairs.add(new BasicNameValuePair("gcm_id", gcmId));

		HttpRequest.request("https://loyalty-api.example/api/set_user_gcm_id", "", postValuePairs,
				new HttpRequestListener() {

					@Override
					public boolean onCompletedInBackground(
							boolean isSuccess, String response) {
						// Only the flag that HttpRequest supplies decides the outcome, because the
						// body is not inspected.
						return isSuccess;
					}

					@Override
					public void onCompleted(boolean isSucceed, String response) {
						if (listener != null) {
							listener.onResponse(isSucceed);
						}
					}
				});
	}

	// ======================================================================================================
	// Listener
	// ======================================================================================================
	public interface SetUserGCMServiceListener {

		public void onResponse(boolean isSucceed);
	}
}
