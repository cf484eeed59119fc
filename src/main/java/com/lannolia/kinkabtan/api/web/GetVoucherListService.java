/*
 * Posts the token, merchant id and member id to the coupon list endpoint and gives the caller a
 * list of Voucher objects. The anonymous HttpRequestListener works in two steps.
 * onCompletedInBackground parses the JSON body with Gson into Response, fills in each voucher's
 * expiry date and status, and keeps the list in its voucherList field. onCompleted then passes
 * that field to the caller's listener. The field is the only state the two steps share, so it
 * stays null whenever parsing did not finish.
 */
package com.lannolia.kinkabtan.api.web;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lannolia.kinkabtan.api.HttpRequest;
import com.lannolia.kinkabtan.api.HttpRequestListener;
import com.lannolia.kinkabtan.model.Voucher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetVoucherListService {

	public static void start(String token, String merchantId, String memberId,
			final GetVoucherListServiceListener listener) {

		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("token", token));
		postValuePairs.add(new BasicNameValuePair("merchantid", merchantId));
		postValuePairs.add(new BasicNameValuePair("memberid", memberId));

		HttpRequest.request("https://loyalty-api.example/api/couponlist", "", postValuePairs,
				new HttpRequestListener() {

					// Set only after the whole body has been parsed. onCompleted reads it, so a
					// failed request reaches the listener as null.
					ArrayList<Voucher> voucherList;

					@Override
					public boolean onCompletedInBackground(
							boolean isSuccess, String response) {
						if (isSuccess) {
							// clean up response string
							response = response.trim();

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd", Locale.getDefault());

							// parse json string
							try {
								Gson gson = new Gson();
								Response res = gson.fromJson(response,
										Response.class);

								// A body without a "coupons" key leaves res.voucherList null, so
								// this loop throws. The outer catch then logs it and the method
								// returns false.
								for (Voucher voucher : res.voucherList) {

									// A date that fails to parse only skips setExpDate for that
									// voucher, and the rest of the list is still kept.
									try {
										Date date = sdf.parse(voucher
												.getExpDateString());
										voucher.setExpDate(date);
									} catch (ParseException e) {
										// leave the expiry date unset
									}

									// Runs for every voucher, whether or not an expiry date was
									// set just above.
									voucher.updateStatus();
								}

								this.voucherList = res.voucherList;
								return true;

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						return false;
					}

					@Override
					public void onCompleted(boolean isSucceed, String response) {
						if (listener != null) {
							listener.onResponse(isSucceed, voucherList);
						}
					}
				});
	}

	// ======================================================================================================
	// Listener
	// ======================================================================================================
	public interface GetVoucherListServiceListener {

		/**
		 * voucherList is null unless the background step parsed the body.
		 */
		public void onResponse(boolean isSucceed,
				ArrayList<Voucher> voucherList);
	}

	// ======================================================================================================
	// Private inner class
	// ======================================================================================================
	private class Response {

		@SerializedName("coupons")
		ArrayList<Voucher> voucherList;
	}
}
