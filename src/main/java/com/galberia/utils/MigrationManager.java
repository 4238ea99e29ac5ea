/*
 * migrate POSTs the caller's parameters to the migration URL and expects a User back. On success
 * three steps run in order: the user is saved as a GALBERIA login, the session is marked migrated,
 * and only then is onMigrationSuccess called. On failure, onMigrationFailure gets the text
 * ApiErrorMessage takes from the error.
 */
package com.galberia.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.galberia.network.ApiErrorMessage;
import com.galberia.requests.ApiRequest;

import java.util.Map;

/** Brings a member's account over from the earlier program through the server's migration request. */
public class MigrationManager {

	public interface MigrationCallback {
		void onMigrationSuccess(User user);

		void onMigrationFailure(String message);
	}

	/**
	 * Must be set before the answer arrives, since both listeners call it without a null check.
	 */
	private MigrationCallback callback;

	public MigrationManager(Context context) {
	}

	public void setCallback(MigrationCallback callback) {
		this.callback = callback;
	}

	public void migrate(Map<String, String> params) {
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.POST, ApiConfig.migrationUrl, params,
				User.class, new Response.Listener<User>() {
					@Override
					public void onResponse(User user) {
						User.saveUpdatedUser(user, User.LoginType.GALBERIA);
						// Set only on success, so a failed attempt leaves the session's flag as it
						// was.
						AppSession.getInstance().setMigrated(true);
						callback.onMigrationSuccess(user);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onMigrationFailure(new ApiErrorMessage(error).getErrorMessage());
					}
				}));
	}
}
