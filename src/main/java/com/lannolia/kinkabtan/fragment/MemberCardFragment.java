/*
 * Shows the member card page: a logged-out prompt, or, when logged in, either the member's card
 * with its points, dates and barcode or a choice to register as an existing or new member.
 * Lifecycle callbacks look up the views and attach the click listeners. doRefresh then fetches the
 * card through Api.cardInfo and fills the views from the answer. refreshCard keeps the login
 * layouts and the card image in step with the account, the paused state and mCard. The host
 * activity must implement MenuFragment.Menuable, because the point-history button moves the menu
 * to the history page through it.
 */
package com.lannolia.kinkabtan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.layouts.AspectLockedRelativeLayout;
import com.google.zxing.BarcodeFormat;
import com.lannolia.kinkabtan.R;
import com.lannolia.kinkabtan.activity.LoginActivity;
import com.lannolia.kinkabtan.activity.MainActivity;
import com.lannolia.kinkabtan.activity.MemberCardRegisterActivity;
import com.lannolia.kinkabtan.api.Api;
import com.lannolia.kinkabtan.api.web.CardInfoService;
import com.lannolia.kinkabtan.api.web.DeleteCardService;
import com.lannolia.kinkabtan.concurrent.QThread;
import com.lannolia.kinkabtan.concurrent.ThreadQueue;
import com.lannolia.kinkabtan.model.Account;
import com.lannolia.kinkabtan.model.Card;
import com.lannolia.kinkabtan.utility.BarcodeHelper;
import com.lannolia.kinkabtan.utility.Constant;
import com.lannolia.kinkabtan.utility.Util;

import java.text.SimpleDateFormat;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;

public class MemberCardFragment extends HEPageFragment {

    private ViewGroup mNotLoggedInLayout, mLoggedInLayout, mLoadingLayout;
    private RelativeLayout mCardLayout, mNoCardLayout;
    private AspectLockedRelativeLayout mCardAspectLayout;
    private ImageView mLogInImageView, mCardImageView, mBarcodeImageView, mExistedMemberImageView, mNewMemberImageView, mPointHistoryImageView;
    private TextView mNameTextView, mCodeTextView, mBarcodeTextView, mExpireDateTextView, mLastUpdateDateTextView, mPointTextView, mPointUnitTextView, mHoldTextView, mDeleteCardTextView;
    /**
     * Handed to the aspect-locked card layout in onActivityCreated, so the card area keeps this
     * width-to-height ratio whatever width it gets.
     */
    private final double CARD_ASPECT_RATIO = 1.6167664670658684;
    /**
     * Holds the card from the last successful load, or null when that answer had no card.
     * refreshCard only sets the card image when this is non-null, and loadBarcode reads the member
     * code from it.
     */
    private Card mCard;
    /**
     * Set only by a successful answer that had no card, and handed to the register screen. It
     * stays null until such an answer arrives.
     */
    private CardInfoService.NoCardResponse mNoCardResponse;
    /**
     * True from the moment a card request is sent until its callback finishes, so overlapping
     * refreshes send only one request.
     */
    private boolean mIsCardLoading;
    /**
     * Taken from the host in onAttach. The point-history button uses it to move to the history
     * page.
     */
    private MenuFragment.Menuable mMenuable;

    public static MemberCardFragment newInstance() {
        return new MemberCardFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host without Menuable fails here with a message naming its class, not later at the
        // first history click.
        try {
            mMenuable = (MenuFragment.Menuable) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass() + " must implement " + MenuFragment.Menuable.class);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.member_card_fragment, container, false);

        mNotLoggedInLayout = (ViewGroup) view.findViewById(R.id.layout_not_logged_in);
        mLoggedInLayout = (ViewGroup) view.findViewById(R.id.layout_logged_in);
        mLogInImageView = (ImageView) view.findViewById(R.id.imageView_login);

        mNameTextView = (TextView) view.findViewById(R.id.textView_name);
        mCodeTextView = (TextView) view.findViewById(R.id.textView_code);
        mCardAspectLayout = (AspectLockedRelativeLayout) view.findViewById(R.id.layoutAspect_card);
        mCardImageView = (ImageView) view.findViewById(R.id.imageView_card);
        mBarcodeImageView = (ImageView) view.findViewById(R.id.imageView_barcode);
        mBarcodeTextView = (TextView) view.findViewById(R.id.textView_barcode);
        mPointTextView = (TextView) view.findViewById(R.id.textView_point);
        mPointUnitTextView = (TextView) view.findViewById(R.id.textView_point_unit);

        mCardLayout = (RelativeLayout) view.findViewById(R.id.layout_card);
        mNoCardLayout = (RelativeLayout) view.findViewById(R.id.layout_no_card);
        mExistedMemberImageView = (ImageView) view.findViewById(R.id.imageView_existed_member);
        mNewMemberImageView = (ImageView) view.findViewById(R.id.imageView_new_member);
        mHoldTextView = (TextView) view.findViewById(R.id.textView_hold);
        mPointHistoryImageView = (ImageView) view.findViewById(R.id.imageView_point_history);
        mDeleteCardTextView = (TextView) view.findViewById(R.id.textView_delete_card);
        mLoadingLayout = (ViewGroup) view.findViewById(R.id.layout_loading);
        mExpireDateTextView = (TextView) view.findViewById(R.id.textView_expire_date);
        mLastUpdateDateTextView = (TextView) view.findViewById(R.id.textView_last_update_date);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loading layout stays visible from view creation until the first card answer arrives,
        // whether that answer succeeds or fails.
        mLoadingLayout.setVisibility(View.VISIBLE);

        Typeface tf = Util.getThaiTypeface();
        Util.setViewFont(view, tf);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup
        mCardAspectLayout.setAspectRatio(CARD_ASPECT_RATIO);
        // Listeners need the views found in onCreateView, so they are attached only once the view
        // tree exists.
        setListeners();
        // This only switches the logged-in and logged-out layouts. The card itself is fetched by
        // loadCard, which only doRefresh calls.
        refreshCard();
    }

    private void setListeners() {

        mLogInImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberCardFragment.this.getActivity().getApplicationContext(), LoginActivity.class);
                MemberCardFragment.this.startActivity(intent);
                // Finishing the host puts the login screen in its place instead of leaving it on
                // the back stack.
                getActivity().finish();
            }
        });

        mExistedMemberImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberCardFragment.this.getActivity().getApplicationContext(), MemberCardRegisterActivity.class);
                intent.putExtra(Constant.IS_EXISTED_MEMBER, true);
                // This can be null if no no-card answer has arrived yet.
                intent.putExtra(Constant.NO_CARD_RESPONSE_INSTANCE, mNoCardResponse);
                MemberCardFragment.this.startActivity(intent);
            }
        });

        mNewMemberImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberCardFragment.this.getActivity().getApplicationContext(), MemberCardRegisterActivity.class);
                intent.putExtra(Constant.IS_EXISTED_MEMBER, false);
                intent.putExtra(Constant.NO_CARD_RESPONSE_INSTANCE, mNoCardResponse);
                MemberCardFragment.this.startActivity(intent);
            }
        });

        mDeleteCardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until the delete answer arrives. On success doRefresh
                // reloads the card, and on failure the dialog is simply dismissed.
                final LoadingDialogFragment dialog = LoadingDialogFragment.display(getChildFragmentManager(), MemberCardFragment.this.getResources().getString(R.string.deleting_card));
                // cardInfo takes the same merchant id, so deleting and loading act on the same card.
                Api.deleteCard(Account.getInstance().getToken(), Constant.MERCHANT_ID, new DeleteCardService.DeleteCardServiceListener() {
                    @Override
                    public void onResponse(boolean success) {
                        dialog.dismiss();
                        if (success)
                            MemberCardFragment.this.doRefresh();
                    }
                });
            }
        });

        mPointHistoryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host maps the history page to its list position first, because selectPage
                // takes a position, not a page.
                int pagePosition = mMenuable.getPagePosition(MainActivity.Page.HISTORY);
                mMenuable.selectPage(pagePosition);
            }
        });
    }

    private void loadCard() {

        // A call made while a request is in flight returns without doing anything. The flag is
        // cleared at the end of the callback on both success and failure.
        if (!mIsCardLoading) {
            mIsCardLoading = true;
            Api.cardInfo(Account.getInstance().getToken(), Constant.MERCHANT_ID, new CardInfoService.CardInfoServiceListener() {
                @Override
                public void onResponse(boolean success, Card card, CardInfoService.NoCardResponse noCardResponse) {

                    // On failure, mCard and all card views keep their previous state, and only the
                    // loading indicators are hidden.
                    if (success) {

                        mCard = card;

                        if (mCard != null) {

                            // show card layout
                            mCardLayout.setVisibility(View.VISIBLE);
                            mNameTextView.setVisibility(View.VISIBLE);
                            mCodeTextView.setVisibility(View.VISIBLE);
                            mNoCardLayout.setVisibility(View.GONE);

                            mNameTextView.setText(mCard.getMemberName());
                            mCodeTextView.setText(mCard.getMemberCode());
                            mBarcodeTextView.setText(mCard.getMemberCode());
                            // If the point value has a fraction, the int cast drops it, so 12.9
                            // shows as 12.
                            mPointTextView.setText(String.valueOf((int) mCard.getPoint()));

                            // Status 5 takes the hold branch. It hides points, dates and history
                            // and shows the delete option, which the other branch hides again, so
                            // deleting is offered only for this status.
                            if (mCard.getStatus() == 5) {
                                // Hold
                                mHoldTextView.setVisibility(View.VISIBLE);
                                mDeleteCardTextView.setVisibility(View.VISIBLE);

                                mPointTextView.setVisibility(View.GONE);
                                mPointUnitTextView.setVisibility(View.GONE);
                                mLastUpdateDateTextView.setVisibility(View.GONE);
                                mPointHistoryImageView.setVisibility(View.GONE);
                                mExpireDateTextView.setVisibility(View.GONE);

                            } else {
                                mHoldTextView.setVisibility(View.GONE);
                                mDeleteCardTextView.setVisibility(View.GONE);
                                mPointTextView.setVisibility(View.VISIBLE);
                                mPointUnitTextView.setVisibility(View.VISIBLE);
                                mLastUpdateDateTextView.setVisibility(View.VISIBLE);
                                mPointHistoryImageView.setVisibility(View.VISIBLE);
                                mExpireDateTextView.setVisibility(View.VISIBLE);

                                // The first pattern gives day, short month name and four-digit
                                // year in the device locale. The second adds a 24-hour time with
                                // seconds.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", java.util.Locale.getDefault());
                                SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", java.util.Locale.getDefault());
                                // The application's resources, as MainActivity gives: the page may
                                // be detached when the answer arrives.
                                mExpireDateTextView.setText(Util.getResources().getString(R.string.member_card_exp) + " " + sdf.format(mCard.getExpireDate()));
                                mLastUpdateDateTextView.setText(Util.getResources().getString(R.string.member_card_updated) + " " + sdf2.format(mCard.getLastUpdateDate()));
                            }

                            // The barcode is rebuilt on every successful load that has a card, so
                            // it follows the current member code.
                            loadBarcode();

                        } else {
                            // mCard is already null here, so the refreshCard call below leaves the
                            // card image as it was.
                            mNoCardResponse = noCardResponse;
                            // show no card layout
                            mCardLayout.setVisibility(View.GONE);
                            mNameTextView.setVisibility(View.GONE);
                            mCodeTextView.setVisibility(View.GONE);
                            mPointTextView.setVisibility(View.GONE);
                            mPointUnitTextView.setVisibility(View.GONE);
                            mNoCardLayout.setVisibility(View.VISIBLE);
                            mHoldTextView.setVisibility(View.GONE);
                        }

                        // This runs after mCard is assigned, so the card image reflects the answer
                        // just received.
                        refreshCard();
                    }

                    // This closes the dialog opened by onRefresh. It runs even when the request
                    // failed.
                    hideLoadingDialog();
                    mLoadingLayout.setVisibility(View.GONE);
                    mIsCardLoading = false;
                }
            });
        }
    }

    /**
     * A new queue is created for each call and holds one job. run builds the bitmap and
     * onCompleted hands it to the image view, with the bitmap field carrying it from one to the
     * other. The size is 250 by 90 dp, converted to pixels.
     */
    private void loadBarcode() {

        final ThreadQueue threadQueue = new ThreadQueue();

        // generate barcode
        QThread<Void, Void> genThread = new QThread<Void, Void>(new Void[0]) {

            Bitmap bitmap = null;

            @Override
            public Void run(Void... params) {
                bitmap = BarcodeHelper.encodeAsBitmap(mCard.getMemberCode(), BarcodeFormat.CODE_128, Util.dpToPixel(250), Util.dpToPixel(90));
                return null;
            }

            @Override
            public void onCompleted(Void result) {
                // If encoding gave no bitmap, the previous barcode image stays in place.
                if (bitmap != null) {
                    mBarcodeImageView.setImageBitmap(bitmap);
                }
            }
        };
        threadQueue.add(genThread);

        threadQueue.start();
    }

    /**
     * Switches the login layouts to match the account, then sets the card image. A paused page has
     * its drawable cleared, and a resumed page with a card gets the card drawable back.
     */
    private void refreshCard() {

        if (Account.getInstance().isLoggedIn()) {
            mNotLoggedInLayout.setVisibility(View.GONE);
            mLoggedInLayout.setVisibility(View.VISIBLE);
        } else {
            mNotLoggedInLayout.setVisibility(View.VISIBLE);
            mLoggedInLayout.setVisibility(View.GONE);
        }

        if (isPaused()) {
            mCardImageView.setImageDrawable(null);
        } else {
            if (mCard != null) {
                mCardImageView.setImageResource(R.drawable.imgs_card);
            }
        }
    }

    /**
     * refreshCard touches views, so it is skipped when there is no view yet. loadCard is called
     * either way.
     */
    @Override
    public void doRefresh() {
        super.doRefresh();
        if (getView() != null) {
            refreshCard();
        }
        loadCard();
    }

    /**
     * When a load is already in flight, loadCard returns at once, and the dialog shown here closes
     * when that earlier answer arrives.
     */
    @Override
    public void onRefresh() {
        showLoadingDialog();
        doRefresh();
    }

    /**
     * With the page now paused, refreshCard clears the card image.
     */
    @Override
    public void onPause() {
        super.onPause();
        refreshCard();
    }

    /**
     * The card drawable is restored here, but only if a card has already been loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshCard();
    }
}
