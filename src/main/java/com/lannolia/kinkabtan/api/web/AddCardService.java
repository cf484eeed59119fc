/*
 * Links a membership card to a merchant account: builds a form-encoded request, posts it to the
 * addcard endpoint through HttpRequest and turns the JSON reply into a call on the caller's
 * listener. The anonymous listener parses the reply in onCompletedInBackground and keeps the
 * outcome in its own fields, which onCompleted later reads, so the two callbacks share state and
 * rely on parsing running first.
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

public class AddCardService {
	/**
	 * Each constant carries the string sent in the method form field: "0" for an existing member
	 * and "1" for a new one.
	 */
	public static enum Method {
		EXISTING_MEMBER("0"), NEW_MEMBER("1");

		String value;

		private Method(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	public static void start(String token, String merchantId, Method method, String cardId, String pinCode,
			final AddCardServiceListner listener) {
		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("token", token));
		postValuePairs.add(new BasicNameValuePair("merchantid", merchantId));
		postValuePairs.add(new BasicNameValuePair("method", method.getValue()));
		// Only an existing member sends card id and PIN; for NEW_MEMBER both arguments are ignored
		// and may be null.
		if (method == Method.EXISTING_MEMBER) {
			postValuePairs.add(new BasicNameValuePair("cardid", cardId));
			postValuePairs.add(new BasicNameValuePair("pincode", pinCode));
		}

		HttpRequest.request("https://members.rewards.example/api/addcard", "", postValuePairs, new HttpRequestListener() {
			// Stays false unless a reply parses with an accepted code, so a transport or parse
			// failure also reports false here.
			boolean isAddCardSuccess;
			String description;

			@Override
			public boolean onCompletedInBackground(boolean success, String result) {
				if (success) {
					result = result.trim();
					try {
						Gson gson = new Gson();
						Response response = gson.fromJson(result, Response.class);
						// Codes 0 and 5 both count as a successfully added card
						isAddCardSuccess = response.code == 0 || response.code == 5;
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
					listener.onResponse(success, isAddCardSuccess, description);
				}
			}
		});
	}

	private class Response {
		int code;
		@SerializedName("desc")
		String description;
	}

	public interface AddCardServiceListner {
		void onResponse(boolean success, boolean isAddCardSuccess, String description);
	}
}
