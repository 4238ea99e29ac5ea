package com.galberia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.galberia.R;

import java.util.HashMap;
import java.util.Map;

/** Small helpers shared by the screens. */
public class AppUtils {

	/** The number in an amount such as "120" or "12.50"; 0 for null or text that is no number. */
	public static double parseAmount(String amount) {
		try {
			return Double.parseDouble(amount.trim());
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	public String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** True for a non-empty text of digits only. */
	public static boolean isNumeric(String text) {
		return text != null && text.matches("\\d+");
	}

	public static void showTwoButtonDialog(Context context, String title, String message, String positiveText,
			String negativeText, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnKeyListener keyListener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.setOnKeyListener(keyListener)
				.show();
	}

	public static void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	public static void showKeyboard(Activity activity, View view) {
		view.requestFocus();
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** A mail to the support address. */
	public static void composeHelpEmail(Activity activity) {
		Intent mail = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + activity.getString(R.string.support_email)));
		mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.support_subject));
		activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.str_support)));
	}

	/** True for null or text of blanks only. */
	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	public static void hideKeyboard(Activity activity, View view) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** The headers of a request to the app's server; with a token, its Authorization. */
	public static Map<String, String> getDefaultHeaders(String authToken) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Accept", "application/json");
		if (authToken != null) headers.put("Authorization", authToken);
		return headers;
	}

	/** A receipt code one may type: 8 to 13 digits. */
	public static boolean isValidBarcode(String code) {
		return isNumeric(code) && code.length() >= 8 && code.length() <= 13;
	}

	/** A server message to show: a list's brackets and quotes taken off (["a","b"] -> a, b). */
	public static String formatMessage(String message) {
		return message == null ? null : message.replaceAll("^\\[|\\]$", "").replace("\",\"", ", ").replace("\"", "");
	}

	/** Miles between two points, to one decimal. */
	public static double distanceBetween(com.google.android.gms.maps.model.LatLng from,
			com.google.android.gms.maps.model.LatLng to) {
		float[] meters = new float[1];
		android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, meters);
		return Math.round(meters[0] / 1609.344 * 10) / 10.0;
	}
}
