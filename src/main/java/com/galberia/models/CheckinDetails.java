package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.requests.ApiRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A check-in as the server answers it: the points the receipt earned and what follows it (a
 * survey, the feedback when rating is allowed, the referral on the member's first visit).
 */
public class CheckinDetails implements Serializable {
	private String checkinId;
	private int locationId;
	private int pointsEarned;
	private boolean checkinAmountPending;
	private boolean firstGalberia;
	private boolean ratingAllowed;
	private int maxRating;
	private String surveyUrl;

	public String getCheckinId() {
		return checkinId;
	}

	public int getLocationId() {
		return locationId;
	}

	public int getPointsEarned() {
		return pointsEarned;
	}

	/** The receipt's amount is still to be confirmed by the store. */
	public boolean isCheckinAmountPending() {
		return checkinAmountPending;
	}

	/** The member's first visit. */
	public boolean isFirstGalberia() {
		return firstGalberia;
	}

	public boolean isRatingAllowed() {
		return ratingAllowed;
	}

	/** The top of the store's rating scale (five faces are mapped onto it). */
	public int getMaxRating() {
		return maxRating;
	}

	/** The survey page of the check-in, or null when it has none. */
	public String getSurveyUrl() {
		return surveyUrl;
	}

	/** Checks the receipt in for the signed-in member; the answer (the check-in as JSON) goes to the listener. */
	public static Request<String> checkin(String barcode, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		Map<String, String> params = new HashMap<>();
		params.put("barcode", barcode);
		return ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.POST,
				ApiConfig.checkinsUrl, params, String.class, listener, errorListener));
	}

	/** The friends the member may name as the one who referred them, for the check-in (JSON "friends"). */
	public static Request<String> getRefferalFriends(Context context, String checkinId,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		Map<String, String> params = new HashMap<>();
		params.put("checkin_id", checkinId);
		return ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.GET,
				ApiConfig.referralFriendsUrl, params, String.class, listener, errorListener));
	}
}
