package com.galberia.network;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.galberia.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Messages to show for failed requests. */
public class ErrorMessages {

	/** No connection: the no-network text; else the server's "errors" text, or a general one. */
	public static String fromError(VolleyError error, Context context) {
		if (error instanceof NetworkError) {
			return context.getString(R.string.no_network_access);
		}
		return new ApiErrorMessage(error).getErrorMessage();
	}

	/** A server answer as a message: the "errors" of a JSON body, else the text as it is. */
	public static String toDisplayMessage(String message) {
		try {
			return new JSONObject(message).getString("errors");
		} catch (JSONException e) {
			return message;
		}
	}
}
