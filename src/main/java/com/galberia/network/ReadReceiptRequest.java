/*
 * Marks news items read with a PUT whose form body holds the ids, read channel and read time;
 * ApiRequest adds the client id and token and parses the JsonObject answer.
 */
package com.galberia.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.config.ApiConfig;
import com.galberia.requests.ApiRequest;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** Tells the server that news items ("id1,id2") were read, and how: in the app or from a push. */
public class ReadReceiptRequest extends ApiRequest<JsonObject> {
	public ReadReceiptRequest(Context context, String accessToken, String ids, String readVia,
			Response.Listener<JsonObject> listener, Response.ErrorListener errorListener, String timestamp) {
		super(Request.Method.PUT, ApiConfig.notificationsUrl, params(ids, readVia, timestamp), JsonObject.class,
				listener, errorListener);
	}

	/**
	 * Static because it runs inside the super call; e.g. ids "4,9" with read time t sends ids,
	 * read_via and read_at=t.
	 */
	private static Map<String, String> params(String ids, String readVia, String timestamp) {
		Map<String, String> params = new HashMap<>();
		params.put("ids", ids);
		params.put("read_via", readVia);
		params.put("read_at", timestamp);
		return params;
	}
}
