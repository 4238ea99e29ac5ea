/*
 * connectWithFacebook copies up to four Facebook extras from the Intent into form parameters and
 * POSTs them to the connect URL, expecting a User back. On success the user is saved as an FB
 * login, and then onUserFetched is called. On failure, onFetchError gets the text ApiErrorMessage
 * takes from the Volley error.
 */
package com.galberia.utils;

import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.GalberiaLoginActivity;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.models.User;
import com.galberia.network.ApiErrorMessage;
import com.galberia.requests.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs a Facebook account in with the app's server (connect with Facebook), which finds or
 * creates the member; the user goes to the login screen's callback.
 */
public class LoginPresenter {

	public interface UserCallback {
		void onUserFetched(User user);

		void onFetchError(String error);
	}

	private final GalberiaLoginActivity activity;
	/**
	 * Must be set before the answer arrives, since both answer paths call it without a null check.
	 */
	private UserCallback userCallback;

	public LoginPresenter(GalberiaLoginActivity activity) {
		this.activity = activity;
	}

	public void setUserCallback(UserCallback userCallback) {
		this.userCallback = userCallback;
	}

	/** Sends the account FacebookActivity handed back. */
	public void connectWithFacebook(Intent facebookAccount) {
		Map<String, String> params = new HashMap<>();
		for (String key : new String[] {"facebook_id", "facebook_token", "first_name", "last_name"}) {
			// Extras the Intent lacks are left out rather than sent empty, so an Intent with only
			// facebook_id and facebook_token sends two parameters.
			if (facebookAccount.hasExtra(key)) params.put(key, facebookAccount.getStringExtra(key));
		}
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.POST,
				ApiConfig.connectWithFacebookUrl, params, User.class, new Response.Listener<User>() {
					@Override
					public void onResponse(User user) {
						User.saveUpdatedUser(user, User.LoginType.FB);
						userCallback.onUserFetched(user);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						userCallback.onFetchError(new ApiErrorMessage(error).getErrorMessage());
					}
				}));
	}
}
