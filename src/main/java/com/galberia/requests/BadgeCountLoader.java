package com.galberia.requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.models.UserReward;

import java.util.ArrayList;

/** Loads the member's news and offers from the server, each list to its callback. */
public class BadgeCountLoader {

	public interface Callback {
		void onNotificationsLoaded(ArrayList<UserNotification> notifications);

		void onRewardsLoaded(ArrayList<UserReward> userRewards);
	}

	private final Callback callback;

	public BadgeCountLoader(Context context, Callback callback) {
		this.callback = callback;
	}

	public void load() {
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.GET, ApiConfig.notificationsUrl, null,
				UserNotificationAndRewards.class, new Response.Listener<UserNotificationAndRewards>() {
					@Override
					public void onResponse(UserNotificationAndRewards response) {
						callback.onNotificationsLoaded(response.getUserNotificationList());
					}
				}, null));
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.GET, ApiConfig.rewardsUrl, null,
				UserNotificationAndRewards.class, new Response.Listener<UserNotificationAndRewards>() {
					@Override
					public void onResponse(UserNotificationAndRewards response) {
						callback.onRewardsLoaded(response.getRewardList());
					}
				}, null));
	}
}
