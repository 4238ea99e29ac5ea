/*
 * Fetches the user's latest transaction details with the stored access token as soon as views are
 * set up. initViews queues the request. The success callback sends the first checkin to the
 * checkin details screen, and an empty or failed response just closes this screen. Both outcomes
 * are logged under the rewards screen with a success or failure action.
 */
package com.ak.app.gyukaku.activity;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.TransactionDetailsActivity;
import com.galberia.constants.Constants;
import com.galberia.core.Analytics;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.CheckinDetails;
import com.galberia.models.TransactionDetail;
import com.galberia.requests.TransactionDetailsRequest;

public class CustomTransactionDetailsActivity extends TransactionDetailsActivity {

    @Override
    protected void initViews(){
        String accessToken = AppSession.getInstance().getPreferences().getString(Constants.ACCESS_TOKEN);
        try {
            Response.Listener<TransactionDetail> listener = new Response.Listener<TransactionDetail>() {
                @Override
                public void onResponse(TransactionDetail response) {
                    // Only the first checkin is used. A null response or an empty list closes the
                    // screen without navigating.
                    if (response != null && response.getCheckins().size() >= 1) {
                        checkinDetails = response.getCheckins().get(0);
                        // Store the retrieved checkin details
                        AppSession.getInstance().getUser().setLastCheckinDetails(checkinDetails);
                        // The session location id is taken from this checkin.
                        AppSession.getInstance().setLocationId(checkinDetails.getLocationId());
                        openCheckinDetails(checkinDetails);
                    } else {
                        checkinDetails = null;
                        finish();
                    }

                    // This event runs after either branch, so a null or empty response is also
                    // logged as successful.
                    Bundle capturedParams = new Bundle();
                    capturedParams.putString(getString(R.string.ga_event_TransactionPush), getString(R.string.ga_action_TransactionSuccessful));
                    Analytics.logEvent(getString(R.string.ga_Screen_Rewards), capturedParams);

                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // finish only marks the activity to close, so the analytics logging below
                    // still runs.
                    finish();
                    Bundle capturedParams = new Bundle();
                    capturedParams.putString(getString(R.string.ga_event_TransactionPush), getString(R.string.ga_action_TransactionFailure));
                    Analytics.logEvent(getString(R.string.ga_Screen_Rewards), capturedParams);
                }
            };
            RequestQueue requestQueue = ApiClient.getRequestQueue();
            TransactionDetailsRequest transactionDetail = new TransactionDetailsRequest(this, accessToken, listener, errorListener, String.valueOf(System.currentTimeMillis()));
            requestQueue.add(transactionDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCheckinDetails(CheckinDetails details) {
        // Calling finish before starting the details screen keeps this one out of the back stack.
        // CLEAR_TOP reuses an existing details instance by dropping the activities above it.
        finish();
        Intent intent = new Intent(getString(R.string.INTENT_CHECKIN_DETAILS));
        intent.putExtra("EXTRA_Checkin_Detail", details);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
