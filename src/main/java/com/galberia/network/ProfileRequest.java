package com.galberia.network;

import android.content.Context;

import com.android.volley.Response;
import com.galberia.config.ApiConfig;
import com.galberia.models.User;
import com.galberia.requests.ApiRequest;

import java.util.Map;

/**
 * Updates the member's profile on the server, which answers with the user: that user becomes the
 * session's (and is saved) before the listener hears of it.
 */
public class ProfileRequest<T> extends ApiRequest<T> {

	/** Told once the answer has been handed to the listener. */
	public interface Callback {
		void onComplete();
	}

	private final Callback callback;

	public ProfileRequest(Context context, Map<String, String> params, Response.Listener<T> listener,
			Response.ErrorListener errorListener, String timestamp, Callback callback) {
		super(Method.PUT, ApiConfig.userUrl, withTimestamp(params, timestamp), User.class, listener, errorListener);
		this.callback = callback;
	}

	private static Map<String, String> withTimestamp(Map<String, String> params, String timestamp) {
		params.put("timestamp", timestamp);
		return params;
	}

	/** Adds a profile field; a null value is left out. */
	public static void addParam(String key, String value, Map<String, String> params) {
		if (value != null) params.put(key, value);
	}

	@Override
	protected void deliverResponse(T response) {
		if (response instanceof User) User.saveUpdatedUser((User) response);
		super.deliverResponse(response);
		if (callback != null) callback.onComplete();
	}

	/** The ids comma separated, as the server keeps lists of ids: "101,103". */
	public static String joinIds(java.util.List<Integer> ids) {
		return android.text.TextUtils.join(",", ids);
	}
}
