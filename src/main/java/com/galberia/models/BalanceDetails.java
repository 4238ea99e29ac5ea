package com.galberia.models;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.requests.ApiRequest;

import java.io.Serializable;

/** The member's points as the balance request answers them. */
public class BalanceDetails implements Serializable {
	private String totalCredits;

	public String getTotalCredits() {
		return totalCredits;
	}

	/** Sends the balance request for the signed-in user; the answer goes to the listener. */
	public static Request<BalanceDetails> getBalance(Response.Listener<BalanceDetails> listener,
			Response.ErrorListener errorListener) {
		return ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.GET,
				ApiConfig.balanceUrl, null, BalanceDetails.class, listener, errorListener));
	}
}
