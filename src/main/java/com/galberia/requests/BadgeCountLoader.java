/*
 * Queues two separate GET requests on the shared ApiClient queue, one for the notifications URL
 * and one for the rewards URL. Both answers are parsed as UserNotificationAndRewards, and each
 * passes only its own list to the Callback. The answers may arrive in either order, and one may
 * succeed while the other fails. Both requests share one error listener.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

		/** A list could not be loaded (told once): the counts stay as last saved. */
		void onLoadFailed();
	}

	private final Callback callback;
	/**
	 * Set by the first error from either request, so if both fail, onLoadFailed is called only
	 * once.
	 */
	private boolean failed;

	public BadgeCountLoader(Context context, Callback callback) {
		this.callback = callback;
	}

	private final Response.ErrorListener failure = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (!failed) {
				failed = true;
				callback.onLoadFailed();
			}
		}
	};

	public void load() {
		// Each answer holds the whole combined model, and only the list that matches its URL is
		// read from it.
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.GET, ApiConfig.notificationsUrl, null,
				UserNotificationAndRewards.class, new Response.Listener<UserNotificationAndRewards>() {
					@Override
					public void onResponse(UserNotificationAndRewards response) {
						callback.onNotificationsLoaded(response.getUserNotificationList());
					}
				}, failure));
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.GET, ApiConfig.rewardsUrl, null,
				UserNotificationAndRewards.class, new Response.Listener<UserNotificationAndRewards>() {
					@Override
					public void onResponse(UserNotificationAndRewards response) {
						callback.onRewardsLoaded(response.getRewardList());
					}
				}, failure));
	}
}
