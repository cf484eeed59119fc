/*
 * One page of a slide show that displays either an image or a video thumbnail, configured entirely
 * through its argument Bundle. newInstance packs type, URL, image list, position and an optional
 * thumbnail into the arguments, onCreate reads them back, and onCreateView picks the video or
 * image layout from the type. Tapping an image opens ImageViewGalleryActivity at the same position
 * in the list. Tapping a YouTube thumbnail opens the video URL through ACTION_VIEW.
 */
package com.lannolia.kinkabtan.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.activity.ImageViewGalleryActivity;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SlideFragment extends Fragment {

    // Constants
    public static final int TYPE_VIDEO = 0;
    /**
     * Any type other than TYPE_VIDEO is rendered as an image.
     */
    public static final int TYPE_IMAGE = 1;

    // Data
    private int mType;
    private String mUrl;
    private ArrayList<String> mImageList;
    private int mImagePosition;
    private String mThumbnail;
    private ImageLoader mImageLoader;

    // Static
    public static SlideFragment newInstance(int type, String url, ArrayList<String> imageList, int imagePosition, String... thumbnails) {

        SlideFragment fragment = new SlideFragment();

        // Values go into the arguments Bundle rather than fields, so the framework restores them
        // when it recreates the fragment. Only the first thumbnail is kept; with none, the key is
        // absent and mThumbnail reads back as null.
        Bundle args = new Bundle();
        args.putInt(Constant.SLIDE_TYPE, type);
        args.putString(Constant.SLIDE_URL, url);
        args.putStringArrayList(Constant.SLIDE_IMAGE_LIST, imageList);
        args.putInt(Constant.SLIDE_POSITION, imagePosition);

        if (thumbnails.length > 0) {
            args.putString(Constant.SLIDE_THUMBNAIL, thumbnails[0]);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /*---------- Activity delegate --------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mType = getArguments().getInt(Constant.SLIDE_TYPE);
        mUrl = getArguments().getString(Constant.SLIDE_URL);
        mImageList = getArguments().getStringArrayList(Constant.SLIDE_IMAGE_LIST);
        mImagePosition = getArguments().getInt(Constant.SLIDE_POSITION);
        mThumbnail = getArguments().getString(Constant.SLIDE_THUMBNAIL);

        // Created from the host activity here, before any view is built, because both view
        // builders use it.
        mImageLoader = Util.getImageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mType == TYPE_VIDEO) {
            return onCreateVideoView(inflater, container, savedInstanceState);
        } else {
            return onCreateImageView(inflater, container, savedInstanceState);
        }
    }

    private View onCreateImageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.slide_fragment_image, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        // For the image type, mUrl is the picture itself.
        mImageLoader.displayImage(mUrl, imageView);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlideFragment.this.getActivity(), ImageViewGalleryActivity.class);
                // The gallery gets the whole list plus this slide's index, so it can open on the
                // same image.
                intent.putExtra(Constant.SLIDE_IMAGE_LIST, mImageList);
                intent.putExtra(Constant.SLIDE_POSITION, mImagePosition);
                startActivity(intent);
            }
        });

        return view;
    }

    private View onCreateVideoView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.slide_fragment_video, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);

        // Any URL containing the substring youtube takes this branch. The thumbnail address is
        // built from the id that getYoutubeId extracts, so an empty id still produces an address,
        // just without a video id.
        if (mUrl.contains("youtube")) {

            String imageUrl = "http://img.youtube.com/vi/" + getYoutubeId(mUrl) + "/0.jpg";
            mImageLoader.displayImage(imageUrl, imageView);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
                }
            });

        } else {

            // Other videos show the thumbnail passed to newInstance, if any; without one the image
            // stays as the layout defines it.
            if (mThumbnail != null) {
                mImageLoader.displayImage(mThumbnail, imageView);
            }

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /*-------------------- Private methods --------------------*/

    private String getYoutubeId(String url) {

        // URLs without embed are read for a v query parameter, so a query of v=abc123&t=5 gives
        // abc123. Embed URLs take the last path segment, so a path ending in /embed/abc123 gives
        // abc123. With no v parameter the result is the empty string. URI.create throws
        // IllegalArgumentException for a string it cannot parse.
        if (!url.contains("embed")) {
            List<NameValuePair> args = URLEncodedUtils.parse(URI.create(url), "UTF-8");
            for (NameValuePair arg : args) {
                if (arg.getName().equals("v")) {
                    return arg.getValue();
                }
            }
        } else {
            String[] results = url.split("/");
            return results[results.length - 1];
        }

        return "";
    }
}
