/*
 * Collects registration details and submits them as an email sign-up, or as a Facebook sign-up
 * when the intent says so. In Facebook mode, the names, gender and email are prefilled from a
 * string map in the intent, the email is locked and the password fields are hidden. A date picker
 * fills mBirthDate, which updateDOB copies into its text view. onSubmit runs validate, then calls
 * the matching Api method behind a loading dialog. On success both paths return to LoginActivity,
 * carrying either an auto-login flag or the email and password; on failure, showErrorDialog maps
 * the error type to a message.
 */
package com.lannolia.kinkabtan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.ErrorType;
import com.lannolia.kinkabtan.api.web.FacebookSignupService;
import com.lannolia.kinkabtan.api.web.SignupService;
import com.lannolia.kinkabtan.fragment.LoadingDialogFragment;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;

public class SignUpActivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener {

	// UI Reference
	private TextView mDOBTextView;
	private EditText mFirstNameEditText;
	private EditText mLastNameEditText;
	private RadioGroup mGenderRadioGroup;
	private EditText mEmailEditText;
	private EditText mPasswordEditText;
	private EditText mConfirmPasswordEditText;
	private EditText mMobileEditText;

	// Data
	private HashMap<String, String> mData;
	private boolean mIsFacebook;
	private String mFacebookId;
	/**
	 * Stays null until a date is picked, and validate refuses to submit while it is null.
	 */
	private Date mBirthDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(getResources().getString(R.string.register));
		
		mIsFacebook = getIntent().getBooleanExtra(Constant.IS_FACEBOOK, false);
		setContentView(R.layout.signup_activity);

		mFirstNameEditText = (EditText) findViewById(R.id.editText_firstname);
		mLastNameEditText = (EditText) findViewById(R.id.editText_lastname);
		mMobileEditText = (EditText) findViewById(R.id.editText_mobile);
		mDOBTextView = (TextView) findViewById(R.id.textView_dob);
		mGenderRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_gender);
		mEmailEditText = (EditText) findViewById(R.id.editText_email);
		mPasswordEditText = (EditText) findViewById(R.id.editText_password);
		mConfirmPasswordEditText = (EditText) findViewById(R.id.editText_confirm_password);

		// Facebook mode needs the FACEBOOK_ID and DATA_HASH_MAP extras.
		if (mIsFacebook) {
			mFacebookId = getIntent().getStringExtra(Constant.FACEBOOK_ID);
			// The map is read by the keys "firstName", "lastName", "gender" and "email"; the
			// gender value is dereferenced directly, so it must be present.
			mData = (HashMap<String, String>) getIntent()
					.getSerializableExtra(Constant.DATA_HASH_MAP);

			mPasswordEditText.setVisibility(View.GONE);
			mConfirmPasswordEditText.setVisibility(View.GONE);

			mFirstNameEditText.setText(mData.get("firstName"));
			mLastNameEditText.setText(mData.get("lastName"));

			// Only "male", in any letter case, checks the male button; any other value checks
			// female.
			mGenderRadioGroup.check(mData.get("gender").equalsIgnoreCase(
					"male") ? R.id.radioButton_male : R.id.radioButton_female);
			mEmailEditText.setText(mData.get("email"));
			// Disabled so that the submitted email stays the one taken from the Facebook data.
			mEmailEditText.setEnabled(false);
		}

		// Runs in both modes, so the date view starts out showing the placeholder string.
		updateDOB();
		setListeners();
	}

	private void setListeners() {
		mDOBTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the chosen birth date if there is one, otherwise on
				// yesterday.
				Calendar defaultDate = Calendar
						.getInstance(Locale.getDefault());

				if (mBirthDate != null) {
					defaultDate.setTime(mBirthDate);
				} else {
					defaultDate.add(Calendar.DATE, -1);
				}

				int year = defaultDate.get(Calendar.YEAR);
				int monthOfYear = defaultDate.get(Calendar.MONTH);
				int dayOfMonth = defaultDate.get(Calendar.DATE);

				Calendar calendarFrom = Calendar.getInstance(Locale
						.getDefault());

				Calendar calendarTo = Calendar.getInstance(Locale.getDefault());

				// The picker's range runs from the fixed earliest date set on calendarFrom up to
				// yesterday, so today and future dates cannot be picked.
				calendarFrom.set(1900, Calendar.JANUARY, 1);
				calendarTo.add(Calendar.DATE, -1);

				DatePickerDialog dialog = DatePickerDialog.newInstance(
						SignUpActivity.this, year, monthOfYear, dayOfMonth);
				dialog.setMinDate(calendarFrom.getTime().getTime());
				dialog.setMaxDate(calendarTo.getTime().getTime());

				dialog.show(getSupportFragmentManager());
			}
		});
	}

	/**
	 * Shows the placeholder string while no date is chosen; otherwise it shows a two-digit day,
	 * short month name and four-digit year in the default locale.
	 */
	private void updateDOB() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy",
				Locale.getDefault());

		if (mBirthDate == null) {
			mDOBTextView.setText(R.string.signup_dob);
		} else {
			mDOBTextView.setText(sdf.format(mBirthDate));
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows its own dialog. The
	 * order is first name, last name, mobile (optional plus and 10 to 13 digits), birth date,
	 * email pattern, and, outside Facebook mode, a non-empty password that equals its
	 * confirmation.
	 */
	private boolean validate() {
		String password = mPasswordEditText.getText().toString();
		String confirmPassword = mConfirmPasswordEditText.getText().toString();
		String firstName = mFirstNameEditText.getText().toString();
		String lastName = mLastNameEditText.getText().toString();
		String mobile = mMobileEditText.getText().toString();
		String email = mEmailEditText.getText().toString();

		if (firstName.length() == 0) {
			Util.showDialog(this, R.string.firstname_empty);
			return false;
		} else if (lastName.length() == 0) {
			Util.showDialog(this, R.string.lastname_empty);
			return false;
		} else if (!mobile.matches("^[+]?[0-9]{10,13}$")) {
			Util.showDialog(this, R.string.mobile_not_valid);
			return false;
		} else if (mBirthDate == null) {
			Util.showDialog(this, R.string.date_empty);
			return false;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			Util.showDialog(this, R.string.email_not_valid);
			return false;
		} else if (!mIsFacebook) {
			if (password.length() == 0) {
				Util.showDialog(this, R.string.password_empty);
				return false;
			} else if (!password.equals(confirmPassword)) {
				Util.showDialog(this, R.string.password_mismatch);
				return false;
			}
		}

		return true;
	}

	public void onSubmit(View v) {
		if (validate()) {

			final String password = mPasswordEditText.getText().toString();
			String firstName = mFirstNameEditText.getText().toString();
			String lastName = mLastNameEditText.getText().toString();
			String mobile = mMobileEditText.getText().toString();
			// Any checked id other than the male button, including no selection at all, sends "f".
			String gender = mGenderRadioGroup.getCheckedRadioButtonId() == R.id.radioButton_male ? "m"
					: "f";
			final String email = mEmailEditText.getText().toString();

			final LoadingDialogFragment dialog = LoadingDialogFragment.display(
					getSupportFragmentManager(), "");
			
			// The Facebook call takes the Facebook id in place of a password.
			if (mIsFacebook) {
				Api.facebookSignup(mFacebookId, email, firstName, lastName,
						mBirthDate, mobile, gender,
						new FacebookSignupService.FacebookSignUpServiceListener() {

							@Override
							public void onResponse(boolean success,
									ErrorType errorType, String facebookId,
									String userId, String token, String code) {
								// This refers to the loading dialog, because the builder below
								// reuses the name dialog but is declared only after this line.
								dialog.dismiss();

								if (success) {
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											SignUpActivity.this);
									dialog.setMessage(R.string.signup_success);
									dialog.setPositiveButton(
											R.string.okay,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															getApplicationContext(),
															LoginActivity.class);
													intent.putExtra(
															Constant.AUTO_LOGIN_FACEBOOK,
															true);
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
													finish();
												}
											});
									// The dialog cannot be cancelled, so the only way out is OK,
									// which opens LoginActivity with the auto-login flag and
									// closes this screen.
									dialog.setCancelable(false);
									dialog.show();
								} else {
									showErrorDialog(errorType);
								}
							}
						});
			} else {
				Api.signup(email, password, firstName, lastName, mBirthDate,
						mobile, gender, new SignupService.SignUpServiceListener() {

							@Override
							public void onResponse(boolean success,
									ErrorType errorType, String facebookId,
									String userId, String token, String code) {
								dialog.dismiss();

								if (success) {
									// A toast, not a dialog: finish() closes this activity right
									// after, and the message stays over the login screen.
									Toast.makeText(getApplicationContext(),
											R.string.signup_success, Toast.LENGTH_SHORT).show();

									Intent intent = new Intent(
											getApplicationContext(),
											LoginActivity.class);
									// The entered credentials are passed on to LoginActivity;
									// CLEAR_TOP finishes any activities above an existing instance
									// of it.
									intent.putExtra(Constant.EMAIL, email);
									intent.putExtra(Constant.PASSWORD, password);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								} else {
									showErrorDialog(errorType);
								}
							}
						});
			}
		}
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int monthOfYear, int dayOfMonth) {
		// set changes only the year, month and day, so the stored Date keeps the current time of
		// day; the picker's zero-based month is passed straight to Calendar, which also counts
		// months from zero.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.set(year, monthOfYear, dayOfMonth);
		mBirthDate = calendar.getTime();
		updateDOB();
	}

	private void showErrorDialog(ErrorType errorType) {
		// USERNAME and MOBILE get their own messages; every other error type gets the generic
		// sign-up error.
		switch (errorType) {
		case USERNAME:
			Util.showDialog(SignUpActivity.this, R.string.username_existed);
			break;

		case MOBILE:
			Util.showDialog(SignUpActivity.this, R.string.mobile_existed);
			break;
		default:
			Util.showDialog(SignUpActivity.this, R.string.signup_error);
			break;
		}
	}
	
	@Override
	protected boolean canRefresh() {
		return false;
	}
}
