/*
 * Shows the detail screen for one offer, built from the UserReward and index that newInstance puts
 * in the arguments. onCreateView binds the image, title, description, start date and expiry label,
 * and then wires the redeem button. The expiry label's text and color come first from the date
 * helper's expiry status. When a business-timezone resource flag is set, they are then recomputed
 * from the whole-day gap between the end date and today. Redeem either calls the inherited
 * redeemReward or, if the host activity was started with "fromRedeemabales", asks for confirmation
 * and opens the redeem-animation screen.
 */
package com.ak.app.gyukaku.activity.tutorial;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ak.app.gyukaku.activity.CustomNewsOffersV2DetailActivity;
import com.ak.app.gyukaku.activity.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galberia.fragments.NewsOfferDetailFragment;
import com.galberia.models.UserReward;
import com.galberia.utils.AppUtils;
import com.galberia.utils.ConnectionErrorHandler;
import com.galberia.utils.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OfferDetailFragment extends NewsOfferDetailFragment {

	ImageView nextButton, previousButton;

	protected int index = 0;

	/**
	 * The keys "userReward_key" and "index" are read back in onCreateView. A fragment created
	 * without this factory has null arguments there.
	 */
	public static NewsOfferDetailFragment newInstance(UserReward reward, int index) {
		NewsOfferDetailFragment f = new OfferDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("userReward_key", reward);
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		// The fields assigned below are not declared in this class and come from the parent
		// fragment.
		rootView = inflater.inflate(
				R.layout.fragment_news_offers_v2_detail, container, false);

		activity = getActivity();
		dateHelper = new DateFormatter(activity);
		reward = (UserReward) getArguments().getSerializable("userReward_key");
		index = getArguments().getInt("index");

		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.offer_detail_plcholder)
				.showImageOnFail(R.drawable.offer_detail_plcholder)
				.cacheOnDisk(true).build();

		redeemButton = rootView.findViewById(R.id.fragment_newsdetailv2_btnRedeem);
		image = (ImageView) rootView.findViewById(R.id.fragment_newsdetailv2_pic);
		titleView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_title);
		descriptionView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_desc);
		dateView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_date);

		nextButton = (ImageView) rootView
				.findViewById(R.id.img_next);
		previousButton = (ImageView) rootView
				.findViewById(R.id.img_previous);
		// Only the next arrow gets this fragment as its click listener, even though onClick also
		// handles the previous arrow's id.
		nextButton.setOnClickListener(this);

		// Layouts with a picture container choose a scale type from the loaded bitmap's size;
		// other layouts just load the thumbnail.
		if (rootView.findViewById(R.id.fragment_newsdetailv2_pic_container) != null) {
			picContainer = (LinearLayout) rootView.findViewById(R.id.fragment_newsdetailv2_pic_container);
			imageLoader.displayImage(reward.getThumbnail(),
					image, imageOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if (loadedImage == null && imageUri == null && imageUri.length() == 0) return;
					// Skips resizing when the load finishes after the fragment has left its
					// activity.
					if (getActivity() != null && isAdded()) {
						int width = loadedImage.getWidth();
						int height = loadedImage.getHeight();
						int h = picContainer.getHeight();

						// For example, a 600x300 bitmap in a 600x300 container uses FIT_XY, and
						// any mismatch uses CENTER_CROP. A URI that contains the configured
						// thumb-image name overrides both with CENTER_INSIDE.
						if (width != picContainer.getWidth() || height != h) {
							image.setScaleType(ImageView.ScaleType.CENTER_CROP);
						} else
							image.setScaleType(ImageView.ScaleType.FIT_XY);
						// images without the container's size are just centered
						if (imageUri.contains(OfferDetailFragment.this.getString(R.string.str_galberia_thumb_image_name)))
							image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}
					// The thumbnail is displayed again with the chosen scale type and without a
					// listener, so this callback does not fire again.
					imageLoader.displayImage(reward.getThumbnail(), image, imageOptions);
				}
			});
		} else
			imageLoader.displayImage(reward.getThumbnail(), image, imageOptions);

		titleView.setText(reward.getName());
		descriptionView.setText(reward.getDescription());

		// hasStartDate is set only when a start date exists, and is true only for a date in the
		// future.
		if (reward.getStartDateTZ() != null) {
			hasStartDate = dateHelper.isFutureDate(activity, reward.getStartDateTZ());
		}

		// A future start date shows a start line formatted with the expiry time format. Otherwise
		// the start-date view, if the layout has one, is hidden.
		if (hasStartDate) {

			if (rootView.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {

				startDateView = (TextView) rootView
						.findViewById(R.id.fragment_newsdetailv2_start_date);
				startDateView.setVisibility(View.VISIBLE);

				if (reward.getStartDateTZ() != null) {
					String startDate = dateHelper.formatDate(activity, reward.getStartDateTZ(), activity.getString(R.string.date_NewsAndoffersExpiryTimeFormat));

					startDateView.setText(getResources().getString(
							R.string.str_offers_start_date, startDate));
				}

			}

		} else { if (rootView.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {

			startDateView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_start_date);
			startDateView.setVisibility(View.GONE);
		} }

		// Redeem starts visible, and only the PASSED status below hides it.
		redeemButton.setVisibility(View.VISIBLE);
		// Stays true for every listed status. Any unlisted status takes the default branch and
		// hides the label.
		boolean showExpiryLabel = true;

		int labelColor = R.color.NewsV2_offers_thisweek;
		String expiry = "";
		dateView.setVisibility(View.VISIBLE);
		// This older-than-week color is kept by FAR, which does not reassign color. PASSED, TODAY,
		// WITHIN_24HR, TOMORROW and WITHIN_WEEK each set their own color.
		int color = R.color.NewsV2_offers_olderthanweek;

		// TODAY and WITHIN_24HR produce the same text and color. FAR and WITHIN_WEEK both print
		// the formatted end date and differ only in color.
		switch (dateHelper.getExpiryStatus(activity, reward.getEndDateTZ())) {
		default: showExpiryLabel = false; break;

		case TOMORROW: expiry = (activity.getString(R.string.str_expires)
				+ (activity.getString(R.string.str_Tomorrow))); color = R.color.NewsV2_offers_thisweek; break;

		case PASSED: expiry = activity.getString(R.string.str_expired); color = R.color.NewsV2_text_grey;
		redeemButton.setVisibility(View.GONE); break;

		case TODAY: expiry = activity.getString(R.string.str_expires)
		+ activity.getString(R.string.str_Today);
		color = R.color.NewsV2_offers_today; break;

		case WITHIN_24HR: expiry = activity.getString(R.string.str_expires) + (activity
				.getString(R.string.str_Today)); color = R.color.NewsV2_offers_today; break;

		case FAR: expiry = activity.getString(R.string.str_expires) + dateHelper.formatExpiryDate(
				activity,
				reward.getEndDateTZ(),
				getString(R.string.date_NewsAndoffersExpiryTimeFormat)); break;

		case WITHIN_WEEK: expiry = activity.getString(R.string.str_expires)
		+ dateHelper.formatExpiryDate(activity,
				reward.getEndDateTZ(),
				getString(R.string.date_NewsAndoffersExpiryTimeFormat));
		color = R.color.NewsV2_offers_thisweek; break;
		}

		// Runs only when the resource flag is true and the end date is non-empty. Otherwise the
		// switch's color is used unchanged.
		if (activity.getResources().getBoolean(R.bool.enableBusinesTimezoneForOfferExpiry) && reward.getEndDateTZ() != null && !reward.getEndDateTZ().isEmpty()) {
			// The parse pattern comes from the date helper based on the end-date string. A failed
			// parse leaves endDate null.
			SimpleDateFormat dateFormat = new SimpleDateFormat(dateHelper.getDateFormatPattern(reward.getEndDateTZ()));

			Date endDate = null;
			try {
				endDate = dateFormat.parse(reward.getEndDateTZ());
			} catch (ParseException e2) {
				e2.printStackTrace();
			}

			// Formatting both dates to day precision and parsing them back drops the time of day. An
			// end date that does not parse counts as today, which keeps the switch result.
			SimpleDateFormat simpleDateFromat = new SimpleDateFormat("dd-MM-yyyy");
			String strExpiredDate = simpleDateFromat.format(endDate != null ? endDate : new Date());
			String strCurrentDate = simpleDateFromat.format(new Date());
			long time = 0l, diffHours = 0l;

			try {// compare the calendar days only
				time = simpleDateFromat.parse(strExpiredDate).getTime() - simpleDateFromat.parse(strCurrentDate).getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// Both dates are at midnight, so the difference is a multiple of 24 hours. One day
			// ahead gives 24, which means "Today" with the today color, and two days ahead gives
			// 48, which means "Tomorrow". Zero or a past date falls to the else and keeps the
			// switch's color and text.
			diffHours = time / (60 * 60 * 1000);

			// The text recomputed here is still hidden when the switch turned showExpiryLabel off.
			if (diffHours > 24 && diffHours <= 48) {
				// Here labelColor keeps its initial this-week color.
				expiry = activity.getString(R.string.str_expires) + (activity.getString(R.string.str_Tomorrow));
			} else if (diffHours > 0 && diffHours <= 24) {
				expiry = activity.getString(R.string.str_expires) + activity.getString(R.string.str_Today);
				labelColor = R.color.NewsV2_offers_today;
			} else {
				labelColor = color;
			}
		} else {
			labelColor = color;
		}

		// Handle end date
		setExpiryLabel(expiry, labelColor, showExpiryLabel);
		// The redeem button's clicks go to onClick, which this fragment overrides.
		redeemButton.setOnClickListener(this);

		// When the screen was opened from the redeemables list, the expiry line is hidden whatever
		// the label result was.
		if (activity.getIntent().getBooleanExtra("fromRedeemabales", false)) {
			rootView.findViewById(R.id.fragment_newsdetailv2_date).setVisibility(
					View.GONE);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(android.view.View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView has assigned both arrows, so neither arrow is ever shown on this
		// screen.
		hideArrows();
	}

	private void hideArrows() {
		nextButton.setVisibility(View.GONE);
		previousButton.setVisibility(View.GONE);
	}

	/**
	 * When enabled, applies the color and sets non-empty text. Empty text or a disabled label
	 * hides the date view. It never makes the view visible again; onCreateView already did that.
	 */
	private void setExpiryLabel(String text, int colorRes, boolean enabled) {
		if (enabled) {
			dateView.setTextColor(activity.getResources().getColor(colorRes));
			if (!TextUtils.isEmpty(text)) {
				dateView.setText(text);
			} else {
				dateView.setVisibility(View.GONE);
			}
		} else {
			dateView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The arrows tell the activity's static sharedListener true for next and false for
		// previous, and only when a listener is registered.
		if (v.getId() == R.id.img_next) {
			if (CustomNewsOffersV2DetailActivity.sharedListener != null) {
				CustomNewsOffersV2DetailActivity.sharedListener
				.onStateChanged(true);
			}
		} else if (v.getId() == R.id.img_previous) {
			if (CustomNewsOffersV2DetailActivity.sharedListener != null) {
				CustomNewsOffersV2DetailActivity.sharedListener
				.onStateChanged(false);
			}
		}
		// Redeem needs a network connection, and without one the connection error is shown
		// instead. Any exception thrown during redeem is printed and swallowed.
		if (v.getId() == R.id.fragment_newsdetailv2_btnRedeem) {
			try {
				if (AppUtils.isNetworkAvailable(getActivity()))
				{

					// Host activities started without "fromRedeemabales" use the inherited
					// redeemReward. Otherwise the reward's id and max points go to the
					// confirmation dialog.
					if (!getActivity().getIntent().getBooleanExtra("fromRedeemabales", false)) {
						redeemReward(reward);
					}

					else {
						confirmRedeem(String.valueOf(reward.getId()), reward.getMaxPoints());
					}
				}
				else {
					ConnectionErrorHandler.show(getActivity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a non-cancelable themed dialog. OK parses id as an int and maxPoints as a double,
	 * starts the activity for the action string INTENT_REDEEM_ANIMATION with those values, and
	 * finishes the host. For example, id "42" and points "150" become extras 42 and 150.0. A
	 * non-numeric value throws from the dialog handler, which onClick's try block does not cover.
	 */
	protected void confirmRedeem(final String id, final String maxPoints) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),
						R.style.CustomDialog));
		builder.setMessage(getResources().getString(
				R.string.reddem_confirmation_msg))
				.setCancelable(false)
				.setTitle(getString(R.string.str_redeem_header))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id2) {
						int intId = Integer
								.parseInt(id);
						double redeemPoint = Double
								.parseDouble(maxPoints);
						Intent intent = new Intent(
								getString(R.string.INTENT_REDEEM_ANIMATION));
						intent.putExtra("RedeemableId",
								intId);
						intent.putExtra("PointsToRedeem",
								redeemPoint);
						startActivity(intent);
						// Finishing takes the detail screen off the back stack once the animation
						// screen starts.
						getActivity().finish();
					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel only closes the dialog, and the detail screen stays open.
						dialog.cancel();
					}
				});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}
}
