package com.galberia.network;

import com.android.volley.Response;

import java.lang.reflect.Type;
import java.util.Map;

/** The news and offers request of the news screen. */
public class NewsOffersRequest<T> extends CancellableRequest<T> {
	public NewsOffersRequest(int method, String path, Map<String, String> params, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, path, params, type, listener, errorListener);
	}
}
