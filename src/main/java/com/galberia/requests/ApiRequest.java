/*
 * Turns a path and params into a Volley request on ApiConfig's base URL: params get client_id, go
 * into the query for GET and DELETE or into the form body otherwise, the token rides in the
 * Authorization header, and the body is parsed before the listener hears of it.
 */
package com.galberia.requests;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.config.ApiConfig;
import com.galberia.core.AppSession;
import com.galberia.services.UserSerializer;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the app's server: the path is one of ApiConfig's, the app's client id and the
 * user's token go with it, and the JSON answer becomes a T (snake_case names).
 */
public class ApiRequest<T> extends Request<T> {
	private final Map<String, String> params;
	private final Type type;
	private final Response.Listener<T> listener;

	public ApiRequest(int method, String path, Map<String, String> params, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// withClient is static so it can run before super; each call makes a new map, so the
		// caller's map is left as it was.
		super(method, buildUrl(method, path, withClient(params)), errorListener);
		this.params = withClient(params);
		this.type = type;
		this.listener = listener;
		setShouldCache(false);
	}

	private static Map<String, String> withClient(Map<String, String> params) {
		Map<String, String> all = new HashMap<>();
		if (params != null) all.putAll(params);
		// Put last, so it replaces any client_id the caller passed.
		all.put("client_id", AppSession.getInstance().getClientId());
		return all;
	}

	private static String buildUrl(int method, String path, Map<String, String> params) {
		String url = ApiConfig.getApiUrl() + path;
		// POST and PUT keep a bare URL; Volley sends their params as the body via getParams.
		if (method != Method.GET && method != Method.DELETE) return url;
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// HashMap order is unspecified, so the query's parameter order may vary, e.g.
		// ?id=7&client_id=… or the reverse.
		for (Map.Entry<String, String> param : params.entrySet()) {
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		return builder.build().toString();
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

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String body = new String(response.data, StandardCharsets.UTF_8);
			// a String request gets the answer as it came
			@SuppressWarnings("unchecked")
			T result = type == String.class ? (T) body : UserSerializer.GSON.<T>fromJson(body, type);
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (JsonParseException e) {
			// A body Gson cannot read as the type reaches the error listener as a ParseError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) listener.onResponse(response);
	}
}
