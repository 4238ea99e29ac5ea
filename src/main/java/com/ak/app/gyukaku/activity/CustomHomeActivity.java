/*
 * Shows the member's points on the rewards tab and gives the ways to redeem, scan a receipt or log
 * in. BaseDrawerActivity drives it: on each resume it calls onLoyaltyStateChanged with the sign-in
 * state, then passes server balances to onBalanceUpdated. The session (AppSession) holds the user,
 * the redeemable rewards and the preferences that this screen reads and fills. A scan result comes
 * back in onActivityResult and goes to checkin, which saves the server's answer before it opens
 * the details screen.
 */
package com.ak.app.gyukaku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ak.app.gyukaku.activity.common.CommonUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseDrawerActivity;
import com.galberia.CustomZxingCaptureActivity;
import com.galberia.core.AppSession;
import com.galberia.constants.Constants;
import com.galberia.models.BalanceDetails;
import com.galberia.models.CheckinDetails;
import com.galberia.network.ApiErrorMessage;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.utils.AppUtils;
import com.galberia.utils.BadgeUtils;
import com.galberia.views.bottombar.BottomBar;

/**
 * Home (the Rewards tab): the member's points balance from the server with Redeem and Scan
 * receipt; signed out, the way to log in.
 */
public class CustomHomeActivity extends BaseDrawerActivity {
  /** Preference set when the user has just signed up with Facebook. */
  public static final String fromFbSignupFlag = "FROM_FB_SIGNUP";
  /**
   * The request code that onActivityResult matches to find the scanner's result.
   */
  public static final int REQUEST_SCAN = 7001;

  private TextView pointsText;

  /**
   * setContentLayout inflates this layout into the base screen and builds the bottom bar, so
   * pointsText can only be looked up afterwards.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.activity_home, true);
    pointsText = (TextView) findViewById(R.id.txt_balance);
    openLoginOnAuthFailure(getIntent());
  }

  /**
   * setIntent is needed because onLoyaltyStateChanged later reads the showWelcome extra through
   * getIntent(). BaseActivity.handleCommonErrors reaches this method by sending the
   * login-on-auth-fail extra with CLEAR_TOP.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    openLoginOnAuthFailure(intent);
  }

  private void openLoginOnAuthFailure(Intent intent) {
    if (intent.getBooleanExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", false)) {
      openLoginSignup();
    }
  }

  /**
   * Runs on every resume, and with false after a logout. Signed out, the member views are hidden
   * and only the signed-out text is set.
   */
  @Override protected void onLoyaltyStateChanged(boolean loyaltyEnabled) {
    findViewById(R.id.btn_login).setVisibility(loyaltyEnabled ? View.GONE : View.VISIBLE);
    findViewById(R.id.layout_member).setVisibility(loyaltyEnabled ? View.VISIBLE : View.GONE);
    TextView welcome = (TextView) findViewById(R.id.txt_welcome);
    User user = AppSession.getInstance().getUser();
    if (user == null) {
      welcome.setText(R.string.home_signed_out);
      return;
    }
    // With showWelcome the full greeting includes the first name; otherwise only the first name is
    // shown.
    welcome.setText(getIntent().getBooleanExtra("showWelcome", false)
        ? getString(R.string.home_welcome, user.getFirstName()) : user.getFirstName());
    // Shows the credits stored on the user at once. The fresh balance replaces them later in
    // onBalanceUpdated.
    showPoints(user.getTotalCredits());
    loadRewards();
  }

  /** Loads the rewards to redeem; Redeem works once they are there. */
  private void loadRewards() {
    // Redeem stays disabled until rewards data is in the session. If the request fails nothing is
    // done, because the error listener is null.
    findViewById(R.id.btn_redeem).setEnabled(AppSession.getInstance().getRedeemableData() != null);
    UserNotificationAndRewards.getNewsOffersAndRewards(this, AppSession.getInstance().getAuthToken(),
        new Response.Listener<UserNotificationAndRewards>() {
          @Override public void onResponse(UserNotificationAndRewards response) {
            AppSession.getInstance().setRedeemableData(response);
            findViewById(R.id.btn_redeem).setEnabled(true);
          }
        }, null);
  }

  /**
   * The base class has already stored the balance and copied its credits onto the user before this
   * runs.
   */
  @Override protected void onBalanceUpdated(BalanceDetails balance) {
    super.onBalanceUpdated(balance);
    showPoints(balance.getTotalCredits());
  }

  /**
   * Null credits give an empty label. The int cast drops any fraction, so a parsed amount of 12.7
   * shows as 12.
   */
  private void showPoints(String totalCredits) {
    pointsText.setText(totalCredits == null ? ""
        : getString(R.string.home_points, (int) AppUtils.parseAmount(totalCredits)));
  }

  public void openLogin(View v) {
    openLoginSignup();
  }

  public void openRedeem(View v) {
    Intent intent = new Intent(this, RedeemptionChooserActivity.class);
    // Takes the credits of the signed-in user, parsed like showPoints but not cut to an int.
    intent.putExtra("redeemablePoint", AppUtils.parseAmount(AppSession.getInstance().getUser().getTotalCredits()));
    startActivity(intent);
  }

  public void openScan(View v) {
    startActivityForResult(new Intent(this, CustomZxingCaptureActivity.class), REQUEST_SCAN);
  }

  /**
   * Only opens the drawer from the left edge; it never closes it.
   */
  public void openOrCloseDrawer(View view) {
    drawerLayout.openDrawer(Gravity.LEFT);
  }

  @Override protected boolean isBottomBarEnabled() {
    return true;
  }

  /**
   * Replaces the base bar so that a Menu tab comes second: Locations, Menu, Rewards, News. The
   * bottomBar field is set here, and updateBadgeCounts and onLoggedOut use it.
   */
  @Override protected View createBottomBarView() {
    bottomBar = new BottomBar(this);
    bottomBar.addTab(createLocationsTab());
    bottomBar.addTab(new BottomBarTab(R.drawable.menu_nonsel, getString(R.string.str_menu),
        open(new Intent(this, CustomMenuActivity.class)), false));
    bottomBar.addTab(createRewardsTab());
    bottomBar.addTab(createNewsTab());
    return bottomBar.build(getBottomBarStyle());
  }

  private BottomBar.OnTabClickListener open(final Intent intent) {
    return new BottomBar.OnTabClickListener() {
      @Override public void onTabClick() {
        // REORDER_TO_FRONT brings a running instance of the target forward instead of stacking a
        // new one. The flags are set on each click.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
      }
    };
  }

  @Override protected BottomBarTab createLocationsTab() {
    return new BottomBarTab(R.drawable.loc_icon_unsel, getString(R.string.str_locations),
        open(new Intent(getString(R.string.INTENT_STORE_LOCATOR))), false);
  }

  /**
   * This screen is the rewards tab, so the tab starts selected and has no click listener.
   */
  @Override protected BottomBarTab createRewardsTab() {
    return new BottomBarTab(R.drawable.reward_icon_unsel, R.drawable.reward_icon_sel,
        getResources().getColor(R.color.enable_tab_text), getString(R.string.str_bottombar_rewards), null, true);
  }

  @Override protected BottomBarTab createNewsTab() {
    final BottomBar.OnTabClickListener openNews = open(new Intent(getString(R.string.INTENT_NEWS_OFFERS)));
    BottomBarTab tab = new BottomBarTab(R.drawable.news_icon_unsel, getString(R.string.str_news_n_offers),
        new BottomBar.OnTabClickListener() {
          @Override public void onTabClick() {
            // The read source is saved before the news screen opens.
            AppSession.getInstance().getPreferences().putString(Constants.LAST_READ_SOURCE, getString(R.string.str_read_via_app));
            openNews.onTabClick();
          }
        }, false);
    tab.setNewsTab(true);
    tab.setBadgeCount(User.fetchBadgeCount(this));
    return tab;
  }

  /**
   * Called by the base resume when the bar exists and by the push receiver for badge broadcasts.
   */
  @Override protected void updateBadgeCounts() {
    bottomBar.setNewsBadge(User.fetchBadgeCount(this));
    bottomBar.setMessageBadge(BadgeUtils.fetchSecondaryBadgeCount(this));
  }

  @Override protected DrawerRecord createTutorialRecord() {
    return new DrawerRecord(getString(R.string.str_tutorial), R.drawable.launcher, false, new View.OnClickListener() {
      @Override public void onClick(View v) {
        drawerLayout.closeDrawer(Gravity.LEFT);
        // The drawer is closed before the tutorial opens.
        CommonUtils.openTutorial(CustomHomeActivity.this);
      }
    });
  }

  @Override protected DrawerRecord createPrivacyPolicyRecord() {
    // CustomPrivacyPolicyActivity shows the terms only for the action "terms"; any other action
    // shows the privacy policy.
    return pageRecord("Privacy Policy", "Privacy Policy", "privacy");
  }

  @Override protected DrawerRecord createTermsRecord() {
    return pageRecord("Terms & Conditions", "Terms and Conditions", "terms");
  }

  /** A row opening CustomPrivacyPolicyActivity on the page its action names. */
  private DrawerRecord pageRecord(String title, final String header, final String action) {
    return new DrawerRecord(title, R.drawable.need_help_icon, false, new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(CustomHomeActivity.this, CustomPrivacyPolicyActivity.class);
        intent.putExtra("header_name", header);
        intent.putExtra("action", action);
        startActivity(intent);
      }
    });
  }

  /**
   * This is home already, so unlike the base version it neither starts home nor finishes. With
   * false it does nothing. It is reached from the base loadBalance after a 401.
   */
  @Override protected void openHomeScreen(boolean shouldSwitchToLogin) {
    if (shouldSwitchToLogin) {
      openLoginSignup();
    }
  }

  /** A scanned or typed receipt is checked in; a Rescan from the scanner opens it again. */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // super runs first, so the base handling of the login selector's result still takes place.
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode != REQUEST_SCAN) return;
    if (resultCode == 9134) {
      // Going through openScan means the next result also arrives under REQUEST_SCAN.
      openScan(null);
    } else if (resultCode == RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null) {
      checkin(data.getStringExtra("SCAN_RESULT"));
    }
  }

  /** Sends the receipt to the server and opens the check-in it answers with. */
  private void checkin(String barcode) {
    // The dialog cannot be cancelled; both callbacks hide it.
    showProgressDialog(null, getString(R.string.loading_wait_message), false);
    CheckinDetails.checkin(barcode, new Response.Listener<String>() {
      @Override public void onResponse(String checkin) {
        hideProgressDialog();
        // The raw answer is saved under KEY_CHECKIN_DETAILS before the details screen starts, so
        // that screen can read it.
        AppSession.getInstance().getPreferences().putString(Constants.KEY_CHECKIN_DETAILS, checkin);
        startActivity(new Intent(getString(R.string.INTENT_CHECKIN_DETAILS)));
      }
    }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        hideProgressDialog();
        // With true, a 401 logs the member out and restarts home with the login extra. Other
        // errors not handled there show the server's message.
        if (!handleCommonErrors(error, true)) {
          showAlertDialog(CustomHomeActivity.this, null, new ApiErrorMessage(error).getErrorMessage(), null);
        }
      }
    });
  }
}
