/*
 * Loads a member's point transactions for a merchant from transactionlist and converts each
 * entry's date text into a Date before passing the list to the listener. Token, merchant id and
 * member id go as form pairs. The list is kept in a listener field between the background parse
 * and onCompleted.
 */
package com.lannolia.kinkabtan.api.web;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lannolia.kinkabtan.api.HttpRequest;
import com.lannolia.kinkabtan.api.HttpRequestListener;
import com.lannolia.kinkabtan.model.PointHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPointHistoryListService {
	public static void start(String token, String merchantId, String memberId,
			final GetPointHistoryListServiceListener listener) {
		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("token", token));
		postValuePairs.add(new BasicNameValuePair("merchantid", merchantId));
		postValuePairs.add(new BasicNameValuePair("memberid", memberId));

		HttpRequest.request("https://members.rewards.example/api/transactionlist", "", postValuePairs, new HttpRequestListener() {
			ArrayList<PointHistory> pointHistoryList;

			@Override
			public boolean onCompletedInBackground(boolean success, String result) {
				if (success) {
					result = result.trim();
					// The pattern expects a date, a space and a 24-hour time with seconds; an
					// entry in any other shape throws ParseException.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

					try {
						Gson gson = new Gson();
						Response response = gson.fromJson(result, Response.class);
						pointHistoryList = response.pointHistoryList;

						// If the reply has no transactions key the list is null and this loop
						// throws, so the call reports failure. A single bad date also fails the
						// whole call, yet the listener still receives the list with the earlier
						// entries already converted.
						for (PointHistory pointHistory : pointHistoryList) {
							pointHistory.setDate(sdf.parse(pointHistory.getDateString()));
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
					listener.onResponse(success, pointHistoryList);
				}
			}
		});
	}

	private class Response {
		@SerializedName("transactions")
		ArrayList<PointHistory> pointHistoryList;
	}

	public interface GetPointHistoryListServiceListener {
		void onResponse(boolean success, ArrayList<PointHistory> pointHistoryList);
	}
}
