/*
 * Asks the deletecard endpoint to remove the member's card for a merchant and tells the listener
 * only whether the call succeeded. The reply body is logged and then run through Gson against an
 * empty Response type. Success is reported false when that parse throws, and none of the body's
 * content reaches the listener.
 */
package com.lannolia.kinkabtan.api.web;

import com.google.gson.Gson;
import com.lannolia.kinkabtan.api.HttpRequest;
import com.lannolia.kinkabtan.api.HttpRequestListener;
import com.lannolia.kinkabtan.utility.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteCardService {
	public static void start(String token, String merchantId, final DeleteCardServiceListener listener) {
		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("token", token));
		postValuePairs.add(new BasicNameValuePair("merchantid", merchantId));

		HttpRequest.request("https://members.rewards.example/api/deletecard", "", postValuePairs, new HttpRequestListener() {
			@Override
			public boolean onCompletedInBackground(boolean success, String result) {
				if (success) {
					result = result.trim();
					// Logs the trimmed body under the deletecard tag before parsing, so a reply
					// that fails to parse still shows up in the log.
					Util.log("deletecard", result);
					try {
						Gson gson = new Gson();
						Response response = gson.fromJson(result, Response.class);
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
					listener.onResponse(success);
				}
			}
		});
	}

	private class Response {

	}

	public interface DeleteCardServiceListener {
		void onResponse(boolean success);
	}
}
