/*
 * Shows the restaurant menu as a web page inside a drawer activity with a bottom tab bar. onCreate
 * picks the page address and configures the WebView, then loads the page. One progress dialog is
 * shown when each page starts and dismissed when it finishes. The tab and drawer factory methods
 * build navigation that either starts other screens by intent action or opens drawer features. The
 * Menu tab is pre-selected and has no click handler. Logout and badge refresh update the bottom
 * bar that createBottomBarView stores in the inherited field.
 */
package com.ak.app.gyukaku.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ak.app.gyukaku.activity.common.CommonUtils;
import com.galberia.BaseActivity;
import com.galberia.BaseDrawerActivity;
import com.galberia.core.Analytics;
import com.galberia.core.AppSession;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.utils.BadgeUtils;
import com.galberia.views.bottombar.BottomBar;

import java.util.ArrayList;

public class CustomMenuActivity extends BaseDrawerActivity {

    private ProgressDialog progressDialog;
    /**
     * Starting page address. The refresh button reloads it and geolocation grants are checked
     * against it. The url parameters of the WebViewClient callbacks shadow this field.
     */
    private String url = "";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_menu, true);

        // The business's misc2 value is the default. It is replaced only when the intent has
        // fromLocation true and a non-empty locationUrl. For example, fromLocation true with an
        // empty locationUrl keeps misc2.
        url = AppSession.getInstance().getBusiness().getMisc2();
        if (getIntent().getBooleanExtra("fromLocation", false)
                && !TextUtils.isEmpty(getIntent().getStringExtra("locationUrl"))
        ) {
            url = getIntent().getStringExtra("locationUrl");
        }
        webView = (WebView) findViewById(R.id.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        //This will fit webview as per screen size
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Created before the first load and shared by the callbacks below: onPageStarted re-shows
        // this same dialog for later navigations, and onPageFinished dismisses it.
        progressDialog = ProgressDialog.show(this, "", "Loading...");
        webView.setWebViewClient(new WebViewClient() {

            // A URL containing "tel:" anywhere, not only as its scheme, opens the dialer. Every
            // other link is loaded into this same WebView instead of leaving the app. Returning
            // true in both branches means the WebView never handles the navigation itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.indexOf("tel:") > -1) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception thrown while dismissing the dialog is ignored, so a finishing page
                // cannot crash the screen.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            // Uses the four-argument error callback and shows the WebView's error description as a
            // short toast.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(CustomMenuActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Only the menu's own site gets the location; other sites it navigates to are refused.
                Uri menu = Uri.parse(url), asking = Uri.parse(origin);
                // The comparison uses the url field, which is the starting page and not the page
                // currently shown. Scheme and authority must both match, so an origin that differs
                // only in port or in http versus https is refused. The final false means the
                // choice is not retained, so each request prompts again.
                callback.invoke(origin, TextUtils.equals(menu.getScheme(), asking.getScheme()) && TextUtils.equals(menu.getAuthority(), asking.getAuthority()), false);
            }
        });
        webView.loadUrl(url);

        findViewById(R.id.refresh_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refresh always returns to the starting url, not the current page. If the dialog
                // had been dismissed, a new one is created and assigned to the field, so the page
                // callbacks then control the new dialog.
                if (webView != null) {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog = ProgressDialog.show(CustomMenuActivity.this, "", "Loading...");
                    }
                    webView.loadUrl(url);
                }
            }
        });
    }

    @Override
    protected BottomBar.Style getBottomBarStyle() {
        return BottomBar.Style.Images_WithText;
    }

    /**
     * Only opens the left drawer and never closes it. The single View parameter matches the
     * signature Android uses for layout onClick handlers.
     */
    public void openOrCloseDrawer(View view) {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    protected View createBottomBarView() {
        // Kept in the inherited field because onLoggedOut and updateBadgeCounts change its badges
        // later. The tab order is Locations, Menu, Rewards, News.
        bottomBar = new BottomBar(this);
        bottomBar.addTab(createLocationsTab());
        bottomBar.addTab(createMenuTab());
        bottomBar.addTab(createRewardsTab());
        bottomBar.addTab(createNewsTab());
        return bottomBar.build(getBottomBarStyle());
    }

    @Override
    protected BottomBarTab createLocationsTab() {

        BottomBar.OnTabClickListener onClickListenerObj = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                // REORDER_TO_FRONT brings an existing store-locator activity forward instead of
                // stacking a new one.
                Intent intent = new Intent(getString(R.string.INTENT_STORE_LOCATOR));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        };
        return new BottomBarTab(
                R.drawable.loc_icon_unsel,
                getString(R.string.str_locations),
                onClickListenerObj,
                false);
    }


    protected BottomBarTab createMenuTab() {
        // Marked as selected with a null listener because this activity is the menu screen.
        return new BottomBarTab(
                R.drawable.menu_nonsel,
                R.drawable.menu_sel,
                getResources().getColor(R.color.enable_tab_text),
                getString(R.string.str_menu),
                null,
                true);
    }

    @Override
    protected BottomBarTab createRewardsTab() {
        BottomBar.OnTabClickListener onClickListenerObj = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                // CLEAR_TOP removes any activities stacked above an existing home activity.
                Intent intent = new Intent(getHomeIntentAction());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        return new BottomBarTab(
                R.drawable.reward_icon_unsel,
                getString(R.string.str_bottombar_rewards),
                onClickListenerObj,
                false);
    }

    @Override
    protected BottomBarTab createNewsTab() {
        BottomBar.OnTabClickListener onClickListenerObj = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                Intent intent = new Intent(getString(R.string.INTENT_NEWS_OFFERS));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        };
        BottomBarTab newsTab = new BottomBarTab(
                R.drawable.news_icon_unsel
                , getString(R.string.str_news_n_offers)
                , onClickListenerObj
                , false);
        newsTab.setNewsTab(true);
        // If fetching the badge count throws, the error is printed and the tab keeps whatever
        // default badge BottomBarTab has.
        try {
            int badgeCount = User.fetchBadgeCount(this);
            newsTab.setBadgeCount(badgeCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsTab;
    }

    @Override
    protected ArrayList<DrawerRecord> buildDrawerRecords() {
        // Entries are added in a fixed order. A signed-out user gets six entries: tutorial, info,
        // common, privacy, terms and login. Invite code and account history also need their
        // resource flags, and promo code needs the business's promotional-coupon setting.
        ArrayList<DrawerRecord> records = new ArrayList<DrawerRecord>();
        if (getResources().getBoolean(R.bool.doShowInviteCode) && AppSession.getInstance().getUser() != null) {
            records.add(createInviteCodeRecord());
        }
        if (AppSession.getInstance().getUser() != null && AppSession.getInstance().getBusiness().isEnablePromotionalCoupons()) {
            records.add(createPromoCodeRecord());
        }
        records.add(createTutorialRecord());
        if (AppSession.getInstance().getUser() != null) {
            records.add(createUserRecord());
        }
        if (getResources().getBoolean(R.bool.doShowAccountHistory) && AppSession.getInstance().getUser() != null) {
            records.add(createAccountHistoryRecord());
        }
        records.add(createInfoRecord());
        records.add(createCommonRecord());
        records.add(createPrivacyPolicyRecord());
        records.add(createTermsRecord());

        if (AppSession.getInstance().getUser() == null) {
            records.add(createLoginRecord());
        } else {
            records.add(createLogoutRecord());
        }
        return records;
    }

    protected DrawerRecord createPrivacyPolicyRecord() {
        DrawerRecord record = new DrawerRecord(
                "Privacy Policy",
                R.drawable.need_help_icon,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Privacy and terms both open CustomPrivacyPolicyActivity and differ only
                        // in the header_name and action extras.
                        Intent intent = new Intent(CustomMenuActivity.this, CustomPrivacyPolicyActivity.class);
                        intent.putExtra("header_name", "Privacy Policy");
                        intent.putExtra("action", "privacy");
                        startActivity(intent);
                    }
                });
        return record;
    }

    protected DrawerRecord createTermsRecord() {
        DrawerRecord record = new DrawerRecord(
                "Terms & Conditions",
                R.drawable.need_help_icon,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CustomMenuActivity.this, CustomPrivacyPolicyActivity.class);
                        intent.putExtra("header_name", "Terms and Conditions");
                        intent.putExtra("action", "terms");
                        startActivity(intent);
                    }
                });
        return record;
    }

    @Override
    protected DrawerRecord createPromoCodeRecord() {
        DrawerRecord recordPromotional = new DrawerRecord(
                getString(R.string.str_promo_code),
                R.drawable.coupon_icon,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The drawer is closed first so the promo code screen is not shown behind
                        // an open drawer.
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        openPromoCode();
                    }
                });
        return recordPromotional;
    }

    protected DrawerRecord createTutorialRecord() {
        DrawerRecord tutorialRecord = new DrawerRecord(
                getString(R.string.str_tutorial),
                R.drawable.launcher,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        CommonUtils.openTutorial(CustomMenuActivity.this);
                    }
                });
        return tutorialRecord;
    }

    @Override
    protected DrawerRecord createInfoRecord() {
        DrawerRecord infoRecord = new DrawerRecord(
                getString(R.string.str_info),
                R.drawable.info_icon,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Analytics.logEvent(getString(R.string.ga_Screen_Info),
                                null);
                        Intent intent = new Intent(getString(R.string.INTENT_INFO));
                        startActivity(intent);
                    }
                });
        return infoRecord;
    }

    @Override
    protected DrawerRecord createLoginRecord() {
        DrawerRecord loginRecord = new DrawerRecord(
                getString(R.string.str_LoginSignup),
                R.drawable.logout_icon,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        openLoginSignup();
                    }
                });
        return loginRecord;
    }

    @Override
    protected void onLoggedOut() {
        super.onLoggedOut();
        // Clears logged-in state shown on this screen: the balance header, the stored invite-code
        // flag, and both bottom bar badges.
        balanceHeader.setBalanceDetails(null);
        AppSession.getInstance().getPreferences().putBoolean("SHOW_INVITE_CODE", false);
        bottomBar.setNewsBadge(0);
        //Removing notification and offers from bottom bar
        bottomBar.setMessageBadge(0);
    }

    @Override
    protected BaseActivity.ButtonAction resolveButtonAction(BaseActivity.ButtonAction buttonId) {
        // Every button is mapped to the share popup, whatever buttonId is passed.
        return BaseActivity.ButtonAction.SHARE_POPUP;
    }

    @Override
    protected void openHomeScreen(boolean shouldSwitchToLogin) {
        Intent intent = new Intent(getHomeIntentAction());
        // CLEAR_TOP with SINGLE_TOP reuses an existing home activity. The extra tells it whether
        // to switch to login, and finish removes this screen from the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", shouldSwitchToLogin);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onLoyaltyStateChanged(boolean loyaltyEnabled) {

    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history. Only when there is no earlier page does
        // the activity handle back.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void updateBadgeCounts() {
        // The news badge comes from User.fetchBadgeCount and the message badge from BadgeUtils'
        // secondary count.
        int badgeCount = User.fetchBadgeCount(this);
        bottomBar.setNewsBadge(badgeCount);
        bottomBar.setMessageBadge(BadgeUtils.fetchSecondaryBadgeCount(this));
    }

    @Override
    protected boolean isBottomBarEnabled() {
        return true;
    }

}
