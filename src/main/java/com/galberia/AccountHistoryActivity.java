/*
 * Shows the signed-in user's account history in a pull-to-refresh list. initViews wires the swipe
 * gesture and row taps, then starts the first load if the network is up and a user is in the
 * session. loadAccountHistory sends the request, and its listeners fill the list, show the empty
 * text or report errors, and stop the spinner. The request handle is kept so onDestroy can cancel
 * it. Tapping a redemption entry stores its details on the session user and opens the redeem
 * animation screen.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adapters.AccountHistoryAdapter;
import com.galberia.network.ApiErrorMessage;
import com.galberia.network.CancellableRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.ConnectionErrorHandler;
import com.galberia.core.AppSession;
import com.galberia.models.AccountHistory;
import com.galberia.models.RedeemInfo;
import com.galberia.services.DialogHelper;

import java.util.ArrayList;

public class AccountHistoryActivity extends BaseActivity {

	protected SwipeRefreshLayout swipeRefresh;
	protected ListView historyList;
	protected TextView emptyView;
	/**
	 * Handle to the latest history request, replaced on every load and cancelled in onDestroy.
	 */
	protected CancellableRequest<ArrayList<AccountHistory>> historyRequest;
	/**
	 * Set true by the swipe listener and never set back here, so after the first swipe every later
	 * response also stops the spinner.
	 */
	protected Boolean refreshing = false;
	private DialogHelper dialogHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenMode(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_history_screen);
		initViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the screen reloads with the progress dialog only when the session marks
		// data as stale.
		if (AppSession.getInstance().isRefreshRequired()) {
			loadAccountHistory(true);
		}
	}

	protected void initViews() {
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.view_swipe_refresh);
		swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_spinner_color);

		emptyView = (TextView) findViewById(R.id.text_no_record_available);
		historyList = (ListView) findViewById(R.id.AccountHistory_lv_PullToRefresh);

		this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				if (AppUtils.isNetworkAvailable(AccountHistoryActivity.this)) {
					if (AppSession.getInstance().getUser() != null) {
						if (emptyView != null) {
							emptyView.setVisibility(View.GONE);
						}
						loadAccountHistory(false);
					}

				} else {
					// Offline: the spinner is stopped at once and the empty text is shown, so the
					// list area does not look like it is still loading.
					if (refreshing) {
						swipeRefresh.setRefreshing(false);
					}
					ConnectionErrorHandler.show(AccountHistoryActivity.this);
					if (emptyView != null) {
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// The first load passes true so a progress dialog covers the screen. With no session user,
		// the error dialog closes the activity.
		if (AppUtils.isNetworkAvailable(this)) {
			if (AppSession.getInstance().getUser() != null) {
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
				loadAccountHistory(true);
			} else {
				showErrorDialog(getString(R.string.str_session_required));
			}
		} else {
			ConnectionErrorHandler.show(this);
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		this.historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AccountHistory history = (AccountHistory) parent.getItemAtPosition(position);
				// Only entries whose event name contains "Redemption" and that carry details react
				// to a tap. The details are copied onto the session user before the animation
				// screen starts.
				if (history.getEventName().contains("Redemption") && history.getEventDeatils() != null) {
					AppSession.getInstance().getUser().setRedeemInfo(history.getEventDeatils());
					openRedeemAnimation(history.getEventDeatils());
				}
			}
		});
	}

	/**
	 * Confirming the dialog finishes the activity, so any error shown through here ends the
	 * screen.
	 */
	protected void showErrorDialog(String message) {
		showAlertDialog(this, null, message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AccountHistoryActivity.this.finish();
			}
		});
	}

	/**
	 * loader is false for swipe refreshes because the swipe spinner already shows progress.
	 */
	protected void loadAccountHistory(final boolean loader) {
		if (loader) {
			showProgressDialog("", getString(R.string.str_pull_to_refresh_AccountHistory), false);
		}

		Response.Listener<ArrayList<AccountHistory>> successListener = new Response.Listener<ArrayList<AccountHistory>>() {
			@Override
			public void onResponse(ArrayList<AccountHistory> result) {
				hideProgressDialog();
				// A null or empty result shows the empty text when the layout has one. Otherwise a
				// dialog is shown whose confirm closes the screen.
				if (result == null || result.size() == 0) {
					if (emptyView != null) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						showNoHistoryDialog();
					}
				} else {
					if (emptyView != null) {
						emptyView.setVisibility(View.GONE);
					}
					AccountHistoryAdapter adapter = createAdapter(result);
					historyList.setAdapter(adapter);
				}
				if (refreshing) {
					swipeRefresh.setRefreshing(false);
				}
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError errorResp) {
				hideProgressDialog();
				if (refreshing) {
					swipeRefresh.setRefreshing(false);
				}
				// When the common handler does not claim the error, a live network means the
				// server's message is shown, and no network means the connection error is shown
				// instead.
				if (!handleCommonErrors(errorResp, true)) {
					try {
						if (AppUtils.isNetworkAvailable(AccountHistoryActivity.this)) {
							ApiErrorMessage error = new ApiErrorMessage(errorResp);
							String msg = error.getErrorMessage();
							showErrorDialog(msg);
						} else {
							ConnectionErrorHandler.show(AccountHistoryActivity.this);
						}
					} catch (Exception e) {
						// failures while reporting the error are ignored
					}
				}
			}
		};
		// The request is authenticated with the token held by the session.
		this.historyRequest = AccountHistory.getAccountHistory(getApplicationContext(), AppSession.getInstance().getAuthToken(), successListener,
				errorListener);
	}

	/**
	 * Protected factory, so a subclass can return a different adapter for the same result list.
	 */
	protected AccountHistoryAdapter createAdapter(ArrayList<AccountHistory> history) {
		return new AccountHistoryAdapter(history, this);
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}

	protected void showNoHistoryDialog() {
		// Created on first use and reused for later dialogs.
		if (dialogHelper == null) {
			dialogHelper = new DialogHelper(this);
		}
		dialogHelper.showMessage(getString(R.string.str_Message), getString(R.string.str_No_AccountHistory), false,
				new DialogHelper.DialogListener() {

					@Override
					public void onConfirm(String selectedItem) {
						AccountHistoryActivity.this.finish();
					}

					@Override
					public void onDismiss() {
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending request and dismisses any connection-error dialog before teardown.
		if (this.historyRequest != null) {
			this.historyRequest.cancel();
		}
		ConnectionErrorHandler.dismiss(this);
		super.onDestroy();
	}

	/**
	 * Starts the screen by intent action. The flag tells it the launch came from this history
	 * list.
	 */
	protected void openRedeemAnimation(RedeemInfo redeemInfo) {
		Intent intent = new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
		intent.putExtra(getString(R.string.INTENT_Extra_isFromRedemptionList), true);
		intent.putExtra(getString(R.string.INTENT_Extra_RedeemInfo), redeemInfo);
		startActivity(intent);
	}
}
