package com.galberia.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The verification code request: TYPE_SEND has the server send a code to the member by their
 * verification mode, TYPE_VERIFY checks the code typed. The answer is the server's text.
 */
public class OtpRequest extends ApiRequest<String> {
	public static final int TYPE_SEND = 1;
	public static final int TYPE_VERIFY = 2;

	public OtpRequest(Context context, String code, String verificationMode, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String timestamp, int type) {
		super(Method.POST, context.getString(R.string.API_User_Verification),
				params(code, verificationMode, timestamp, type), String.class, listener, errorListener);
	}

	private static Map<String, String> params(String code, String verificationMode, String timestamp, int type) {
		Map<String, String> params = new HashMap<>();
		params.put("code", code);
		params.put("verification_mode", verificationMode);
		params.put("timestamp", timestamp);
		params.put("type", String.valueOf(type));
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return Response.success(new String(response.data, StandardCharsets.UTF_8),
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
