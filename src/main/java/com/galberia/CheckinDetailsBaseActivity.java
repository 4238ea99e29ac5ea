package com.galberia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.models.CheckinDetails;
import com.galberia.services.AppPreferences;

/**
 * The summary of a check-in; Next goes on as the check-in says: its survey, the feedback when
 * rating is allowed, the referral on the member's first visit, else home.
 */
public abstract class CheckinDetailsBaseActivity extends BaseActivity {
	/** The steps of a check-in, for {@link #nextScreen}. */
	public static final int STEP_DETAILS = 0, STEP_SURVEY = 1, STEP_FEEDBACK = 2;

	protected TextView youHaveEarnedView;
	protected TextView pendingPointsView;
	protected Button nextButton;
	protected AppPreferences preferences;
	protected CheckinDetails checkinDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/** Sets the layout, reads the check-in and shows it. */
	protected abstract void initViews();

	protected abstract void updateRewardPoints();

	protected void submitCheckin(String checkinId, boolean isFirstGalberia) {
		startActivity(nextScreen(this, checkinDetails, checkinId, isFirstGalberia, STEP_DETAILS));
		finish();
	}

	/** The screen after the given step of the check-in. */
	public static Intent nextScreen(Context context, CheckinDetails checkin, String checkinId, boolean isFirstGalberia,
			int doneStep) {
		if (doneStep < STEP_SURVEY && !TextUtils.isEmpty(checkin.getSurveyUrl())) {
			return new Intent(context.getString(R.string.INTENT_CHECKIN_SURVEY))
					.putExtra("SURVEY_URL_EXTRA", checkin.getSurveyUrl())
					.putExtra("EXTRA_Checkin_Id", checkinId)
					.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
		}
		if (doneStep < STEP_FEEDBACK && checkin.isRatingAllowed()) {
			return new Intent(context.getString(R.string.INTENT_FEEDBACK));
		}
		if (isFirstGalberia) {
			return new Intent(context, ReferFriendActivity.class).putExtra("CHECKIN_ID", checkinId);
		}
		return new Intent(context.getString(R.string.INTENT_HOME)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
