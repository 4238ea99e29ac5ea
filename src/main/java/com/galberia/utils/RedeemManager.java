/*
 * Sends a redemption of points as a POST to the redemptions URL and reports the outcome through a
 * RedeemCallback. The connection is checked first. On success, the session user's total credits
 * take the answer's value and are saved before the callback runs. On failure the callback gets
 * code 0 and the no-network text when there was no HTTP answer, or else the status code and the
 * server's message.
 */
package com.galberia.utils;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.RedeemInfo;
import com.galberia.models.User;
import com.galberia.network.ApiErrorMessage;
import com.galberia.requests.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/** Sends a redemption to the server, which takes the points, and keeps the member's new balance. */
public class RedeemManager {
	private final Activity activity;

	/** Hears the redemption, or the server's status code (0 without an answer) and message. */
	public interface RedeemCallback {
		void onRedeemSuccess(RedeemInfo info);

		void onRedeemError(int code, String message);
	}

	public RedeemManager(Activity activity) {
		this.activity = activity;
	}

	/** Redeems a reward for points (redeemableId) or an offer (rewardId, with isReward). */
	public void redeem(double points, int redeemableId, int rewardId, boolean isReward, final RedeemCallback callback) {
		// With no connection nothing is queued, and the callback hears code 0 at once, as it does
		// for a failure with no answer.
		if (!AppUtils.isNetworkAvailable(activity)) {
			callback.onRedeemError(0, activity.getString(R.string.no_network_access));
			return;
		}
		Map<String, String> params = new HashMap<>();
		// String.valueOf(double) writes 50 points as "50.0".
		params.put("points", String.valueOf(points));
		// Only one id is sent: reward_id when isReward, else redeemable_id, and the other argument
		// is ignored.
		if (isReward) {
			params.put("reward_id", String.valueOf(rewardId));
		} else {
			params.put("redeemable_id", String.valueOf(redeemableId));
		}
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.POST, ApiConfig.redemptionsCreateUrl,
				params, RedeemInfo.class, new Response.Listener<RedeemInfo>() {
					@Override
					public void onResponse(RedeemInfo info) {
						User user = AppSession.getInstance().getUser();
						// The user is left as is when signed out or when the answer has no total,
						// so an answer without a total does not touch the stored balance.
						if (user != null && info.getTotalCredits() != null) {
							user.setTotalCredits(info.getTotalCredits());
							User.saveUpdatedUser(user);
						}
						// The balance is saved first, so a screen that reads the session user in
						// onRedeemSuccess sees the new total.
						callback.onRedeemSuccess(info);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure that brought no HTTP answer, such as a timeout, is reported
						// like having no network.
						if (error.networkResponse == null) {
							callback.onRedeemError(0, activity.getString(R.string.no_network_access));
						} else {
							callback.onRedeemError(error.networkResponse.statusCode, new ApiErrorMessage(error).getErrorMessage());
						}
					}
				}));
	}
}
