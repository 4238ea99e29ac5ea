/*
 * The subclass builds the views in initViews, after the content view is set, and decides when
 * loadSurvey and submitSurvey run. submitSurvey posts the check-in id to the survey response
 * endpoint. On success, CheckinDetailsBaseActivity.nextScreen picks the next screen from
 * STEP_SURVEY and this screen finishes; on failure, common errors are handled first and any other
 * error shows the API's message.
 */
package com.galberia;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.network.ApiErrorMessage;
import com.galberia.requests.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/** The survey page of a check-in; Next sends the response and goes on with the check-in. */
public abstract class SurveyBaseActivity extends BaseActivity {
	protected ProgressBar progressBar;
	protected WebView webView;
	protected Button nextButton;
	protected String surveyUrl;
	protected String checkinId;
	protected boolean isFirstGalberia;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_survey);
		initViews();
	}

	protected abstract void initViews();

	protected abstract void loadSurvey();

	protected void submitSurvey(final String checkinId, final Boolean isFirstGalberia) {
		Map<String, String> params = new HashMap<>();
		params.put("checkin_id", checkinId);
		// Hidden on both paths below before anything else happens.
		showProgressDialog(null, getString(R.string.loading_wait_message), false);
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.POST, ApiConfig.surveysResponseUrl,
				params, String.class, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideProgressDialog();
						// The check-in details are read from the session user when the response
						// arrives, while the id and first-visit flag come from this call's
						// arguments.
						startActivity(CheckinDetailsBaseActivity.nextScreen(SurveyBaseActivity.this,
								AppSession.getInstance().getUser().getLastCheckinDetails(), checkinId, isFirstGalberia,
								CheckinDetailsBaseActivity.STEP_SURVEY));
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgressDialog();
						// The alert shows only when handleCommonErrors returns false.
						if (!handleCommonErrors(error, true)) {
							showAlertDialog(SurveyBaseActivity.this, null, new ApiErrorMessage(error).getErrorMessage(), null);
						}
					}
				}));
	}
}
