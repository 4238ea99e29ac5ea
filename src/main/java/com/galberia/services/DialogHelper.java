/*
 * Builds AlertDialogs on the held context and shows them at once. The one-argument showMessage
 * reports nothing back. The other two report through DialogListener: onConfirm for the positive
 * button, onDismiss for a cancel or the negative button.
 */
package com.galberia.services;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.galberia.R;

/** Simple message dialogs. */
public class DialogHelper {
	private final Context context;

	public DialogHelper(Context context) {
		this.context = context;
	}

	public void showMessage(String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/** Told which button closed a dialog. */
	public interface DialogListener {
		void onConfirm(String selectedItem);

		void onDismiss();
	}

	/** A titled message whose OK button tells the listener. */
	public void showMessage(String title, String message, boolean cancelable, final DialogListener listener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Runs only when cancelable is true and the user backs out or touches
						// outside; pressing OK dismisses without calling this.
						listener.onDismiss();
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Null, since this dialog has no choice to report.
						listener.onConfirm(null);
					}
				})
				.show();
	}

	/** A question with a positive and a negative button; the positive one confirms with its text. */
	public void showConfirmDialog(String title, String message, boolean cancelable, final String positive,
			String negative, final DialogListener listener) {
		// There is no cancel listener here, so if cancelable is true and the user backs out, the
		// listener hears nothing.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes the positive button's own text, so the listener can tell which
						// choice confirmed.
						listener.onConfirm(positive);
					}
				})
				.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onDismiss();
					}
				})
				.show();
	}
}
