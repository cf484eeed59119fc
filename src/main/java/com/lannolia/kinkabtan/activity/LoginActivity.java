/*
 * Logs a member in either with e-mail and password through Api.login, or with a Facebook session
 * whose e-mail Api.facebookValidateUser checks against the backend. Both paths show a loading
 * dialog and dismiss it in the service callback. On success both end in saveAccount, which stores
 * the returned ids and token in the shared Account singleton, starts MainActivity and finishes
 * this activity. A refused password log-in shows login_fail, while a Facebook user the backend
 * does not accept goes on to SignUpActivity in Facebook mode with the profile fields. onCreate can
 * start either path at once from intent extras.
 */
package com.lannolia.kinkabtan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.FacebookValidateUserService;
import com.lannolia.kinkabtan.api.web.LoginService;
import com.lannolia.kinkabtan.fragment.ForgotPasswordDialogFragment;
import com.lannolia.kinkabtan.fragment.LoadingDialogFragment;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import java.util.HashMap;

/**
 * Log-in by e-mail and password or through Facebook; an unknown Facebook user goes on to sign-up.
 * Sign-up comes back here with the new e-mail and password, or with auto_login_facebook.
 */
public class LoginActivity extends BaseActivity {
	private EditText mEmailEditText;
	private EditText mPasswordEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(getResources().getString(R.string.log_in));
		setContentView(R.layout.login_activity);

		mEmailEditText = (EditText) findViewById(R.id.editText_email);
		mPasswordEditText = (EditText) findViewById(R.id.editText_password);

		String email = getIntent().getStringExtra(Constant.EMAIL);
		String password = getIntent().getStringExtra(Constant.PASSWORD);

		// Both extras must be present to log in straight away. They are also put into the fields,
		// so a failed attempt leaves them there to correct. When an intent carries both the pair
		// and AUTO_LOGIN_FACEBOOK, the pair wins.
		if (email != null && password != null) {
			mEmailEditText.setText(email);
			mPasswordEditText.setText(password);
			login(email, password);
		} else if (getIntent().getBooleanExtra(Constant.AUTO_LOGIN_FACEBOOK, false)) {
			loginFacebook();
		}
	}

	public void onLogin(View v) {
		login(mEmailEditText.getText().toString(), mPasswordEditText.getText().toString());
	}

	public void onFacebookLogin(View v) {
		loginFacebook();
	}

	public void onForgotPassword(View v) {
		ForgotPasswordDialogFragment.newInstance().show(getSupportFragmentManager());
	}

	public void onSignUp(View v) {
		Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
		startActivity(intent);
	}

	/**
	 * The empty checks run before any network call, and the e-mail is checked first, so input with
	 * both fields empty reports only username_empty. Only email is final because the callback
	 * reads it to name the account; password is used only before the call.
	 */
	private void login(final String email, String password) {
		if (email.length() == 0) {
			Util.showDialog(this, R.string.username_empty);
		} else if (password.length() == 0) {
			Util.showDialog(this, R.string.password_empty);
		} else {
			final LoadingDialogFragment dialog = LoadingDialogFragment.display(
					getSupportFragmentManager(), getResources().getString(R.string.logging_in));

			Api.login(email, password, new LoginService.LoginServiceListener() {

				@Override
				public void onResponse(boolean isLoggedIn, String facebookId, String memberId,
						String token) {
					// The dialog is dismissed before either outcome, so it never stays over the
					// failure dialog or over the next activity.
					dialog.dismiss();

					if (isLoggedIn) {
						// The e-mail is the user name that the account keeps.
						Account.getInstance().setName(email);
						saveAccount(facebookId, memberId, token);
					} else {
						Util.showDialog(LoginActivity.this, R.string.login_fail);
					}
				}
			});
		}
	}

	private void loginFacebook() {
		// When the callback's user is null the flow stops with login_fail, before any loading
		// dialog appears; the exception argument is not read.
		Session.openActiveSession(new Session.StatusCallback() {

			@Override
			public void call(Session session, final GraphUser user, Exception exception) {
				if (user == null) {
					Util.showDialog(LoginActivity.this, R.string.login_fail);
					return;
				}

				final String email = (String) user.getProperty("email");
				final LoadingDialogFragment dialog = LoadingDialogFragment.display(
						getSupportFragmentManager(), getResources().getString(R.string.logging_in));

				Api.facebookValidateUser(email, new FacebookValidateUserService.FacebookValidateUserServiceListener() {

					@Override
					public void onResponse(boolean success, String facebookId, String userId, String token) {
						dialog.dismiss();

						// On success the GraphUser is kept on the shared Account, next to the ids
						// and token that saveAccount stores.
						if (success) {
							Account.getInstance().setGrapUser(user);
							saveAccount(facebookId, userId, token);
						} else {
							// Not registered yet: sign-up opens in Facebook mode with the user's data.
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("firstName", user.getFirstName());
							data.put("lastName", user.getLastName());
							data.put("gender", (String) user.getProperty("gender"));
							data.put("email", email);

							Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
							intent.putExtra(Constant.IS_FACEBOOK, true);
							// The Facebook id travels as its own extra, beside the profile map
							// whose keys firstName, lastName, gender and email the sign-up screen
							// reads back.
							intent.putExtra(Constant.FACEBOOK_ID, user.getId());
							intent.putExtra(Constant.DATA_HASH_MAP, data);
							startActivity(intent);
						}
					}
				});
			}
		});
	}

	/**
	 * Order matters: the Account is filled and saved before MainActivity starts. finish then takes
	 * the log-in screen off the back stack.
	 */
	private void saveAccount(String facebookId, String userId, String token) {
		Account account = Account.getInstance();
		account.setId(userId);
		account.setToken(token);
		account.setFacebookId(facebookId);
		account.save();

		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Returning false marks this screen as having nothing to refresh.
	 */
	@Override
	protected boolean canRefresh() {
		return false;
	}
}
