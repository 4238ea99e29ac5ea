/*
 * Robolectric tests of the home screen's bottom bar and side drawer, and of the menu, info and
 * tutorial screens. Each test starts a StubServer with the business loaded and stops it
 * afterwards; only some tests sign in, and the drawer's rows depend on whether a member is signed
 * in. Drawer rows are built through the list adapter and identified by their view tags, so a test
 * can click a row by name without the list being laid out. Badge counts and the last read source
 * are seeded straight into preferences to show how home presents them.
 */
package com.ak.app.gyukaku.activity;

import static com.ak.app.gyukaku.activity.Ui.nextStarted;
import static com.ak.app.gyukaku.activity.Ui.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.galberia.constants.Constants;
import com.galberia.core.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AppRun;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
  private StubServer server;

  @Before public void startServer() {
    server = AppRun.startServer();
    Ui.loadBusiness(server);
  }

  @After public void stopServer() {
    server.stop();
  }

  private static View drawerRow(CustomHomeActivity home, String name) {
    // Each row is built fresh through the adapter's getView and matched by its tag, so the
    // ListView need not have laid out any children.
    ListView drawer = home.findViewById(R.id.drawer_list);
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      View row = drawer.getAdapter().getView(i, null, drawer);
      if (name.equals(row.getTag())) return row;
    }
    // An absent row fails the test with its name rather than returning null.
    throw new AssertionError("no row " + name);
  }

  private static List<Object> drawerRows(CustomHomeActivity home) {
    ListView drawer = home.findViewById(R.id.drawer_list);
    List<Object> names = new ArrayList<>();
    // Tags are collected in adapter order, so the assertions also check the rows' order.
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) names.add(drawer.getAdapter().getView(i, null, drawer).getTag());
    return names;
  }

  @Test public void bottomBarOpensTheTabsAndShowsBadgesAndBalance() {
    Ui.signIn(server, "member@example.com", "secret123");
    // Badge counts written before home is built are shown without any server request.
    AppSession.getInstance().getPreferences().putString("badge_count_1", "3");
    AppSession.getInstance().getPreferences().putString("secondary_badge_count", "2");
    CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class).setup().get();

    TextView header = home.findViewById(R.id.balance_header);
    // The header balance arrives from the server, so it is awaited.
    AppRun.await(() -> "120 points".equals(header.getText().toString()));
    // The first child of the bottom bar container holds the tabs: 0 store locator, 1 menu, 3 news.
    ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.bottom_bar_container)).getChildAt(0);
    TextView news = tabs.getChildAt(3).findViewById(R.id.tab_badge);
    assertEquals("3", news.getText().toString());
    assertEquals(View.VISIBLE, news.getVisibility());
    assertEquals("2", ((TextView) tabs.getChildAt(3).findViewById(R.id.tab_secondary_badge)).getText().toString());
    View screen = home.getWindow().getDecorView();
    for (int pass = 0; pass < 2; pass++) { // a badge made round once asks for no new layout when drawn
      screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
      screen.layout(0, 0, 480, 800);
      news.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888)));
    }
    // After the second pass no layout request remains for the badge.
    assertFalse(news.isLayoutRequested());

    tabs.getChildAt(0).performClick();
    assertEquals(string(R.string.INTENT_STORE_LOCATOR), nextStarted(home).getAction());
    tabs.getChildAt(1).performClick();
    assertEquals(CustomMenuActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    // The source is set to via push first so the check below shows that opening news from the tab
    // changes it to via app.
    AppSession.getInstance().getPreferences().putString(Constants.LAST_READ_SOURCE, string(R.string.str_read_via_push));
    tabs.getChildAt(3).performClick();
    assertEquals(string(R.string.INTENT_NEWS_OFFERS), nextStarted(home).getAction());
    assertEquals(string(R.string.str_read_via_app), AppSession.getInstance().getPreferences().getString(Constants.LAST_READ_SOURCE));
  }

  @Test public void drawerRowsOpenWhatTheirNamesSay() {
    CustomHomeActivity signedOut = Robolectric.buildActivity(CustomHomeActivity.class).setup().get();
    // Signed out, the drawer shows six rows ending with Login / Sign up.
    assertEquals(Arrays.asList("Tutorial", "Info", "Support", "Privacy Policy", "Terms & Conditions", "Login / Sign up"),
        drawerRows(signedOut));

    Ui.signIn(server, "member@example.com", "secret123");
    CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class).setup().get();
    // Signed in, it shows ten rows, adding Invite Code, Promo Code, Profile and Account History
    // and ending with Logout.
    assertEquals(Arrays.asList("Invite Code", "Promo Code", "Tutorial", "Profile", "Account History", "Info", "Support",
        "Privacy Policy", "Terms & Conditions", "Logout"), drawerRows(home));
    String[][] actions = {{"Invite Code", string(R.string.INTENT_INVITE_CODE)}, {"Profile", string(R.string.INTENT_EDIT_PROFILE)},
        {"Account History", string(R.string.INTENT_ACCOUNT_HISTORY)}, {"Info", string(R.string.INTENT_INFO)},
        {"Support", Intent.ACTION_CHOOSER}};
    for (String[] row : actions) {
      drawerRow(home, row[0]).performClick();
      assertEquals(row[1], nextStarted(home).getAction());
    }
    drawerRow(home, "Tutorial").performClick();
    assertEquals(CustomTutorialActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    drawerRow(home, "Terms & Conditions").performClick();
    Intent terms = nextStarted(home);
    // Terms are shown by the privacy policy screen, built from the intent the drawer sent.
    CustomPrivacyPolicyActivity page = Robolectric.buildActivity(CustomPrivacyPolicyActivity.class, terms).setup().get();
    assertEquals("Terms and Conditions", page.getTitle().toString());
    assertTrue(((TextView) page.findViewById(R.id.txt_policy)).getText().toString().startsWith("Terms of Use"));

    drawerRow(home, "Promo Code").performClick();
    AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) promo.findViewById(R.id.promo_code_input)).setText("grill50");
    // The code is sent to the server; a valid one adds 50 points, shown in a toast.
    promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.await(() -> "50 points were added to your balance.".equals(ShadowToast.getTextOfLatestToast()));
    TextView header = home.findViewById(R.id.balance_header);
    // The header moves from 120 to 170 after the promo points are added.
    AppRun.await(() -> "170 points".equals(header.getText().toString()));
  }

  @Test public void onlineMenuLoadsTheBusinessMenuPage() {
    CustomMenuActivity menu = Robolectric.buildActivity(CustomMenuActivity.class).setup().get();
    WebView page = menu.findViewById(R.id.webview);
    // With no extras the menu screen loads the business menu page from the server.
    assertEquals(server.getBaseUrl() + "/menu", shadowOf(page).getLastLoadedUrl());

    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:5035550101");
    Intent dial = shadowOf(menu).getNextStartedActivity();
    // A tel: link inside the page is handed to the dialer instead of being loaded.
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    shadowOf(page).setCanGoBack(true);
    menu.onBackPressed();
    // Back with page history goes back inside the WebView instead of closing the screen.
    assertEquals(1, shadowOf(page).getGoBackInvocations());
    boolean[] located = new boolean[2]; // the menu's own site may have the location, another site not
    shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.getBaseUrl() + "/", (o, allow, r) -> located[0] = allow);
    shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example.org/", (o, allow, r) -> located[1] = allow);
    assertTrue(located[0]);
    // Geolocation is granted only to the stub server's own origin and refused to any other site.
    assertFalse(located[1]);

    Intent store = new Intent().putExtra("fromLocation", true).putExtra("locationUrl", server.getBaseUrl() + "/order/101");
    CustomMenuActivity order = Robolectric.buildActivity(CustomMenuActivity.class, store).setup().get();
    // With fromLocation set, the page named by locationUrl is loaded instead of the menu page.
    assertEquals(server.getBaseUrl() + "/order/101", shadowOf((WebView) order.findViewById(R.id.webview)).getLastLoadedUrl());
  }

  @Test public void infoShowsTheDisclaimerAndTutorialPagesComeFromTheBusiness() {
    CustomInfoActivity info = Robolectric.buildActivity(CustomInfoActivity.class).setup().get();
    assertTrue(((TextView) info.findViewById(R.id.Info_tv_AppDisclaimer)).getText().toString()
        .startsWith("Points have no cash value."));

    CustomTutorialActivity tutorial = Robolectric.buildActivity(CustomTutorialActivity.class).setup().get();
    ViewPager pager = tutorial.findViewById(R.id.intro_pager);
    // The tutorial pager has five pages.
    assertEquals(5, pager.getAdapter().getCount());
    // The page views are added after setup, so the description text is awaited before it is read.
    AppRun.await(() -> tutorial.findViewById(R.id.description_text) != null);
    assertEquals("Welcome to Grill House Rewards!",
        ((TextView) tutorial.findViewById(R.id.description_text)).getText().toString());
    pager.setCurrentItem(4);
    // On the last page, index 4, the done button is hidden.
    assertEquals(View.GONE, tutorial.doneButton.getVisibility());
    pager.setCurrentItem(1);
    assertEquals("Skip", tutorial.doneButton.getText().toString());
    tutorial.doneButton.performClick();
    // On an earlier page the button reads Skip, and clicking it finishes the tutorial.
    assertTrue(tutorial.isFinishing());
  }
}
