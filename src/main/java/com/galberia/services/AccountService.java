/*
 * Both login and signup go through send. It POSTs the form parameters to the given URL and expects
 * a User in reply. On success the user is saved as a GALBERIA login before the listener is told.
 * On failure the listener gets the message ApiErrorMessage takes from the Volley error.
 */
package com.galberia.services;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.models.User;
import com.galberia.network.ApiErrorMessage;
import com.galberia.requests.ApiRequest;
import com.galberia.utils.Callbacks;

import java.util.HashMap;
import java.util.Map;

/** Signs members in and up; the user the server answers becomes the session's and is saved. */
public class AccountService {
	/**
	 * Must be set before login or signup is called, since both answer paths call it without a null
	 * check.
	 */
	private Callbacks.UserCallback listener;

	public void setListener(Callbacks.UserCallback listener) {
		this.listener = listener;
	}

	public void login(String email, String password) {
		Map<String, String> params = new HashMap<>();
		params.put("user[email]", email);
		params.put("user[password]", password);
		send(ApiConfig.signInUrl, params);
	}

	/**
	 * The caller builds the whole parameter map, key names included, and it is sent unchanged.
	 */
	public void signup(Map<String, String> params) {
		send(ApiConfig.signUpUrl, params);
	}

	private void send(String path, Map<String, String> params) {
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.POST, path, params, User.class,
				new Response.Listener<User>() {
					@Override
					public void onResponse(User user) {
						User.saveUpdatedUser(user, User.LoginType.GALBERIA);
						listener.onSuccess(user);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onFailure(new ApiErrorMessage(error).getErrorMessage());
					}
				}));
	}
}
