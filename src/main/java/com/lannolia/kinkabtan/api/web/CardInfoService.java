/*
 * Fetches the member's card for a merchant from the cardinfo endpoint. It hands the caller either
 * a Card whose date strings are converted to Date objects or, when the reply carries no card,
 * English and Thai descriptions for existing and new members. Parsing runs in
 * onCompletedInBackground and fills the card and noCardResponse fields, which onCompleted passes
 * on. noCardResponse is only set when card is null.
 */
package com.lannolia.kinkabtan.api.web;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lannolia.kinkabtan.api.HttpRequest;
import com.lannolia.kinkabtan.api.HttpRequestListener;
import com.lannolia.kinkabtan.model.Card;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CardInfoService {
	public static void start(String token, String merchantId, final CardInfoServiceListener listener) {
		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("token", token));
		postValuePairs.add(new BasicNameValuePair("merchantid", merchantId));

		HttpRequest.request("https://members.rewards.example/api/cardinfo", "", postValuePairs, new HttpRequestListener() {
			Card card;
			NoCardResponse noCardResponse;

			@Override
			public boolean onCompletedInBackground(boolean success, String result) {

				if (success) {
					result = result.trim();
					
					try {
						Gson gson = new Gson();
						Response cardInfoResponse = gson.fromJson(result, Response.class);

						card = cardInfoResponse.card;
						
						// The same body is parsed a second time against NoCardResponse, because a
						// reply whose cards key is missing or null carries the description fields
						// instead.
						if (card == null) {
							noCardResponse = gson.fromJson(result, NoCardResponse.class);
						} else {
							SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()),
									dateAndTimeFormat = new SimpleDateFormat("yyyy-MM-d HH:mm:ss", Locale.getDefault());
							
							// A parse error on either date string lands in the catch, which
							// reports failure even though card has already been stored and is
							// still handed to the listener.
							card.setExpireDate(dateOnlyFormat.parse(card.getExpireDateString()));
							card.setLastUpdateDate(dateAndTimeFormat.parse(card.getLastUpdateDateString()));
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
					listener.onResponse(success, card, noCardResponse);
				}
			}
		});
	}

	/**
	 * Maps the reply's cards key onto a single Card object.
	 */
	public class Response {
		@SerializedName("cards")
		Card card;
	}

	/**
	 * Holds the four description texts keyed by member type and language: English and Thai, for
	 * existing and new members.
	 */
	public class NoCardResponse implements Serializable {
		private static final long serialVersionUID = -8839802578118752051L;
		@SerializedName("description_existing_en")
		public String existingDescriptionEN;
		@SerializedName("description_existing_th")
		public String existingDescriptionTH;
		@SerializedName("description_new_en")
		public String newDescriptionEN;
		@SerializedName("description_new_th")
		public String newDescriptionTH;
	}

	public interface CardInfoServiceListener {
		void onResponse(boolean success, Card card, NoCardResponse noCardResponse);
	}
}
