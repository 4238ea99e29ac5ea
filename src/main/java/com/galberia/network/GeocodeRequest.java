/*
 * Sends a GET to the given URL at the caller's chosen priority and hands the reply body, decoded
 * as UTF-8, to the listener as plain text, leaving any JSON parsing to it.
 */
package com.galberia.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/** A geocoding request whose answer is the reply's JSON text. */
public class GeocodeRequest extends Request<String> {
	private final Response.Listener<String> listener;
	private final Priority priority;

	public GeocodeRequest(Context context, String url, Type responseType, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Priority priority) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		this.priority = priority;
	}

	@Override
	public Priority getPriority() {
		// Volley's queue serves higher-priority requests first.
		return priority;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Unlike ApiRequest, caching is left on here, so Volley may reuse the reply as its HTTP
		// cache headers allow.
		return Response.success(new String(response.data, StandardCharsets.UTF_8),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
