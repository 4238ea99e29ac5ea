package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.network.NewsOffersRequest;
import com.galberia.requests.ApiRequest;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The answer of the notifications-and-rewards request: the member's news, the member's offers and
 * the rewards the member can redeem.
 */
public class UserNotificationAndRewards implements Serializable {
	private ArrayList<RedeemableItem> redeemables = new ArrayList<>();
	private ArrayList<UserNotification> notifications = new ArrayList<>();
	private ArrayList<UserReward> rewards = new ArrayList<>();

	public ArrayList<RedeemableItem> getRedeemables() {
		return redeemables;
	}

	public ArrayList<UserNotification> getUserNotificationList() {
		return notifications;
	}

	public ArrayList<UserReward> getRewardList() {
		return rewards;
	}

	/** Sends the request with the member's token; the answer goes to the listener. */
	public static NewsOffersRequest<UserNotificationAndRewards> getNewsOffersAndRewards(Context context, String accessToken,
			Response.Listener<UserNotificationAndRewards> listener, Response.ErrorListener errorListener) {
		NewsOffersRequest<UserNotificationAndRewards> request = new NewsOffersRequest<>(Request.Method.GET,
				ApiConfig.notificationsAndRewardsUrl, null, UserNotificationAndRewards.class, listener, errorListener);
		ApiClient.getInstance().addToRequestQueue(request);
		return request;
	}

	/** Deletes the member's news item on the server. */
	public static void deleteNews(Context context, String id, Response.Listener<JsonObject> listener,
			Response.ErrorListener errorListener) {
		Map<String, String> params = new HashMap<>();
		params.put("id", id);
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.DELETE, ApiConfig.notificationsUrl,
				params, JsonObject.class, listener, errorListener));
	}
}
