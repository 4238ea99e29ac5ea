/*
 * Hosts the store locator, switching between a map fragment and a list fragment and driving both
 * from a toolbar search view. Submitting a query searches the map, and typing filters the list
 * when a resource flag allows it. Clearing the text, closing the search view or tapping its clear
 * button resets the map and re-runs the map's stored query. filterActive and mapMode are the
 * shared state that decides when the list refreshes and whether a reset rebuilds it. The class
 * also supplies the bottom bar tabs and the drawer entries, several of which depend on a signed-in
 * user.
 */
package com.ak.app.gyukaku.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.ak.app.gyukaku.activity.common.CommonUtils;
import com.ak.app.gyukaku.activity.tutorial.StoreListFactory;
import com.ak.app.gyukaku.activity.tutorial.StoreMapFragment;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.galberia.HostActivity;
import com.galberia.core.AppSession;
import com.galberia.core.Analytics;
import com.galberia.constants.Constants;
import com.galberia.BaseActivity;
import com.galberia.utils.AppUtils;
import com.galberia.utils.BadgeUtils;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.views.bottombar.BottomBar;

import java.util.ArrayList;

/**
 * Shows the store locations on a map or in a list, with a search view to
 * look up and filter locations.
 */

public class CustomMapActivity extends HostActivity {
    /**
     * Set by searchLocations only when enableLocationFiltering is true; cleared by every text
     * change and reset, and read by refreshListIfNeeded and isLocationFiltered.
     */
    private boolean filterActive;
    protected MaterialSearchView searchView;
    /**
     * True while the map is showing; the close and clear handlers rebuild the list only when this
     * is false.
     */
    private boolean mapMode=true;

    @Override
    protected void setUpViews() {
        super.setUpViews();

        Toolbar toolbar = findViewById(R.id.location_screen_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        filterActive = false;
        searchView = findViewById(R.id.location_search_view);
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.cursor);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning true tells the search view the submit was handled here.
                searchLocations(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Non-blank text filters the list fragment live, and only when
                // enableLocationFiltering is true; the map itself is searched only on submit.
                if (newText.trim().length() > 0) {
                    if (getResources().getBoolean(R.bool.enableLocationFiltering)) {
                        if (listFragment != null) {
                            listFragment.filterLocations(newText);
                        }
                    }
                } else {
                    // Blank text, for example "   ", hides the search status and leaves search
                    // mode. The map is recentred on the user when a location fix is available,
                    // otherwise on the default region, and the map's stored query is run again.
                    if (newText.trim().length() == 0) {
                        searchStatusView.setVisibility(View.GONE);
                        mapFragment.resetMap();
                        mapFragment.searchMode = false;
                        if (locationTracker != null && locationTracker.isLocationAvailable()) {
                            mapFragment.showCurrentLocation();
                        } else {
                            mapFragment.moveToDefaultRegion(false);
                        }
                        mapFragment.refreshMarkers();
                        filterActive = false;
                        searchLocations(mapFragment.getSearchQuery());
                    }
                }
                // Runs after the reset path as well, so even if searchLocations set filterActive
                // there, a text change ends with it false.
                filterActive = false;
                return false;
            }
        });

        // Closing performs the same map reset as clearing the text. In list mode it also removes
        // the current list fragment and calls showListView, which puts a new list fragment in its
        // place.
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewClosed() {
                Log.i("View Close", "reset map");
                mapFragment.resetMap();
                mapFragment.searchMode = false;
                if (locationTracker != null && locationTracker.isLocationAvailable()) {
                    mapFragment.showCurrentLocation();
                } else {
                    mapFragment.moveToDefaultRegion(false);
                }
                mapFragment.refreshMarkers();
                filterActive = false;
                searchLocations(mapFragment.getSearchQuery());
                if (!mapMode) {
                    if (listFragment != null) {
                        if (!listFragment.isDetached()) {
                            getSupportFragmentManager().beginTransaction().remove(listFragment).commit();
                            showListView();
                        }
                    }
                }

            }

            @Override
            public void onSearchViewShown() {
            }
        });

        // The clear button gets its own handler: it empties the search field, then performs the
        // same reset and list rebuild as closing the view.
        final ImageView btnEmpty = searchView.findViewById(R.id.action_empty_btn);
        btnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("View Close", "reset map");
                EditText txtSearch = searchView.findViewById(R.id.searchTextView);
                txtSearch.setText(null);
                mapFragment.resetMap();
                mapFragment.searchMode = false;
                if (locationTracker != null && locationTracker.isLocationAvailable()) {
                    mapFragment.showCurrentLocation();
                } else {
                    mapFragment.moveToDefaultRegion(false);
                }
                mapFragment.refreshMarkers();
                filterActive = false;
                searchLocations(mapFragment.getSearchQuery());
                if (!mapMode) {
                    if (listFragment != null) {
                        if (!listFragment.isDetached()) {
                            getSupportFragmentManager().beginTransaction().remove(listFragment).commit();
                            showListView();
                        }
                    }
                }
            }
        });

        // Turns on tracking when the inherited tracker exists; the resets above use its
        // availability to choose between the user's location and the default region.
        if(locationTracker !=null){
            locationTracker.setTracking(true);
        }
    }

    /**
     * Null or empty queries return at once, so a reset with no stored query leaves the map just as
     * the reset put it.
     */
    protected void searchLocations(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        if (getResources().getBoolean(R.bool.enableLocationFiltering))
            filterActive = true;
        mapFragment.searchFor(query);
    }
    @Override
    protected void showControls() {
        // Both control rows are shown whenever the base class asks for controls.
        primaryControls.setVisibility(View.VISIBLE);
        secondaryControls.setVisibility(View.VISIBLE);
    }

    @Override
    protected BottomBar.Style getBottomBarStyle() {
        return BottomBar.Style.Images_WithText;
    }

    @Override
    protected void highlightTab(Button tab, int backgroundRes) {

        // Both tabs are first reset to transparent with regular text, then only the passed tab
        // gets black text and its selected background, so one of the two looks selected.
        listButton.setBackgroundColor(CommonUtils.getColorCompat(this, R.color.transparent));
        mapButton.setBackgroundColor(CommonUtils.getColorCompat(this, R.color.transparent));
        listButton.setTextColor(CommonUtils.getColorCompat(this, R.color.regularTextColor));
        mapButton.setTextColor(CommonUtils.getColorCompat(this, R.color.regularTextColor));

        tab.setTextColor(CommonUtils.getColorCompat(this, R.color.regularTextColorBlack));
        tab.setBackgroundResource(backgroundRes);
    }

    @Override
    protected void showListView() {
        // The map is hidden rather than removed so showMapView can show the same instance again,
        // while the list container gets a fresh list fragment every time.
        mapMode=false;
        getSupportFragmentManager().beginTransaction().hide(mapFragment).commit();
        listFragment = StoreListFactory.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container1, listFragment).commit();
        highlightTab(listButton, R.drawable.list_selected);
        AppUtils.hideKeyboard(this, primaryControls);
        viewMode = ViewMode.LIST;
    }

    @Override
    protected void showMapView() {
        mapMode=true;
        // The list fragment is removed rather than hidden, so the next showListView builds a new
        // one; the isDetached check skips a fragment that is already detached.
        if (listFragment != null) {
            if (!listFragment.isDetached()) {
                getSupportFragmentManager().beginTransaction().remove(listFragment).commit();
            }
        }
        getSupportFragmentManager().beginTransaction().show(mapFragment).commit();
        highlightTab(mapButton, R.drawable.map_selected);
        AppUtils.hideKeyboard(this, primaryControls);
        viewMode = ViewMode.MAP;
    }

    @Override
    public void refreshListIfNeeded() {
        // With a filter active the list always refreshes; otherwise it refreshes only while the
        // search view is closed.
        if (filterActive) {
            if (listFragment != null) {
                listFragment.refreshList();
            }
        } else {
            if (!searchView.isSearchOpen()) {
                if (listFragment != null) {
                    listFragment.refreshList();
                }
            }
        }

    }

    @Override
    protected View createBottomBarView() {
        // Tab order is locations, menu, rewards, news, built in the images-with-text style.
        bottomBar = new BottomBar(this);
        bottomBar.addTab(createLocationsTab());
        bottomBar.addTab(createMenuTab());
        bottomBar.addTab(createRewardsTab());
        bottomBar.addTab(createNewsTab());
        return bottomBar.build(getBottomBarStyle());
    }

    @Override
    protected BottomBarTab createLocationsTab() {
        // Unlike the other three tabs, this one has a selected icon, a colour and no click
        // listener, and its last argument is true.
        return new BottomBarTab(R.drawable.loc_icon_unsel, R.drawable.loc_icon_sel, CommonUtils.getColorCompat(this, R.color.enable_tab_text), getString(R.string.str_locations), null, true);
    }

    @Override
    protected BottomBarTab createRewardsTab() {
        BottomBar.OnTabClickListener listener = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                Intent intent = new Intent(getHomeIntentAction());
                // CLEAR_TOP closes any activities above an existing home instance instead of
                // stacking a new one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        return new BottomBarTab(R.drawable.reward_icon_unsel, getString(R.string.str_bottombar_rewards),
                listener, false);
    }

    protected BottomBarTab createMenuTab() {
        BottomBar.OnTabClickListener listener = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                Intent intent=new Intent(getString(R.string.INTENT_MENU));
                // REORDER_TO_FRONT brings an existing menu activity forward rather than creating
                // another instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        };
        return new BottomBarTab(R.drawable.menu_nonsel, getString(R.string.str_menu), listener, false);
    }
    @Override
    protected BottomBarTab createNewsTab() {
        BottomBar.OnTabClickListener listener = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                // Records in-app reading as the last read source before the news screen opens.
                AppSession.getInstance().getPreferences().putString(Constants.LAST_READ_SOURCE, getResources().getString(R.string.str_read_via_app));
                Intent intent=new Intent(getString(R.string.INTENT_NEWS_OFFERS));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        };
        BottomBarTab newsTab = new BottomBarTab(R.drawable.news_icon_unsel, getString(R.string.str_news_n_offers), listener, false);
        newsTab.setNewsTab(true);
        // A failure while fetching the badge count is only logged, so the tab is still returned.
        try {
            newsTab.setBadgeCount(User.fetchBadgeCount(CustomMapActivity.this));
        }catch (Exception e){
            e.printStackTrace();
        }
        return newsTab;

    }
    /**
     * Called when the user clicks on the hamburger button; opens the drawer.
     *
     * @param v - hamburger button View
     */
    public void openOrCloseDrawer(View v) {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    protected void onLoggedOut() {
        super.onLoggedOut();
        // Logout clears the balance header, turns the invite-code flag off and zeroes both bottom
        // bar badges.
        balanceHeader.setBalanceDetails(null);
        AppSession.getInstance().getPreferences().putBoolean("SHOW_INVITE_CODE", false);
        bottomBar.setNewsBadge(0);
        bottomBar.setMessageBadge(0);
    }

    @Override
    protected BaseActivity.ButtonAction resolveButtonAction(BaseActivity.ButtonAction type) {
        // Every button action type maps to SHARE_POPUP, whatever is passed in.
        return BaseActivity.ButtonAction.SHARE_POPUP;
    }

    @Override
    protected void initComponents() {
        // Both fragments are created up front, but showListView later swaps listFragment for a new
        // instance.
        mapFragment = StoreMapFragment.newInstance();
        listFragment = StoreListFactory.newInstance();
    }

    @Override
    protected void onLoyaltyStateChanged(boolean enabled) {
    }

    @Override
    protected boolean isNavigationEnabled() {
        return true;
    }

    @Override
    protected void onOptionalHook() {
    }
    @Override
    protected ArrayList<DrawerRecord> buildDrawerRecords() {
        // Order is invite code, promo code, tutorial, user, account history, info, common,
        // privacy, terms, then login or logout. A signed-out user gets 6 entries, and a signed-in
        // user with every flag on gets 10.
        ArrayList<DrawerRecord> drawerRecords = new ArrayList<>();
        if (getResources().getBoolean(R.bool.doShowInviteCode) && AppSession.getInstance().getUser() != null)
            drawerRecords.add(createInviteCodeRecord());
        if (AppSession.getInstance().getUser() != null) {
            // The business is read only for a signed-in user, and only coupon-enabled businesses
            // get the promo entry.
            if (AppSession.getInstance().getBusiness().isEnablePromotionalCoupons()) {
                drawerRecords.add(createPromoCodeRecord());
            }
        }
        drawerRecords.add(createTutorialRecord());
        if (AppSession.getInstance().getUser() != null) {
            drawerRecords.add(createUserRecord());
        }
        if (getResources().getBoolean(R.bool.doShowAccountHistory) && AppSession.getInstance().getUser() != null) {
            drawerRecords.add(createAccountHistoryRecord());
        }
        drawerRecords.add(createInfoRecord());
        drawerRecords.add(createCommonRecord());
        drawerRecords.add(createPrivacyPolicyRecord());
        drawerRecords.add(createTermsRecord());

        if (AppSession.getInstance().getUser() == null) {
            drawerRecords.add(createLoginRecord());
        } else {
            drawerRecords.add(createLogoutRecord());
        }
        return drawerRecords;
    }

    protected DrawerRecord createPrivacyPolicyRecord() {
        // Privacy and terms open the same activity and differ only in the header_name and action
        // extras; unlike the other entries here, they do not close the drawer first.
        return new DrawerRecord("Privacy Policy", R.drawable.need_help_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CustomMapActivity.this, CustomPrivacyPolicyActivity.class);
                i.putExtra("header_name", "Privacy Policy");
                i.putExtra("action", "privacy");
                startActivity(i);
            }
        });
    }

    protected DrawerRecord createTermsRecord() {
        return new DrawerRecord("Terms & Conditions", R.drawable.need_help_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CustomMapActivity.this, CustomPrivacyPolicyActivity.class);
                i.putExtra("header_name", "Terms and Conditions");
                i.putExtra("action", "terms");
                startActivity(i);
            }
        });
    }
    @Override
    protected DrawerRecord createPromoCodeRecord() {
        return new DrawerRecord(getString(R.string.str_promo_code), R.drawable.coupon_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomMapActivity.this.drawerLayout.closeDrawer(Gravity.LEFT);
                openPromoCode();
            }
        });
    }
    protected DrawerRecord createTutorialRecord() {
        return new DrawerRecord(getString(R.string.str_tutorial), R.drawable.launcher, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomMapActivity.this.drawerLayout.closeDrawer(Gravity.LEFT);
                CommonUtils.openTutorial(CustomMapActivity.this);
            }
        });
    }
    @Override
    protected DrawerRecord createInfoRecord() {
        return new DrawerRecord(getString(R.string.str_info), R.drawable.info_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomMapActivity.this.drawerLayout.closeDrawer(Gravity.LEFT);

                Analytics.logEvent(getString(R.string.ga_Screen_Info), null);

                Intent infoIntent = new Intent(getString(R.string.INTENT_INFO));
                startActivity(infoIntent);

            }
        });
    }

    @Override
    protected DrawerRecord createLoginRecord() {
        return new DrawerRecord(getString(R.string.str_LoginSignup), R.drawable.logout_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomMapActivity.this.drawerLayout.closeDrawer(Gravity.LEFT);
                openLoginSignup();
            }
        });
    }
    //handle search button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // searchView must already be set by setUpViews, because the inflated search item is handed
        // to it here.
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        return true;
    }
    @Override
    public boolean isLocationFiltered() {
        // Reports the same filterActive flag that refreshListIfNeeded reads.
        return filterActive;
    }

    @Override
    protected void updateBadgeCounts() {
        // Refreshes both badges, reading the news count the same way createNewsTab does.
        bottomBar.setNewsBadge(User.fetchBadgeCount(this));
        bottomBar.setMessageBadge(BadgeUtils.fetchSecondaryBadgeCount(this));
    }
}
