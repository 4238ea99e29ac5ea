package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.network.CancellableRequest;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/** One event of the member's account: a check-in or a redemption, as the server describes it. */
public class AccountHistory implements Serializable {
	private String eventName;
	private String title;
	private String description;
	private String processedValue;
	private String subValue;
	private String barColumnFirst;
	private String barColumnSecond;
	private String barColumnThird;
	private String date;
	private boolean pendingRefresh;
	private RedeemInfo eventDetails;

	/** "Checkin" or "Redemption". */
	public String getEventName() {
		return eventName;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** The points the event added or took, e.g. "+120" or "(-50)". */
	public String getProcessedValue() {
		return processedValue;
	}

	public String getSubValue() {
		return subValue;
	}

	public String getBarColumnFirst() {
		return barColumnFirst;
	}

	public String getBarColumnSecond() {
		return barColumnSecond;
	}

	public String getBarColumnThird() {
		return barColumnThird;
	}

	public String getDate() {
		return date;
	}

	/** A check-in still waiting for the store to confirm it. */
	public boolean isPendingRefresh() {
		return pendingRefresh;
	}

	/** The redemption of a redemption event, or null. */
	public RedeemInfo getEventDeatils() {
		return eventDetails;
	}

	/** Sends the account-history request of the signed-in member; the answer goes to the listener. */
	public static CancellableRequest<ArrayList<AccountHistory>> getAccountHistory(Context context, String accessToken,
			Response.Listener<ArrayList<AccountHistory>> listener, Response.ErrorListener errorListener) {
		CancellableRequest<ArrayList<AccountHistory>> request = new CancellableRequest<>(Request.Method.GET,
				ApiConfig.accountHistoryUrl, null, new TypeToken<ArrayList<AccountHistory>>() {
				}.getType(), listener, errorListener);
		ApiClient.getInstance().addToRequestQueue(request);
		return request;
	}
}
