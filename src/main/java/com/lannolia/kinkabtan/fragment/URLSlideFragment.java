/*
 * Shows one image of a slideshow in a zoomable GestureImageView, with an optional thumbnail shown
 * while it loads. With a thumbnail URL, the full image load starts only after the thumbnail load
 * ends; without one, it starts at once. When the full image arrives, the thumbnail is cleared and
 * hidden. The host can call setThumbnailFromView to copy a bitmap from another ImageView until the
 * full image is present. onDestroy nulls the views and the loader, so late loader callbacks find
 * nothing to update.
 */
package com.lannolia.kinkabtan.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.polites.android.GestureImageView;

public class URLSlideFragment extends Fragment {

    private ImageLoader mImageLoader;

    private ImageView mThumbnailImage;
    private GestureImageView mImageView;

    private String mImageUrl;
    private String mThumbnailUrl;
    private int mPosition;

    /**
     * Only the first thumbnail URL is used. Omitting it leaves the key absent, so onCreate reads a
     * null thumbnail URL.
     */
    public static URLSlideFragment newInstance(String imageUrl, int position, String... thumbnailUrl) {
        URLSlideFragment fragment = new URLSlideFragment();
        Bundle args = new Bundle();
        args.putString(Constant.SLIDE_URL, imageUrl);
        args.putInt(Constant.SLIDE_POSITION, position);
        if (thumbnailUrl.length > 0) {
            args.putString(Constant.SLIDE_THUMBNAIL, thumbnailUrl[0]);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = Util.getImageLoader(getActivity().getApplicationContext());

        Bundle args = getArguments();
        mImageUrl = args.getString(Constant.SLIDE_URL);
        mThumbnailUrl = args.getString(Constant.SLIDE_THUMBNAIL);
        mPosition = args.getInt(Constant.SLIDE_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters come from the container only once it is
        // added.
        View view = inflater.inflate(R.layout.url_slide_image_fragment, null, false);

        mThumbnailImage = (ImageView) view.findViewById(R.id.image_thumbnail);
        mImageView = (GestureImageView) view.findViewById(R.id.image);

        // With a thumbnail, the full image starts loading only once the thumbnail load has ended,
        // whether it loaded, failed or was cancelled.
        if (mThumbnailUrl != null) {
            mImageLoader.displayImage(mThumbnailUrl, mThumbnailImage, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadFullImage();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadFullImage();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadFullImage();
                }
            });
        } else {
            loadFullImage();
        }

        // Tags the full-image view with its position, for example "image#3" for position 3.
        mImageView.setTag("image#" + mPosition);
        return view;
    }

    /**
     * Both checks guard against a thumbnail callback arriving after onDestroy has cleared the
     * fields.
     */
    private void loadFullImage() {
        if (mImageLoader != null && mImageView != null) {
            // Caches in memory and on disc, waits 1000 ms before loading, and scales the image
            // exactly to the view.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .delayBeforeLoading(1000)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            // A null or empty URL hides the full-image view, leaving only the thumbnail visible.
            if (mImageUrl != null && mImageUrl.length() > 0) {
                mImageLoader.displayImage(mImageUrl, mImageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Once the full image has loaded, the thumbnail bitmap is released and its
                        // view removed from layout.
                        if (mThumbnailImage != null) {
                            mThumbnailImage.setImageBitmap(null);
                            mThumbnailImage.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                mImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // After these fields are cleared, loadFullImage and the completion handler become no-ops
        // for callbacks that arrive late.
        mThumbnailImage = null;
        mImageView = null;
        mImageLoader = null;
        super.onDestroy();
    }

    /**
     * Copies the other view's bitmap only while the full image has no drawable yet, and falls back
     * to plain white when the source has none. The drawable must be a BitmapDrawable, and
     * onCreateView must already have run so the thumbnail view exists.
     */
    public void setThumbnailFromView(ImageView thumbView) {
        if (mImageView != null && mImageView.getDrawable() == null) {
            Drawable drawable = thumbView.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                mThumbnailImage.setImageBitmap(bitmap);
            } else {
                mThumbnailImage.setImageDrawable(new ColorDrawable(Color.WHITE));
            }
        }
    }

}
