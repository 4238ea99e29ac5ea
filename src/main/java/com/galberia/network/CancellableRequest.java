package com.galberia.network;

import com.android.volley.Response;
import com.galberia.requests.ApiRequest;

import java.lang.reflect.Type;
import java.util.Map;

/** A request a screen keeps to cancel it when it goes, so no answer reaches a closed screen. */
public class CancellableRequest<T> extends ApiRequest<T> {
	public CancellableRequest(int method, String path, Map<String, String> params, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, path, params, type, listener, errorListener);
	}
}
