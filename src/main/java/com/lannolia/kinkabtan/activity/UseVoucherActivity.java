/*
 * Shows one voucher passed in through the launching Intent: brand, description, expiry date, code
 * text, type image and a CODE_128 barcode of the code. onCreate fills every view synchronously
 * except the barcode, which loadBarcode renders in a ThreadQueue task and sets once that task
 * completes. showInfo shows the voucher's terms in a dialog.
 */
package com.lannolia.kinkabtan.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.concurrent.QThread;
import com.lannolia.kinkabtan.concurrent.ThreadQueue;
import com.lannolia.kinkabtan.model.Voucher;
import com.lannolia.kinkabtan.utility.BarcodeHelper;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.holoeverywhere.app.AlertDialog;

public class UseVoucherActivity extends BaseActivity
{
	private ImageLoader mImageLoader;

	private RoundedImageView mImageView;

	private TextView mBrandNameTextView;
	private TextView mExpTextView;
	private TextView mDescriptionTextView;

	private ImageView mBarcodeImageView;
	private TextView mBarcodeTextView;

	private ImageView mAlertImageView;

	private Voucher mVoucher;

	/**
	 * Formats the expiry as a two-digit day, an abbreviated month name and a four-digit year, with
	 * month names in the device's default locale.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setActionBarTitle(Util.getPageName(MainActivity.Page.VOUCHER));

		mImageLoader = Util.getImageLoader(Util.getApplicationContext());

		// The extra must hold a Voucher; if it is absent, mVoucher is null and the first getter
		// call below throws.
		mVoucher = (Voucher) getIntent().getSerializableExtra(Constant.VOUCHER_INSTANCE);

		// The layout must be inflated before any findViewById call, or each lookup returns null.
		setContentView(R.layout.use_voucher_activity);

		mImageView = (RoundedImageView) findViewById(R.id.imageView);

		mBrandNameTextView = (TextView) findViewById(R.id.textView_brand_name);
		mExpTextView = (TextView) findViewById(R.id.textView_exp);
		mDescriptionTextView = (TextView) findViewById(R.id.textView_description);

		mBarcodeImageView = (ImageView) findViewById(R.id.imageView_barcode);
		mBarcodeTextView = (TextView) findViewById(R.id.textView_barcode);

		mAlertImageView = (ImageView) findViewById(R.id.imageView_alert);

		mBrandNameTextView.setText(mVoucher.getBrandName());
		mDescriptionTextView.setText(mVoucher.getDescription());

		mExpTextView.setText(sdf.format(mVoucher.getExpDate()));
		mBarcodeTextView.setText(mVoucher.getCode());

		mImageLoader.displayImage(mVoucher.getTypeUrl(), mImageView);

		// Start the alert icon animation
		AnimationDrawable drawable = (AnimationDrawable) mAlertImageView.getBackground();
		// The cast only succeeds if the alert view's background in the layout is an
		// AnimationDrawable.
		drawable.start();

		//Barcode
		loadBarcode();
	}

	/**
	 * Has the public (View) signature Android needs for a click handler; the OK listener is empty,
	 * so the button only dismisses the dialog.
	 */
	public void showInfo(View v)
	{
		new AlertDialog.Builder(this).setTitle("").setMessage(mVoucher.getTermCondition())
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
	}

	@Override
	protected boolean canRefresh()
	{
		return false;
	}

	private void loadBarcode()
	{
		ThreadQueue thread = new ThreadQueue();

		thread.add(new QThread<Void, Void>()
		{
			Bitmap bitmap = null;

			@Override
			public Void run(Void... param)
			{
				// Sizes are given in dp and converted to pixels, so the barcode is 250 by 125 dp
				// whatever the screen density.
				bitmap = BarcodeHelper.encodeAsBitmap(mVoucher.getCode(), BarcodeFormat.CODE_128, Util.dpToPixel(250),
						Util.dpToPixel(125));

				return null;
			}

			@Override
			public void onCompleted(Void param)
			{
				// A null bitmap leaves the barcode image view as the layout set it, while the code
				// text above stays visible.
				if (bitmap != null) mBarcodeImageView.setImageBitmap(bitmap);
			}
		});

		thread.start();
	}
}
