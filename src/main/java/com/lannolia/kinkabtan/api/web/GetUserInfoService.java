/*
 * Fetches the signed-in user's profile from get_user_info using a token, maps the JSON onto
 * UserInfoResponse and converts the dob text into a Date. onCompletedInBackground stores the whole
 * response object in a listener field, and onCompleted hands it to the caller even when the date
 * conversion fails afterwards.
 */
package com.lannolia.kinkabtan.api.web;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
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

public class GetUserInfoService {
	public static void start(String token, final GetUserInfoServiceListner listener) {
		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();
		postValuePairs.add(new BasicNameValuePair("token", token));

		HttpRequest.request("https://members.rewards.example/api/get_user_info", "", postValuePairs, new HttpRequestListener() {
			UserInfoResponse response;

			@Override
			public boolean onCompletedInBackground(boolean success, String result) {

				if (success) {
					// Unlike the yyyy-MM-dd form used for signup, the birth date is read here as
					// day, month and year separated by slashes.
					SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

					result = result.trim();
					Util.log(result);

					try {
						Gson gson = new Gson();
						response = gson.fromJson(result, UserInfoResponse.class);

						// A missing or differently shaped dob throws and marks the call failed.
						// response still holds the parsed fields, so the caller can receive a
						// non-null response with success false and birthDate null.
						response.birthDate = dateOnlyFormat.parse(response.birthDateString);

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
					listener.onResponse(success, response);
				}
			}
		});
	}

	/**
	 * Gson fills the annotated and plain fields from the reply; birthDate is set by the date parse
	 * in start.
	 */
	public class UserInfoResponse {
		int code;
		/**
		 * The reply's username key is read into email.
		 */
		@SerializedName("username")
		String email;
		@SerializedName("firstname")
		String firstName;
		@SerializedName("lastname")
		String lastName;
		String mobile;
		String gender;
		@SerializedName("dob")
		String birthDateString;

		Date birthDate;

		public int getCode() {
			return code;
		}

		public String getEmail() {
			return email;
		}

		public String getFirstName() {
			return firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public String getMobile() {
			return mobile;
		}

		public String getGender() {
			return gender;
		}

		public Date getBirthDate() {
			return birthDate;
		}
	}

	public interface GetUserInfoServiceListner {
		void onResponse(boolean success, UserInfoResponse response);
	}

}
