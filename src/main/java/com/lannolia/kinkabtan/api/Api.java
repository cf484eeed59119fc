/*
 * Gives the rest of the app one static entry point per web call. Each method passes its arguments
 * unchanged and in the same order to the matching service's static start method, which also
 * receives the listener for the result. The facade holds no state and does no validation of its
 * own. URL is a public constant holding the base address.
 */
package com.lannolia.kinkabtan.api;

import com.lannolia.kinkabtan.api.web.AddCardService;
import com.lannolia.kinkabtan.api.web.CardInfoService;
import com.lannolia.kinkabtan.api.web.DeleteCardService;
import com.lannolia.kinkabtan.api.web.FacebookSignupService;
import com.lannolia.kinkabtan.api.web.FacebookValidateUserService;
import com.lannolia.kinkabtan.api.web.ForgotPasswordService;
import com.lannolia.kinkabtan.api.web.GetBrandListService;
import com.lannolia.kinkabtan.api.web.GetNewsListService;
import com.lannolia.kinkabtan.api.web.GetPointHistoryListService;
import com.lannolia.kinkabtan.api.web.GetStoreListService;
import com.lannolia.kinkabtan.api.web.GetUserInfoService;
import com.lannolia.kinkabtan.api.web.GetVoucherListService;
import com.lannolia.kinkabtan.api.web.LoginService;
import com.lannolia.kinkabtan.api.web.SetUserGCMService;
import com.lannolia.kinkabtan.api.web.SignupService;
import com.lannolia.kinkabtan.api.web.UpdateUserInfoService;

import java.util.Date;

public class Api
{
	/**
	 * Ends with a slash, so endpoint paths appended to it should not start with one.
	 */
	public final static String URL = "https://service.example/api/";
	
	public static void facebookValidateUser(String email, FacebookValidateUserService.FacebookValidateUserServiceListener listener)
	{
		FacebookValidateUserService.start(email, listener);
	}

	/**
	 * Password-based sign-up; birthDate stays a Date here, so any formatting for the request is
	 * left to the service.
	 */
	public static void signup(String username, String password, String firstName, String lastName, Date birthDate, String mobile, String gender,
			SignupService.SignUpServiceListener listener)
	{
		SignupService.start(username, password, firstName, lastName, birthDate, mobile, gender, listener);
	}
	
	/**
	 * Takes the same profile fields as signup, but a facebookId takes the place of the password.
	 */
	public static void facebookSignup(String facebookId, String username, String firstName, String lastName, Date birthDate, String mobile, String gender,
			FacebookSignupService.FacebookSignUpServiceListener listener)
	{
		FacebookSignupService.start(facebookId, username, firstName, lastName, birthDate, mobile, gender, listener);
	}

	public static void login(String username, String password, LoginService.LoginServiceListener listener)
	{
		LoginService.start(username, password, listener);
	}

	public static void cardInfo(String token, String merchantId, CardInfoService.CardInfoServiceListener listener)
	{
		CardInfoService.start(token, merchantId, listener);
	}

	/**
	 * Voucher lookups and point history lookups take the same token, merchantId and memberId
	 * triple.
	 */
	public static void getVoucherList(String token, String merchantId, String memberId, GetVoucherListService.GetVoucherListServiceListener listener)
	{
		GetVoucherListService.start(token, merchantId, memberId, listener);
	}

	public static void getBrandList(String merchantId, GetBrandListService.GetBrandListListener listener)
	{
		GetBrandListService.start(merchantId, listener);
	}

	/**
	 * method is an AddCardService.Method value passed through as is; how it affects the use of
	 * cardId and pinCode is decided by the service.
	 */
	public static void addCard(String token, String merchantId, AddCardService.Method method, String cardId, String pinCode,
			AddCardService.AddCardServiceListner listener)
	{
		AddCardService.start(token, merchantId, method, cardId, pinCode, listener);
	}

	public static void getNewsList(String messageId, GetNewsListService.GetNewsListServiceListener listener)
	{
		GetNewsListService.start(messageId, listener);
	}

	public static void getPointHistoryList(String token, String merchantId, String memberId, GetPointHistoryListService.GetPointHistoryListServiceListener listener)
	{
		GetPointHistoryListService.start(token, merchantId, memberId, listener);
	}

	/**
	 * Unlike the other methods, this one starts with a capital letter and takes no argument
	 * besides the listener.
	 */
	public static void GetStoreList(GetStoreListService.GetStoreListServiceListner listener)
	{
		GetStoreListService.start(listener);
	}

	/**
	 * Takes no card id, only the token and merchantId.
	 */
	public static void deleteCard(String token, String merchantId, DeleteCardService.DeleteCardServiceListener listener)
	{
		DeleteCardService.start(token, merchantId, listener);
	}

	public static void getUserInfo(String token, GetUserInfoService.GetUserInfoServiceListner listener)
	{
		GetUserInfoService.start(token, listener);
	}

	/**
	 * Carries the same profile fields as signup plus the token, and a password is passed on every
	 * update call.
	 */
	public static void updateUserInfo(String token, String username, String password, String firstName, String lastName, Date birthDate, String mobile, String gender,
			UpdateUserInfoService.UpdateUserInfoServiceListener listener)
	{
		UpdateUserInfoService.start(token, username, password, firstName, lastName, birthDate, mobile, gender, listener);
	}

	public static void setUserGCM(String token, String gcmId, SetUserGCMService.SetUserGCMServiceListener listener)
	{
		SetUserGCMService.start(token, gcmId, listener);
	}

	/**
	 * Like facebookValidateUser, needs only an email and no token.
	 */
	public static void forgotPassword(String email, ForgotPasswordService.ForgotPasswordServiceListner listener)
	{
		ForgotPasswordService.start(email, listener);
	}

}
