package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adapters.DrawerMenuAdapter;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.network.ApiErrorMessage;
import com.galberia.requests.ApiRequest;
import com.galberia.utils.AppUtils;
import com.galberia.views.BalanceView;
import com.galberia.views.bottombar.BottomBar;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A screen with the navigation drawer, the balance header and the bottom bar. Subclasses give the
 * drawer's records and the bar's tabs; on every resume the drawer is rebuilt, the balance is
 * fetched for a signed-in member and the badges are updated.
 */
public abstract class BaseDrawerActivity extends BaseActivity {
	private static final int REQUEST_LOGIN_SELECTOR = 7101;
	protected DrawerLayout drawerLayout;
	protected BottomBar bottomBar;
	protected BalanceView balanceHeader;
	private ListView drawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		balanceHeader = (BalanceView) findViewById(R.id.balance_header);
	}

	/** Puts the screen's own layout above the bottom bar, with or without the balance header. */
	protected void setContentLayout(int layoutResId, boolean showBalanceHeader) {
		ViewGroup content = (ViewGroup) findViewById(R.id.content_frame);
		LayoutInflater.from(this).inflate(layoutResId, content, true);
		balanceHeader.setVisibility(showBalanceHeader ? View.VISIBLE : View.GONE);
		if (isBottomBarEnabled()) {
			((ViewGroup) findViewById(R.id.bottom_bar_container)).addView(createBottomBarView());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		drawerList.setAdapter(new DrawerMenuAdapter(this, buildDrawerRecords()));
		User user = AppSession.getInstance().getUser();
		onLoyaltyStateChanged(user != null);
		if (bottomBar != null) {
			updateBadgeCounts();
		}
		if (user != null) {
			loadBalance();
		}
	}

	protected void loadBalance() {
		BalanceDetails.getBalance(new Response.Listener<BalanceDetails>() {
			@Override
			public void onResponse(BalanceDetails balance) {
				AppSession.getInstance().setBalance(balance);
				if (AppSession.getInstance().getUser() != null) {
					AppSession.getInstance().getUser().setTotalCredits(balance.getTotalCredits());
				}
				onBalanceUpdated(balance);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
					logout();
					openHomeScreen(true);
				}
			}
		});
	}

	/** Called with each balance the server answers. */
	protected void onBalanceUpdated(BalanceDetails balance) {
		balanceHeader.setBalanceDetails(balance);
	}

	protected boolean isBottomBarEnabled() {
		return false;
	}

	protected BottomBar.Style getBottomBarStyle() {
		return BottomBar.Style.Images_WithText;
	}

	/** The bar with the locations, rewards and news tabs. */
	protected View createBottomBarView() {
		bottomBar = new BottomBar(this);
		bottomBar.addTab(createLocationsTab());
		bottomBar.addTab(createRewardsTab());
		bottomBar.addTab(createNewsTab());
		return bottomBar.build(getBottomBarStyle());
	}

	protected abstract BottomBarTab createLocationsTab();

	protected abstract BottomBarTab createRewardsTab();

	protected abstract BottomBarTab createNewsTab();

	@Override
	protected abstract void updateBadgeCounts();

	/** A push changed what the member has: the balance is fetched again. */
	@Override
	protected void fetchNews(boolean showProgress) {
		if (AppSession.getInstance().getUser() != null) {
			loadBalance();
		}
	}

	/** Told whether a member is signed in, on every resume. */
	protected abstract void onLoyaltyStateChanged(boolean loyaltyEnabled);

	/** Opens home, optionally straight on to the login. */
	protected void openHomeScreen(boolean shouldSwitchToLogin) {
		Intent intent = new Intent(getHomeIntentAction());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", shouldSwitchToLogin);
		startActivity(intent);
		finish();
	}

	/**
	 * The drawer in its usual order: invite code, promo code, tutorial, profile, account history,
	 * info, support, privacy policy, terms, then login or logout. Rows for members only show when
	 * signed in; invite code and account history also follow the doShow bools, the promo code the
	 * business's promotional coupons.
	 */
	protected ArrayList<DrawerRecord> buildDrawerRecords() {
		ArrayList<DrawerRecord> records = new ArrayList<>();
		boolean signedIn = AppSession.getInstance().getUser() != null;
		if (getResources().getBoolean(R.bool.doShowInviteCode) && signedIn) {
			records.add(createInviteCodeRecord());
		}
		if (signedIn && AppSession.getInstance().getBusiness().isEnablePromotionalCoupons()) {
			records.add(createPromoCodeRecord());
		}
		records.add(createTutorialRecord());
		if (signedIn) {
			records.add(createUserRecord());
		}
		if (getResources().getBoolean(R.bool.doShowAccountHistory) && signedIn) {
			records.add(createAccountHistoryRecord());
		}
		records.add(createInfoRecord());
		records.add(createCommonRecord());
		records.add(createPrivacyPolicyRecord());
		records.add(createTermsRecord());
		records.add(signedIn ? createLogoutRecord() : createLoginRecord());
		return records;
	}

	/** The app's own pages in the drawer. */
	protected abstract DrawerRecord createTutorialRecord();

	protected abstract DrawerRecord createPrivacyPolicyRecord();

	protected abstract DrawerRecord createTermsRecord();

	protected String getHomeIntentAction() {
		return getString(R.string.INTENT_HOME);
	}

	/** What the toolbar's share button does: the share popup or the invite screen. */
	protected ButtonAction resolveButtonAction(ButtonAction buttonId) {
		return buttonId;
	}

	public void onShareClicked(View view) {
		if (resolveButtonAction(ButtonAction.OPEN_SCREEN) == ButtonAction.SHARE_POPUP) {
			showSharePopup();
		} else {
			startActivity(new Intent(getString(R.string.INTENT_INVITE_FRIENDS)));
		}
	}

	protected void showSharePopup() {
		User user = AppSession.getInstance().getUser();
		if (user == null) {
			openLoginSignup();
			return;
		}
		final String message = getString(R.string.share_invite_message, user.getReferralCode());
		new AlertDialog.Builder(this)
				.setTitle(R.string.str_invite_friends)
				.setMessage(message)
				.setPositiveButton(R.string.str_share, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent send = new Intent(Intent.ACTION_SEND);
						send.setType("text/plain");
						send.putExtra(Intent.EXTRA_TEXT, message);
						startActivity(Intent.createChooser(send, getString(R.string.str_invite_friends)));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private DrawerRecord record(int titleRes, int imageRes, final Runnable action) {
		return new DrawerRecord(getString(titleRes), imageRes, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				action.run();
			}
		});
	}

	private Runnable open(final int actionRes) {
		return new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(getString(actionRes)));
			}
		};
	}

	protected DrawerRecord createInviteCodeRecord() {
		return record(R.string.str_invite_code, R.drawable.invite_icon,
				open(R.string.INTENT_INVITE_CODE));
	}

	protected DrawerRecord createPromoCodeRecord() {
		return record(R.string.str_promo_code, R.drawable.coupon_icon, new Runnable() {
			@Override
			public void run() {
				openPromoCode();
			}
		});
	}

	protected DrawerRecord createUserRecord() {
		return record(R.string.str_profile, R.drawable.profile_icon,
				open(R.string.INTENT_EDIT_PROFILE));
	}

	protected DrawerRecord createAccountHistoryRecord() {
		return record(R.string.str_account_history, R.drawable.history_icon,
				open(R.string.INTENT_ACCOUNT_HISTORY));
	}

	protected DrawerRecord createInfoRecord() {
		return record(R.string.str_info, R.drawable.info_icon,
				open(R.string.INTENT_INFO));
	}

	/** Support: a mail to the support address. */
	protected DrawerRecord createCommonRecord() {
		return record(R.string.str_support, R.drawable.need_help_icon, new Runnable() {
			@Override
			public void run() {
				AppUtils.composeHelpEmail(BaseDrawerActivity.this);
			}
		});
	}

	protected DrawerRecord createLoginRecord() {
		return record(R.string.str_LoginSignup, R.drawable.logout_icon, new Runnable() {
			@Override
			public void run() {
				openLoginSignup();
			}
		});
	}

	protected DrawerRecord createLogoutRecord() {
		return record(R.string.str_logout, R.drawable.logout_icon, new Runnable() {
			@Override
			public void run() {
				logout();
				drawerList.setAdapter(new DrawerMenuAdapter(BaseDrawerActivity.this, buildDrawerRecords()));
			}
		});
	}

	/**
	 * The login and sign-up forms; where the business allows migration, the login selector first,
	 * which answers RESULT_OK however it closes.
	 */
	protected void openLoginSignup() {
		if (AppSession.getInstance().getBusiness().isMigrationAllowed()) {
			startActivityForResult(new Intent(getString(R.string.INTENT_LOGIN_SELECTOR)), REQUEST_LOGIN_SELECTOR);
		} else {
			startActivity(new Intent(getString(R.string.INTENT_LOGIN)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Not when the member signed in through the linked account meanwhile.
		if (requestCode == REQUEST_LOGIN_SELECTOR && resultCode == RESULT_OK && AppSession.getInstance().getUser() == null) {
			startActivity(new Intent(getString(R.string.INTENT_LOGIN)));
		}
	}

	@Override
	protected void logout() {
		super.logout();
		onLoggedOut();
	}

	/** Empties what the screen shows of the member: the balance, the badges and the member's views. */
	protected void onLoggedOut() {
		balanceHeader.setBalanceDetails(null);
		if (bottomBar != null) {
			bottomBar.setNewsBadge(0);
			bottomBar.setMessageBadge(0);
		}
		onLoyaltyStateChanged(false);
	}

	/** Asks for a promotional code and sends it to the server, which answers with its message. */
	protected void openPromoCode() {
		final EditText codeInput = new EditText(this);
		codeInput.setId(R.id.promo_code_input);
		codeInput.setHint(R.string.str_promo_code);
		new AlertDialog.Builder(this)
				.setTitle(R.string.str_promo_code)
				.setView(codeInput)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitPromoCode(codeInput.getText().toString().trim());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	protected void submitPromoCode(String code) {
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.POST, ApiConfig.couponCodeUrl,
				Collections.singletonMap("code", code), JsonObject.class, new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						Toast.makeText(BaseDrawerActivity.this, response.get("message").getAsString(), Toast.LENGTH_LONG).show();
						loadBalance();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(BaseDrawerActivity.this, new ApiErrorMessage(error).getErrorMessage(), Toast.LENGTH_LONG).show();
					}
				}));
	}
}
