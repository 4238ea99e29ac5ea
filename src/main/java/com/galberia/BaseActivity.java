package com.galberia;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galberia.services.DialogHelper;

/** The base of the framework's screens. */
public class BaseActivity extends AppCompatActivity {

	/** What a screen's action button does. */
	public enum ButtonAction {
		OPEN_SCREEN, SHARE_POPUP
	}

	protected DialogHelper dialogHelper;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(isDismissible());
	}

	/** Whether a touch outside a dialog-styled screen closes it. */
	protected boolean isDismissible() {
		return true;
	}

	/** The screen's own view to show while it loads; null for the progress dialog. */
	protected View getLoadingView() {
		return null;
	}

	public void showProgressDialog(String title, String message, boolean cancelable) {
		hideProgressDialog();
		if (getLoadingView() != null) {
			getLoadingView().setVisibility(View.VISIBLE);
		} else {
			progressDialog = ProgressDialog.show(this, title, message, true, cancelable);
		}
	}

	public void hideProgressDialog() {
		if (getLoadingView() != null) {
			getLoadingView().setVisibility(View.GONE);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	// Stores

	/** A message with a title and OK, which the listener hears of (may be null). */
	public void showAlertDialog(android.content.Context context, String title, String message,
			android.content.DialogInterface.OnClickListener listener) {
		new androidx.appcompat.app.AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(AppResources.StringRes.ok, listener).show();
	}
}
