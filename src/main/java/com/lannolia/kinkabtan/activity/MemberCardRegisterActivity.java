/*
 * Lets a signed-in user add a member card in one of two modes, chosen by the launching intent. An
 * existing member types a code and a mobile number, while a new member submits with no input.
 * onCreate reads the mode flag and the serialized no-card response, then binds the views.
 * onPostCreate hides the inputs for new members and shows the description that matches the mode
 * and language. onSubmit validates, shows a loading dialog and calls Api.addCard with the mode's
 * method; on success it returns to MainActivity on its member card page.
 */
package com.lannolia.kinkabtan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.AddCardService;
import com.lannolia.kinkabtan.api.web.CardInfoService;
import com.lannolia.kinkabtan.fragment.LoadingDialogFragment;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

public class MemberCardRegisterActivity extends BaseActivity {

	// UI Reference
	private EditText mCodeEditText;
	private EditText mMobileEditText;
	private TextView mDisplayTextView;

	// Data
	private boolean mIsExistedMember;
	/**
	 * onPostCreate reads one of this object's four description fields, so the launching intent
	 * must supply the NO_CARD_RESPONSE_INSTANCE extra.
	 */
	private CardInfoService.NoCardResponse mNoCardResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsExistedMember = getIntent()
				.getBooleanExtra(Constant.IS_EXISTED_MEMBER, false);
		mNoCardResponse = (CardInfoService.NoCardResponse) getIntent().getSerializableExtra(
				Constant.NO_CARD_RESPONSE_INSTANCE);

		setActionBarTitle(getResources().getString(R.string.register));

		setContentView(R.layout.member_card_register_activity);
		mCodeEditText = (EditText) findViewById(R.id.editText_code);
		mMobileEditText = (EditText) findViewById(R.id.editText_mobile);
		mDisplayTextView = (TextView) findViewById(R.id.textView_display);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// New members submit no code or mobile, so both inputs are hidden; validate also skips its
		// checks in this mode.
		if (!mIsExistedMember) {
			mCodeEditText.setVisibility(View.GONE);
			mMobileEditText.setVisibility(View.GONE);
		}

		// Only the language code "th", in any letter case, selects the Thai texts; every other
		// language falls back to English.
		boolean isTh = Util.getLanguage().equalsIgnoreCase("th");
		String description;
		if (isTh) {
			if (mIsExistedMember) {
				description = mNoCardResponse.existingDescriptionTH;
			} else {
				description = mNoCardResponse.newDescriptionTH;
			}
		} else {
			if (mIsExistedMember) {
				description = mNoCardResponse.existingDescriptionEN;
			} else {
				description = mNoCardResponse.newDescriptionEN;
			}
		}
		
		mDisplayTextView.setText(description);
	}

	/**
	 * Checks run only for existing members: the code must be non-empty, then the mobile must be an
	 * optional leading plus followed by 10 to 13 digits. So "0812345678" (10 digits) passes and
	 * "081234567" (9 digits) fails; the first failure shows its dialog and returns false.
	 */
	private boolean validate() {
		String code = mCodeEditText.getText().toString();
		String mobile = mMobileEditText.getText().toString();

		if (mIsExistedMember) {
			if (code.length() == 0) {
				Util.showDialog(this, R.string.code_empty);
				return false;
			} else if (!mobile.matches("^[+]?[0-9]{10,13}$")) {
				Util.showDialog(this, R.string.mobile_not_valid);
				return false;
			}
		}

		return true;
	}

	public void onSubmit(View v) {
		if (validate()) {
			String code = mCodeEditText.getText().toString();
			String mobile = mMobileEditText.getText().toString();

			// Shown before either call and dismissed first thing in each listener, whatever the
			// outcome.
			final LoadingDialogFragment dialog = LoadingDialogFragment.display(
					getSupportFragmentManager(), "");

			if (mIsExistedMember) {
				// Sends the typed code and mobile with the EXISTING_MEMBER method, using the token
				// held by the Account singleton.
				Api.addCard(Account.getInstance().getToken(), Constant.MERCHANT_ID,
						AddCardService.Method.EXISTING_MEMBER, code, mobile,
						new AddCardService.AddCardServiceListner() {

							@Override
							public void onResponse(boolean success,
									boolean isAddCardSuccess, String description) {
								dialog.dismiss();

								// As for a new member, the card counts as added only when both the
								// call and isAddCardSuccess succeed.
								if (success && isAddCardSuccess) {
									Intent intent = new Intent(
											getApplicationContext(),
											MainActivity.class);
									// If a MainActivity is already in the task, CLEAR_TOP finishes
									// the activities above it, including this screen.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra(
											Constant.PAGE,
											MainActivity.Page.MEMBER_CARD);
									startActivity(intent);
								} else {
									Util.showDialog(
											MemberCardRegisterActivity.this,
											R.string.cant_add_card);
								}
							}
						});
			} else {
				// New members send empty strings for both code and mobile with the NEW_MEMBER
				// method.
				Api.addCard(Account.getInstance().getToken(), Constant.MERCHANT_ID,
						AddCardService.Method.NEW_MEMBER, "", "",
						new AddCardService.AddCardServiceListner() {

							@Override
							public void onResponse(boolean success,
									boolean isAddCardSuccess, String description) {
								dialog.dismiss();

								// Both failure branches show the same cant_add_card dialog; the
								// description passed to the listener is not used in either mode.
								if (success) {
									if (isAddCardSuccess) {
										Intent intent = new Intent(
												getApplicationContext(),
												MainActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra(Constant.PAGE,
												MainActivity.Page.MEMBER_CARD);
										startActivity(intent);
									} else {
										Util.showDialog(
												MemberCardRegisterActivity.this,
												R.string.cant_add_card);
									}
								} else {
									Util.showDialog(
											MemberCardRegisterActivity.this,
											R.string.cant_add_card);
								}
							}
						});
			}
		}
	}
}
