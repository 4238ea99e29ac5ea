/*
 * Sends a GET to the check-ins URL with "/latest" appended and parses the answer into a
 * TransactionDetail. It can carry its own Authorization token.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.Response;
import com.galberia.config.ApiConfig;
import com.galberia.models.TransactionDetail;

import java.util.Collections;
import java.util.Map;

/** Fetches the member's latest transaction (the one a transaction push tells of). */
public class TransactionDetailsRequest extends ApiRequest<TransactionDetail> {
	private final String accessToken;

	public TransactionDetailsRequest(Context context, String accessToken, Response.Listener<TransactionDetail> listener,
			Response.ErrorListener errorListener, String timestamp) {
		// The timestamp is the only parameter this request sends.
		super(Method.GET, ApiConfig.checkinsUrl + "/latest", Collections.singletonMap("timestamp", timestamp),
				TransactionDetail.class, listener, errorListener);
		this.accessToken = accessToken;
	}

	/** The given token, else the signed-in user's. */
	@Override
	public Map<String, String> getHeaders() {
		// The put below writes into the map the base returns, so that map must be mutable; a null
		// token leaves it untouched.
		Map<String, String> headers = super.getHeaders();
		if (accessToken != null) headers.put("Authorization", accessToken);
		return headers;
	}
}
