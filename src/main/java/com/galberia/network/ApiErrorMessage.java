package com.galberia.network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.core.AppSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** The message of a failed request: the "errors" text of the server's answer, else a general one. */
public class ApiErrorMessage {
	private final String errorBody;
	private final String errorMessage;

	public ApiErrorMessage(VolleyError error) {
		NetworkResponse response = error == null ? null : error.networkResponse;
		errorBody = response == null || response.data == null ? null : new String(response.data, StandardCharsets.UTF_8);
		String message = null;
		if (errorBody != null) {
			try {
				message = new JSONObject(errorBody).optString("errors", null);
			} catch (JSONException e) {
				message = null;
			}
		}
		errorMessage = message != null ? message
				: AppSession.getInstance().getString(R.string.str_general_error);
	}

	/** The server's answer as it came, or null. */
	public String getErrorBody() {
		return errorBody;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
