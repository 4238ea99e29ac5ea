/*
 * Shows one UserReward, passed in through fragment arguments, as a detail screen and lets the user
 * confirm redeeming it. onCreateView reads the reward, creates the date formatter and image
 * loader, then finds the views, loads the thumbnail, binds title and description and works out the
 * date labels before wiring the redeem button; initViews has to run first because the later steps
 * use the view fields it fills. The date steps share state through hasStartDate, expiryLabelRes
 * and expiryDate, which setDateText then applies. A tap on redeem checks connectivity, asks for
 * confirmation and, on confirm, hands the reward to the hosting context through OnRedeemListener.
 */
package com.galberia.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galberia.adapters.ListItemMarker;
import com.galberia.R;
import com.galberia.core.AppSession;
import com.galberia.utils.AppUtils;
import com.galberia.utils.ConnectionErrorHandler;
import com.galberia.utils.DateFormatter;
import com.galberia.models.UserReward;
import com.galberia.services.DialogHelper;

public class NewsOfferDetailFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    /**
     * Assigned in onAttach from the host context; the dialog's confirm callback in redeemReward
     * calls it directly.
     */
    protected OnRedeemListener listener = null;

    /**
     * Implemented by the host to carry out the redeem once the user has confirmed it in the
     * dialog.
     */
    public interface OnRedeemListener{
        public void onRedeem(UserReward reward);
    }

    protected View rootView;
    protected ImageView image;
    protected View picContainer;
    protected TextView titleView;
    protected TextView descriptionView;
    protected TextView dateView;
    protected TextView startDateView;
    protected View redeemButton;
    protected com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    protected Activity activity = null;
    protected UserReward reward;
    protected boolean hasStartDate;
    /**
     * Color resource id for the date text, chosen in bindDates or bindExpiry and applied by
     * setDateText.
     */
    protected int expiryLabelRes;
    /**
     * Starts empty, so the date view shows blank text when the reward has no expiry date.
     */
    protected String expiryDate = "";
    /**
     * Stays null unless the reward has a non-empty thumbnail, and is then passed to the image
     * loader as is.
     */
    protected String thumbnailUrl;
    protected DateFormatter dateHelper = null;
    protected DialogHelper redeemDialog;

    /**
     * Stores the reward as a Serializable under "userReward_key", the same key onCreateView reads
     * back; onCreateView needs these arguments to be present.
     */
    public static NewsOfferDetailFragment newInstance(UserReward reward) {
        NewsOfferDetailFragment f = new NewsOfferDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable("userReward_key", reward);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_offers_v2_detail, container,
                false);
        activity = getActivity();
        dateHelper = new DateFormatter(activity);

        reward = (UserReward) getArguments().getSerializable("userReward_key");
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        initImageOptions();

        initViews();
        loadThumbnail();

        titleView.setText(reward.getName());
        descriptionView.setText(reward.getDescription());
        bindDates();

        // Runs after bindDates because that step fills expiryDate and expiryLabelRes.
        setDateText(expiryDate, expiryLabelRes);
        redeemButton.setOnClickListener(this);

        return rootView;
    }

    protected void initViews(){
        redeemButton = rootView.findViewById(R.id.fragment_newsdetailv2_btnRedeem);
        image = (ImageView) rootView.findViewById(R.id.fragment_newsdetailv2_pic);
        titleView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_title);
        descriptionView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_desc);
        dateView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_date);
    }

    /**
     * hasStartDate changes only when a start date exists, so a reward without one keeps its
     * previous value, false by default. A future start date shows the optional start date view
     * with the date formatted in the offers expiry time format; otherwise the view is hidden. The
     * view is looked up and null-checked because the layout may not contain it.
     */
    protected void bindDates(){
        if (reward.getStartDateTZ() != null) {
            hasStartDate = dateHelper.isFutureDate(activity, reward.getStartDateTZ());
        }

        if (hasStartDate) {
            if (rootView.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {
                startDateView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_start_date);
                startDateView.setVisibility(View.VISIBLE);

                if (reward.getStartDateTZ() != null) {
                    String startDateText = dateHelper.formatDate(activity, reward.getStartDateTZ(), activity.getString(R.string.date_offersExpiryTimeFormat));
                    startDateView.setText(getResources().getString(R.string.str_offers_start_date, startDateText));
                }
            }
        }
        else{
            if (rootView.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {
                startDateView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_start_date);
                startDateView.setVisibility(View.GONE);
            }
        }

        // Both views are made visible on every bind, whatever the dates turn out to be.
        redeemButton.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.VISIBLE);

        if(reward.getOfferExpiry() != null){
            bindExpiry(reward.getOfferExpiry());
        }
        else{
            this.expiryLabelRes = R.color.NewsV2_offers_olderthanweek;
        }

        // A null or empty expiry date leaves expiryDate at its current value, initially empty.
        if(!TextUtils.isEmpty(reward.getExpiryDate()))
            expiryDate = reward.getExpiryDate();
    }

    /**
     * Compares markers by reference: TODAY gets the today color, TOMORROW and THIS_WEEK share the
     * this-week color, and every other value, including EMPTY, gets the older-than-week color.
     */
    protected void bindExpiry(ListItemMarker expiry){
        if (expiry == UserReward.Expiry.TODAY) {
            this.expiryLabelRes = R.color.NewsV2_offers_today;
        } else if (expiry == UserReward.Expiry.TOMORROW) {
            this.expiryLabelRes = R.color.NewsV2_offers_thisweek;
        } else if (expiry == UserReward.Expiry.THIS_WEEK) {
            this.expiryLabelRes = R.color.NewsV2_offers_thisweek;
        } else if (expiry == UserReward.Expiry.OLDER_THAN_WEEK) {
            this.expiryLabelRes = R.color.NewsV2_offers_olderthanweek;
        } else if(expiry == UserReward.Expiry.EMPTY){
            this.expiryLabelRes = R.color.NewsV2_offers_olderthanweek;
        }
        else {
            this.expiryLabelRes = R.color.NewsV2_offers_olderthanweek;
        }
    }

    /**
     * Relies on imageOptions already being built by initImageOptions. When the layout has the
     * picture container, a listener picks the scale type once the image arrives; without the
     * container the thumbnail is displayed with no listener.
     */
    protected void loadThumbnail(){
        if(!TextUtils.isEmpty(reward.getThumbnail()))
            thumbnailUrl = reward.getThumbnail();

        if (rootView.findViewById(R.id.fragment_newsdetailv2_pic_container) != null) {
            picContainer = rootView.findViewById(R.id.fragment_newsdetailv2_pic_container);

            imageLoader.displayImage(thumbnailUrl, image, imageOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (loadedImage != null || (imageUri != null && imageUri.length() > 0)) {
                        // The listener can fire after the fragment has left its activity, and
                        // getString plus the view work below need it attached.
                        if (getActivity() != null) {
                            if (isAdded()) {
                                // Fit exactly when the image matches the container, crop otherwise;
                                // the default thumbnail is shown centered.
                                int imgWidth = loadedImage.getWidth();
                                int imgHeight = loadedImage.getHeight();
                                int containerHeight = picContainer.getHeight();
                                if (imgWidth == picContainer.getWidth() && imgHeight == containerHeight) {
                                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                                } else {
                                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                                // Checked after the size test so it overrides it: a URI containing
                                // the thumb image name resource string is shown with
                                // CENTER_INSIDE.
                                if (imageUri.contains(NewsOfferDetailFragment.this.getString(R.string.str_galberia_thumb_image_name))) {
                                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                }
                            }
                        }
                        // Requests the same URL again with the same options, this time with no
                        // listener, after the scale type has been set.
                        imageLoader.displayImage(thumbnailUrl, image, imageOptions);
                    }
                }
            });
        } else {
            imageLoader.displayImage(thumbnailUrl, image, imageOptions);
        }
    }

    /**
     * Caches in memory and on disk, and shows icon_default both while loading and when loading
     * fails.
     */
    protected void initImageOptions(){
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.icon_default).showImageOnFail(R.drawable.icon_default)
                .cacheOnDisk(true).build();
    }

    /**
     * colorResId is a color resource id, not a color value, and is resolved through the activity's
     * resources.
     */
    protected void setDateText(String date, int colorResId) {
        dateView.setTextColor(activity.getResources().getColor(colorResId));
        dateView.setText(date);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host context implements OnRedeemListener,
        // so any activity hosting this fragment must implement it.
        listener = (OnRedeemListener) context;
    }

    @Override
    public void onClick(View v) {
        // Only the redeem button has this fragment as its click listener, set in onCreateView.
        if (v.getId() == R.id.fragment_newsdetailv2_btnRedeem) {
            // Any exception from the connectivity check or the dialog is caught here; its stack
            // trace is printed only when AppSession reports a non-release build.
            try{
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    redeemReward(reward);
                } else {
                    ConnectionErrorHandler.show(getActivity());
                }
            }catch (Exception e){
                if(!AppSession.getInstance().isReleaseBuild())
                    e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new DialogHelper on each tap and keeps it in redeemDialog. Confirming passes the
     * reward to the listener, while dismissing does nothing, so the reward is redeemed only
     * through onConfirm.
     */
    protected void redeemReward(final UserReward reward) {
        redeemDialog = new DialogHelper(getActivity());
        redeemDialog.showConfirmDialog(getString(R.string.str_redeem),
                getString(R.string.reddem_confirmation_msg),
                true, getString(R.string.ok), getString(R.string.cancel), new DialogHelper.DialogListener() {

                    @Override
                    public void onConfirm(String from) {
                        listener.onRedeem(reward);
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
    }
}
