/*
 * Shows the points a check-in earned, with a button that submits it. initViews loads the check-in
 * details from the intent or, failing that, from saved preferences, and closes the screen if none
 * are found. It then wires the button and the pending-points notice and fills in the reward points
 * text.
 */
package com.ak.app.gyukaku.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.CheckinDetailsBaseActivity;
import com.galberia.constants.Constants;
import com.galberia.core.AppSession;
import com.galberia.models.CheckinDetails;
import com.galberia.services.ModelParser;

public class CustomCheckinDetailsActivity extends CheckinDetailsBaseActivity {
	protected TextView totalRewardPoints;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_checkin_details);
		youHaveEarnedView = (TextView) findViewById(R.id.text_you_have_earned);
		totalRewardPoints = (TextView) findViewById(R.id.txtTotalRewardPoints);
		nextButton = (Button) findViewById(R.id.btnMoveNext);
		try {
			preferences = AppSession.getInstance().getPreferences();
			checkinDetails = (CheckinDetails) getIntent().getSerializableExtra("EXTRA_Checkin_Detail");
			// The preferences fallback also records the parsed details as the session user's last
			// check-in.
			if (checkinDetails == null) {
				checkinDetails = ModelParser.parse(preferences.getString(Constants.KEY_CHECKIN_DETAILS));
				AppSession.getInstance().getUser().setLastCheckinDetails(checkinDetails);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		// Nothing to show without the details: the screen closes.
		if (checkinDetails == null || isFinishing()) {
			finish();
			return;
		}
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitCheckin(checkinDetails.getCheckinId(), checkinDetails.isFirstGalberia());  
			}
		});
		pendingPointsView=(TextView)findViewById(R.id.text_pending_points);
		if(checkinDetails.isCheckinAmountPending()){
			pendingPointsView.setVisibility(View.VISIBLE); 
		}else {
			pendingPointsView.setVisibility(View.GONE);
		}
		updateRewardPoints();
	}

	@Override
	protected void updateRewardPoints() {
		int points = checkinDetails.getPointsEarned();
		// Exactly one point uses the singular string; zero and every other count use the plural
		// one.
		if (points == 1) 
			totalRewardPoints.setText(getString(R.string.str_ft_today, "" + points));
		else 
			totalRewardPoints.setText(getString(R.string.str_ft_today_s, "" + points));
		// Example: 7 points earned with a redemption mark of 5 gives modPoints 2,
		// pointsWithCheckin 9 and numberOfRewards 1. A redemption mark of zero makes the modulo
		// throw ArithmeticException.
		int modPoints=MyApplication.getInstance().getUser().getLastCheckinDetails().getPointsEarned()%AppSession.getInstance().getBusiness().getRedemptionMark();//Gets points that are semifilled
		int pointMarks=AppSession.getInstance().getBusiness().getRedemptionMark();
		double dollarPerMarks=AppSession.getInstance().getBusiness().getBankedRewardValue();
		int pointsWithCheckin=modPoints+points;
		int numberOfRewards=pointsWithCheckin/pointMarks;

	}
}
