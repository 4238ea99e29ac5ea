package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.requests.ApiRequest;

import java.io.Serializable;
import java.util.ArrayList;

/** The answer of the notifications-and-rewards request: the rewards the member can redeem. */
public class UserNotificationAndRewards implements Serializable {
	private ArrayList<RedeemableItem> redeemables = new ArrayList<>();

	public ArrayList<RedeemableItem> getRedeemables() {
		return redeemables;
	}

	/** Sends the request with the member's token; the answer goes to the listener. */
	public static Request<UserNotificationAndRewards> getNewsOffersAndRewards(Context context, String accessToken,
			Response.Listener<UserNotificationAndRewards> listener, Response.ErrorListener errorListener) {
		return ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.GET,
				ApiConfig.notificationsAndRewardsUrl, null, UserNotificationAndRewards.class, listener, errorListener));
	}
}
