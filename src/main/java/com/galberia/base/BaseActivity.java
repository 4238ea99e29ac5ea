package com.galberia.base;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.CheckinDetailsBaseActivity;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.CheckinDetails;
import com.galberia.network.ApiErrorMessage;
import com.galberia.requests.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The feedback on the last check-in: a rating on the store's scale (the app maps its faces onto
 * it), a comment and the sharing permissions, sent to the server; then the check-in goes on.
 */
public abstract class BaseActivity extends com.galberia.BaseActivity {
	protected CheckBox facebookCheckBox;
	protected CheckBox shareCheckBox;
	protected LinearLayout ratingLayout;
	protected LinearLayout emoticonsLayout;
	protected LinearLayout starEmoticonsLayout;
	protected ImageView rate1View, rate2View, rate3View, rate4View, rate5View;
	protected boolean[] ratingSelected = new boolean[5];
	/** The chosen rating on the check-in's scale; 0 while none is chosen. */
	protected int selectedRating;
	protected int maxRating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	protected void initViews() {
		setContentView(R.layout.activity_feedback);
		facebookCheckBox = (CheckBox) findViewById(R.id.chk_facebook_share);
		shareCheckBox = (CheckBox) findViewById(R.id.chk_share);
		initRatingViews();
	}

	protected abstract void initRatingViews();

	/** A face's handler (android:onClick). */
	public abstract void onRate(View view);

	/** The submit button's handler (android:onClick): sends the feedback, then goes on. */
	public void submitFeedback(View view) {
		CheckinDetails checkin = AppSession.getInstance().getUser().getLastCheckinDetails();
		Map<String, String> params = new HashMap<>();
		params.put("checkin_id", checkin.getCheckinId());
		params.put("rating", String.valueOf(selectedRating));
		params.put("message", ((EditText) findViewById(R.id.et_feedback)).getText().toString().trim());
		params.put("share", String.valueOf(shareCheckBox.isChecked()));
		params.put("facebook_share", String.valueOf(facebookCheckBox.isChecked()));
		showProgressDialog(null, getString(R.string.loading_wait_message), false);
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.POST, ApiConfig.feedbackUrl, params,
				String.class, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideProgressDialog();
						dismissFeedback();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgressDialog();
						if (!handleCommonErrors(error, true)) {
							showAlertDialog(BaseActivity.this, null, new ApiErrorMessage(error).getErrorMessage(), null);
						}
					}
				}));
	}

	/** Leaves the feedback and goes on with the check-in: the referral on a first visit, else home. */
	protected void dismissFeedback() {
		CheckinDetails checkin = AppSession.getInstance().getUser().getLastCheckinDetails();
		startActivity(CheckinDetailsBaseActivity.nextScreen(this, checkin, checkin.getCheckinId(),
				checkin.isFirstGalberia(), CheckinDetailsBaseActivity.STEP_FEEDBACK));
		finish();
	}
}
