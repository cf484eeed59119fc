/*
 * Shows a single news item: its title in the action bar and in the body, its detail text, and an
 * image. The image frame starts at a 1.6 width-to-height ratio and then takes on the loaded
 * bitmap's own ratio. The item arrives either as a serialized News extra, shown at once, or as a
 * message id, fetched through Api.getNewsList; with neither, the screen closes. Back from the
 * action bar brings MainActivity forward instead of starting a new one.
 */
package com.lannolia.kinkabtan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.layouts.AspectLockedFrameLayout;
import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.GetNewsListService;
import com.lannolia.kinkabtan.fragment.LoadingDialogFragment;
import com.lannolia.kinkabtan.model.News;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class NewsDetailActivity extends BaseActivity {

	/**
	 * Width-over-height ratio used for the frame until the real image has loaded.
	 */
	private static final double ASPECT_RATIO = 1.6;

	// UI Reference
	private AspectLockedFrameLayout mLayoutAspect;
	private ImageView mImageView;
	private TextView mTitleTextView;
	private TextView mDetailTextView;

	// Data
	private News mNews;
	private String mMessageId;

	// NIL
	private ImageLoader mImageLoader = Util.getImageLoader(Util
			.getApplicationContext());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNews = (News) getIntent().getSerializableExtra(Constant.NEWS_INSTANCE);
		mMessageId = getIntent().getStringExtra(Constant.MESSAGE_ID);
		setContentView(R.layout.news_detail_activity);

		mLayoutAspect = (AspectLockedFrameLayout) findViewById(R.id.layout_aspect);
		mImageView = (ImageView) findViewById(R.id.imageView);
		mTitleTextView = (TextView) findViewById(android.R.id.content)
				.findViewById(R.id.textView_title);
		mDetailTextView = (TextView) findViewById(R.id.textView_detail);

		mLayoutAspect.setAspectRatio(ASPECT_RATIO);

		// A passed-in News takes priority over a message id; with neither there is nothing to
		// show, so the activity finishes.
		if (mNews != null) {
			displayNews();
		} else if (mMessageId != null) {
			loadNews(mMessageId);
		} else {
			finish();
		}
	}

	private void displayNews() {
		setActionBarTitle(mNews.getTitle());

		// Loading runs asynchronously and only completion is handled, so a failed or cancelled
		// load leaves the frame at its current ratio with no image.
		mImageLoader.loadImage(mNews.getImageUrl(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					// The cast happens before the division, so an 800 by 400 bitmap gives 2.0
					// instead of an integer quotient, and the frame then matches the picture.
					mLayoutAspect.setAspectRatio((double) loadedImage.getWidth()
							/ loadedImage.getHeight());
					mImageView.setImageBitmap(loadedImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		mTitleTextView.setText(mNews.getTitle());
		mDetailTextView.setText(mNews.getDetail());

		// Runs after loadImage has already been started; a null or empty URL hides the whole image
		// frame.
		if (mNews.getImageUrl() == null || mNews.getImageUrl().length() == 0) {
			mLayoutAspect.setVisibility(View.GONE);
		}
	}
	
	private void loadNews(String messageId) {
		final LoadingDialogFragment loadingDialog = LoadingDialogFragment
				.display(getSupportFragmentManager(),
						getString(R.string.loading_data));

		Api.getNewsList(messageId, new GetNewsListService.GetNewsListServiceListener() {

			@Override
			public void onResponse(boolean success, ArrayList<News> newsList) {
				loadingDialog.dismiss();
				// A successful call with an empty list is treated as a failure, so the shared
				// check below closes the screen; from a non-empty list, only the first item is
				// shown.
				if (success) {
					if (newsList.size() > 0) {
						mNews = newsList.get(0);
						displayNews();
					} else {
						success = false;
					}
				}

				if (!success) {
					finish();
				}
			}
		});
	}

	@Override
	protected void onActionBarBack() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// REORDER_TO_FRONT moves an existing MainActivity instance to the top of the task instead
		// of creating another one, and this screen then finishes.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	@Override
	protected boolean canRefresh() {
		return false;
	}
}
