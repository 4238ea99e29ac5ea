/*
 * Runs launch, shortcut and deep-link intents through the splash screen against a stub server
 * under Robolectric and checks where each start leads. A new stub server is started before each
 * test and stopped after it. Tests change the server's JSON state before launching, so the screens
 * show those values.
 */
package com.ak.app.gyukaku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galberia.ForceUpgradeActivity;
import com.galberia.core.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppRun;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
  private StubServer server;

  @Before public void startServer() {
    server = AppRun.startServer();
  }

  @After public void stopServer() {
    server.stop();
  }

  private Intent launchIntent() {
    AppSession app = AppSession.getInstance();
    return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
  }

  @Test public void startWithSavedUserEndsOnHomeWithBalanceFromServer() {
    AppRun.saveSignedInUser(server, "member@example.com", "secret123");
    // The credits are set to 135 on the server after the saved sign-in, so the 135 the test waits
    // for has to come from the server's reply.
    server.state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("total_credits", 135);

    Activity screen = AppRun.follow(launchIntent());

    assertEquals(CustomHomeActivity.class, screen.getClass());
    // The balance appears only after the server replies, so the test waits for it before checking
    // the welcome line.
    AppRun.await(() -> AppRun.visibleTexts(screen).contains("135"));
    assertTrue(AppRun.visibleTexts(screen).contains("Welcome, Alex!"));
    assertEquals("Alex", AppSession.getInstance().getUser().getFirstName());
  }

  @Test public void outdatedVersionEndsOnForceUpgradeWhichOpensTheStorePage() {
    // A minimum version code of 2 is expected to put the running build below the minimum and send
    // the start to the force-upgrade screen.
    server.state().getAsJsonObject("version").addProperty("minimum_version_code", 2);

    Activity screen = AppRun.follow(launchIntent());

    assertEquals(ForceUpgradeActivity.class, screen.getClass());
    assertTrue(AppRun.visibleTexts(screen).contains("A new version is available with improvements."));
    screen.onBackPressed();
    assertFalse(screen.isFinishing());
    // The update button must start a view of the app's own store page as a market: URI.
    screen.findViewById(R.id.btn_update).performClick();
    Intent store = shadowOf(screen).getNextStartedActivity();
    assertEquals(Uri.parse("market://details?id=com.ak.app.gyukaku"), store.getData());
  }

  @Test public void shortcutsAndDeepLinksOpenTheirScreens() {
    // Each pair is a shortcut action and the action of the screen it must start; the rewards
    // shortcut goes to the home action.
    String[][] routes = {
        {getString(R.string.INTENT_SHORTCUT_REWARDS), getString(R.string.INTENT_HOME)},
        {getString(R.string.INTENT_SHORTCUT_STORELOCATOR), getString(R.string.INTENT_STORE_LOCATOR)},
        {getString(R.string.INTENT_SHORTCUT_NEWSOFFERS), getString(R.string.INTENT_NEWS_OFFERS)},
    };
    for (String[] route : routes) {
      assertEquals(route[1], nextScreen(new Intent(route[0])).getAction());
    }
    Intent order = nextScreen(new Intent(getString(R.string.INTENT_SHORTCUT_ORDER)));
    assertEquals(CustomMenuActivity.class.getName(), order.getComponent().getClassName());

    // A deep link is expected to go to home, with the deep-link flag set and the whole link passed
    // on as a string extra.
    Intent deepLink = nextScreen(new Intent(Intent.ACTION_VIEW, Uri.parse("grillhouse://offers/2")));
    assertEquals(getString(R.string.INTENT_HOME), deepLink.getAction());
    assertTrue(deepLink.getBooleanExtra(getString(R.string.str_from_deep_linking), false));
    assertEquals("grillhouse://offers/2", deepLink.getStringExtra(getString(R.string.link_str)));
  }

  /**
   * Builds a new SplashScreen for the intent, waits until it starts a screen, then takes that
   * intent off the shadow's queue of started activities.
   */
  private Intent nextScreen(Intent launch) {
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
    AppRun.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
    return shadowOf(splash).getNextStartedActivity();
  }

  private static String getString(int id) {
    return AppSession.getInstance().getString(id);
  }
}
