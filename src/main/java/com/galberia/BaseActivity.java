package com.galberia;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.galberia.constants.Constants;
import com.galberia.core.AppSession;
import com.galberia.services.DialogHelper;
import com.galberia.utils.AppUtils;
import com.galberia.utils.BadgeUtils;
import com.galberia.utils.ConnectionErrorHandler;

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

	/** A message with a title and OK. */
	public void showAlertDialog(String title, String message) {
		AppUtils.showAlert(this, title, message);
	}

	/** Whether the action bar shows the Up arrow, which acts as Back. */
	protected boolean isBackButtonEnabled() {
		return false;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(isBackButtonEnabled());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && isBackButtonEnabled()) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** A message with an OK button that tells the listener (null: it only closes). */
	public void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, okListener)
				.show();
	}

	/**
	 * Deals with what any request may meet and returns true when it did: 401 signs the member out
	 * (with openLogin, home opens the login), no network shows the notice.
	 */
	public boolean handleCommonErrors(VolleyError error, boolean openLogin) {
		if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
			logout();
			if (openLogin) {
				startActivity(new Intent(getString(R.string.INTENT_HOME))
						.putExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
			return true;
		}
		if (error instanceof NoConnectionError || !AppUtils.isNetworkAvailable(this)) {
			ConnectionErrorHandler.show(this);
			return true;
		}
		return false;
	}

	/** Shows the layout, with the back arrow in the action bar when asked. */
	protected void open(int layoutResId, boolean showBackButton) {
		setContentView(layoutResId);
		if (showBackButton && getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/** Requests a window feature (such as Window.FEATURE_NO_TITLE) before the layout is set. */
	protected void setScreenMode(int feature) {
		supportRequestWindowFeature(feature);
	}

	/** The push service's broadcasts, heard while the screen is in front. */
	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.ACTION_REFRESH_UI.equals(intent.getAction())) {
				fetchNews(false);
			} else {
				updateBadgeCounts();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		refreshEmptyState(AppSession.getInstance().getUser() != null);
		IntentFilter pushes = new IntentFilter(Constants.ACTION_REFRESH_UI);
		pushes.addAction(Constants.ACTION_UPDATE_BADGE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(pushReceiver, pushes, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(pushReceiver, pushes);
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(pushReceiver);
		super.onPause();
	}

	/** Screens with badges show the counts as last saved. */
	protected void updateBadgeCounts() {
	}

	/** Screens that show the member's news load them here. */
	protected void fetchNews(boolean showProgress) {
	}

	/** Whether the screen is only for a signed-in member. */
	protected boolean requiresLogin() {
		return false;
	}

	/** Brings the screen's empty state in line with the sign-in state; called on every resume. */
	protected void refreshEmptyState(boolean loggedIn) {
	}

	/** Signs the member out: nothing of the member stays in the session or on the device for the next one. */
	protected void logout() {
		AppSession.getInstance().setUser(null);
		AppSession.getInstance().setBalance(null);
		AppSession.getInstance().setRedeemableData(null);
		AppSession.getInstance().getPreferences().remove("current_user");
		AppSession.getInstance().getPreferences().remove(Constants.ACCESS_TOKEN);
		AppSession.getInstance().getPreferences().remove(BadgeUtils.KEY_SECONDARY_BADGE_COUNT);
		AppSession.getInstance().getPreferences().putBoolean("SHOW_INVITE_CODE", false);
		resetState();
	}

	/** Clears what the screen showed of the member, after a sign-out. */
	protected void resetState() {
	}
}
