/*
 * Requests the brand list for one merchant from the brandlist endpoint and hands the parsed list
 * of Brand objects to the listener. merchant_id goes through HttpParameters rather than form
 * pairs. The list is kept in a listener field between the background parse and onCompleted.
 */
package com.lannolia.kinkabtan.api.web;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lannolia.kinkabtan.api.HttpParameters;
import com.lannolia.kinkabtan.api.HttpRequest;
import com.lannolia.kinkabtan.api.HttpRequestListener;
import com.lannolia.kinkabtan.model.Brand;

import java.util.ArrayList;

public class GetBrandListService {
	public static void start(String merchantId, final GetBrandListListener listener) {
		HttpParameters params = new HttpParameters();
		params.addParam("merchant_id", merchantId);

		// The parameter string goes to the request overload that takes no post pair list, unlike
		// the card services.
		HttpRequest.request("http://members.rewards.example/api/brandlist", params.toString(), new HttpRequestListener() {
			private ArrayList<Brand> brandList;

			@Override
			public boolean onCompletedInBackground(boolean success, String result) {
				if (success) {
					result = result.trim();

					try {
						Gson gson = new Gson();
						Response response = gson.fromJson(result, Response.class);
						// Null when the reply has no message key; the listener then gets success
						// true with a null list.
						brandList = response.brandList;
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
					listener.onResponse(success, brandList);
				}
			}
		});
	}

	public class Response {
		@SerializedName("message")
		ArrayList<Brand> brandList;
	}

	public interface GetBrandListListener {
		void onResponse(boolean success, ArrayList<Brand> brandList);
	}

}
