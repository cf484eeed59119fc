/*
 * Fetches news items from the messagelist endpoint, optionally narrowed to one id, and delivers
 * the parsed News list to the listener. The list moves from the background parse to onCompleted
 * through a listener field.
 */
package com.lannolia.kinkabtan.api.web;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lannolia.kinkabtan.api.HttpRequest;
import com.lannolia.kinkabtan.api.HttpRequestListener;
import com.lannolia.kinkabtan.model.News;

import java.util.ArrayList;

public class GetNewsListService {
	public static void start(String messageId, final GetNewsListServiceListener listener) {
		String messageIdParam = "";
		// A null, empty or blank id sends no parameter at all; otherwise the id is appended as
		// given, so "42" gives "?id=42".
		if (messageId != null && messageId.trim().length() > 0) {
			messageIdParam = "?id=" + messageId;
		} 
		
		HttpRequest.request("http://members.rewards.example/api/messagelist", messageIdParam, new HttpRequestListener() {
			ArrayList<News> newsList;

			@Override
			public boolean onCompletedInBackground(boolean success, String result) {
				if (success) {
					result = result.trim();

					try {
						Gson gson = new Gson();
						Response response = gson.fromJson(result, Response.class);
						// The items sit under the message key; if that key is missing the list
						// stays null while success stays true.
						newsList = response.newsList;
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
					listener.onResponse(success, newsList);
				}
			}
		});
	}

	private class Response {
		@SerializedName("message")
		ArrayList<News> newsList;
	}

	public interface GetNewsListServiceListener {
		void onResponse(boolean success, ArrayList<News> newsList);
	}
}
