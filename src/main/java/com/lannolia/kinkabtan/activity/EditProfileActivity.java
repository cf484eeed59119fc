/*
 * Lets the signed-in user edit their profile. onCreate fetches the current details from the
 * server, fills the form and then asks for card info; if a card is found, the mobile, birth date
 * and email fields are locked and validation gets stricter. The birth date is kept in mBirthDate,
 * set either from the server response or from the date picker, and updateDOB shows it. onSubmit
 * validates, sends the update with the token and returns to MainActivity on success. Facebook
 * accounts never see or send a password.
 */
package com.lannolia.kinkabtan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.CardInfoService;
import com.lannolia.kinkabtan.api.web.GetUserInfoService;
import com.lannolia.kinkabtan.api.web.UpdateUserInfoService;
import com.lannolia.kinkabtan.fragment.LoadingDialogFragment;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.model.Card;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;

public class EditProfileActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
	private EditText mFirstNameEditText;
	private EditText mLastNameEditText;
	private EditText mEmailEditText;
	private EditText mMobileEditText;
	private TextView mDOBTextView;
	private RadioGroup mGenderRadioGroup;
	private EditText mPasswordEditText;
	private GetUserInfoService.UserInfoResponse mUserInfoResponse;	
	private boolean mIsFacebook;
	private Date mBirthDate;
	private TextView mMoreDetailTextView;
	
	private Card mCard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This works before setContentView because the title view belongs to the action bar built
		// in super.onCreate.
		setActionBarTitle(getResources().getString(R.string.edit_profile));
		
		// Read once here; it decides whether the password field is shown, whether validate applies
		// the password rule and what onSubmit sends.
		mIsFacebook = Account.getInstance().isFacebookAccount();
		
		setContentView(R.layout.edit_profile_activity);
		
		mFirstNameEditText = (EditText) findViewById(R.id.editText_firstname);
		mLastNameEditText = (EditText) findViewById(R.id.editText_lastname);
		mMobileEditText = (EditText) findViewById(R.id.editText_mobile);
		mDOBTextView = (TextView) findViewById(R.id.textView_dob);
		mGenderRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_gender);
		mEmailEditText = (EditText) findViewById(R.id.editText_email);
		mPasswordEditText = (EditText) findViewById(R.id.editText_password);
		mMoreDetailTextView = (TextView) findViewById(R.id.textView_more_detail);
		
		if(mIsFacebook) {
			mPasswordEditText.setVisibility(View.GONE);
		}
		
		loadUserInfo();
		setListeners();
	}
	
	private void setListeners() {
		mDOBTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance(Locale.getDefault());
				// No birth date yet: the picker starts at today
				if(mBirthDate != null) calendar.setTime(mBirthDate);
				
				int year = calendar.get(Calendar.YEAR);
				int monthOfYear = calendar.get(Calendar.MONTH);
				int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
				
				// The listener is this activity, so the chosen date arrives in onDateSet.
				DatePickerDialog dpd = DatePickerDialog.newInstance(EditProfileActivity.this, year, monthOfYear, dayOfMonth);
				
				Calendar minCalendar = Calendar.getInstance(Locale.getDefault());
				Calendar maxCalendar = Calendar.getInstance(Locale.getDefault());
				minCalendar.set(1900, Calendar.JANUARY, 1);
				// The latest day that can be picked is yesterday, and the earliest is 1 January
				// 1900.
				maxCalendar.add(Calendar.DAY_OF_MONTH, -1);
				
				dpd.setMinDate(minCalendar.getTime().getTime());
				dpd.setMaxDate(maxCalendar.getTime().getTime());
				
				dpd.show(EditProfileActivity.this.getSupportFragmentManager());
			}
		});
	}
	
	private void loadUserInfo() {		
		final LoadingDialogFragment dialog = LoadingDialogFragment.display(getSupportFragmentManager(), getResources().getString(R.string.loading_data));
		
		Api.getUserInfo(Account.getInstance().getToken(), new GetUserInfoService.GetUserInfoServiceListner() {

			@Override
			public void onResponse(boolean status, GetUserInfoService.UserInfoResponse response) {
				// The dialog is dismissed before any branch, so a failure does not leave the
				// spinner showing.
				dialog.dismiss();
				
				if(status) {
					mUserInfoResponse = response;
					
					mBirthDate = mUserInfoResponse.getBirthDate();
					if(mBirthDate != null) updateDOB();
					
					mFirstNameEditText.setText(response.getFirstName());
					mLastNameEditText.setText(response.getLastName());
		
					// Only "f", in any case, selects female; every other value selects male.
					mGenderRadioGroup.check(response.getGender().equalsIgnoreCase("f") ? R.id.radioButton_female : R.id.radioButton_male);
					
					mMobileEditText.setText(response.getMobile());
					mEmailEditText.setText(response.getEmail());
					
					// This is requested only after user info succeeded. If this call fails nothing
					// changes, so the fields stay editable and the more-detail text keeps its
					// layout default.
					Api.cardInfo(Account.getInstance().getToken(), Constant.MERCHANT_ID, new CardInfoService.CardInfoServiceListener() {
						
						@Override
						public void onResponse(boolean status, Card card, CardInfoService.NoCardResponse noCardResponse) {
							if(status) {
								mCard = card;
								if(mCard != null) {
									mMobileEditText.setEnabled(false);
									mDOBTextView.setEnabled(false);
									mEmailEditText.setEnabled(false);
									
									mMoreDetailTextView.setVisibility(View.VISIBLE);
								}else{
									mMoreDetailTextView.setVisibility(View.GONE);
								}
							}
						}
					});
				}else{
					// Without user info the form has nothing to edit, so the screen closes.
					finish();
				}
			}
		});
	}

	/**
	 * Checks one rule at a time and shows only the first failing message. The mobile and birth
	 * date rules apply only when a card was found.
	 */
	private boolean validate() {
		boolean valid = false;
		
		String firstName = mFirstNameEditText.getText().toString();
		String lastName = mLastNameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		String mobile = mMobileEditText.getText().toString();
		
		if(firstName.length() == 0) {
			Util.showDialog(this, R.string.firstname_empty);
		}else if(lastName.length() == 0) {
			Util.showDialog(this, R.string.lastname_empty);
		}else if(mCard != null && !mobile.matches("^[+]?[0-9]{10,13}$")) {
			Util.showDialog(this, R.string.mobile_not_valid);
		}else if(mCard != null && mBirthDate == null) {
			Util.showDialog(this, R.string.date_empty);
		}else if(!mIsFacebook && password.length() == 0) {
			Util.showDialog(this, R.string.password_empty);
		}else{
			valid = true;
		}
		
		return valid;
	}
	
	public void onSubmit(View v) {		
		if(validate()) {
			String firstName = mFirstNameEditText.getText().toString();
			String lastName = mLastNameEditText.getText().toString();
			// Anything other than the male button, including no selection, is sent as "f".
			String gender = mGenderRadioGroup.getCheckedRadioButtonId() == R.id.radioButton_male ? "m" : "f";
			String password = mPasswordEditText.getText().toString();
			// The username sent is the email from the loaded profile, not the edited email field.
			String username = mUserInfoResponse.getEmail();
			String mobile = mMobileEditText.getText().toString();
			
			final LoadingDialogFragment dialog = LoadingDialogFragment.display(getSupportFragmentManager(), "");
			
			// Facebook accounts send a null password, since their password field is hidden.
			Api.updateUserInfo(Account.getInstance().getToken(), username, !mIsFacebook ? password : null, firstName, lastName, mBirthDate, mobile, gender, new UpdateUserInfoService.UpdateUserInfoServiceListener() {
				
				@Override
				public void onResponse(boolean status) {
					dialog.dismiss();
					
					if(status) {
						Intent intent = new Intent(getApplicationContext(),  MainActivity.class);
						// Reuses an existing MainActivity and clears the activities above it
						// before this one finishes.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						
						finish();
					}else{
						Util.showDialog(EditProfileActivity.this, R.string.cant_edit_profile);
					}
				}
			});
		}
	}
	
	@Override
	protected boolean canRefresh() {
		return false;
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// monthOfYear is zero-based, like Calendar.MONTH. set keeps the current time of day, so
		// the stored date carries the current hours and minutes.
		calendar.set(year, monthOfYear, dayOfMonth);
		
		mBirthDate = calendar.getTime();
		
		updateDOB();
	}
	
	private void updateDOB() {
		// In an English locale the output looks like "05 Mar 1990".
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		mDOBTextView.setText(sdf.format(mBirthDate));
	}
}
