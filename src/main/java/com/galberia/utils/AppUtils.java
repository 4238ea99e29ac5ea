package com.galberia.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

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
}
