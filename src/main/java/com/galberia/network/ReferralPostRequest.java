package com.galberia.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.core.AppSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the friend who referred the member (friend_to_refer) for a check-in to the referral URL;
 * the request is tagged with the check-in's API path, so it can be cancelled by it.
 */
public class ReferralPostRequest extends StringRequest {
	private final Map<String, String> params;

	public ReferralPostRequest(Context context, String url, String path, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener, String timestamp) {
		super(Method.POST, url, listener, errorListener);
		this.params = new HashMap<>(params);
		this.params.put("client_id", AppSession.getInstance().getClientId());
		this.params.put("timestamp", timestamp);
		setTag(path);
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		String token = AppSession.getInstance().getAuthToken();
		if (token != null) headers.put("Authorization", token);
		return headers;
	}
}
