/*
 * Robolectric tests of work the app does away from any screen the user opened: launcher shortcuts,
 * the upload notification service, push messages, runtime permission prompts and a content
 * provider that switches the server URL. Every test goes through the process-wide AppSession held
 * in app, which serves as the Context for system services, broadcasts and preferences, so state
 * one step writes is what the code under test reads next. The app reacts to broadcasts, pushes and
 * permission results asynchronously, so most checks wait on a condition through AppRun.await
 * before asserting. Tests that need the network start a StubServer and stop it themselves.
 */
package com.ak.app.gyukaku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ak.app.gyukaku.activity.service.CustomAmazonNotificationService;
import com.galberia.CustomZxingCaptureActivity;
import com.galberia.services.DownloadService;
import com.galberia.config.ApiConfig;
import com.galberia.constants.Constants;
import com.galberia.core.AppSession;
import com.galberia.permission.PermissionDialogFragment;
import com.galberia.permission.PermissionUtils;
import com.galberia.utils.LocationTracker;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.AppRun;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
  /**
   * The singleton session doubles as the application Context, so a shortcut, notification or
   * preference seen through it is the same one the app's own code produced.
   */
  private final AppSession app = AppSession.getInstance();

  @Test public void launcherShortcutsArePublishedAtStartAndRebuiltOnLocaleChange() {
    // Four dynamic shortcuts must already exist when the application is up, before any activity
    // has been built.
    assertEquals(4, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
    // Clearing them first means the later non-empty wait can only pass if the locale broadcast
    // rebuilt the shortcuts, not because the startup ones survived.
    app.getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
    app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
    AppRun.await(() -> !app.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());
    List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
    assertEquals(4, shortcuts.size());
    // The shortcut is picked by id because the list order is not asserted; get() throws if no
    // store_locator shortcut exists, which fails the test.
    ShortcutInfo stores = shortcuts.stream().filter(s -> s.getId().equals("store_locator")).findFirst().get();
    assertEquals(Ui.string(R.string.shortcut_store_locator), stores.getShortLabel().toString());
    assertEquals(Ui.string(R.string.INTENT_SHORTCUT_STORELOCATOR), stores.getIntent().getAction());
    // The shortcut targets SplashScreen and carries an action string, so the action, not the
    // component, names the destination screen.
    assertEquals(SplashScreen.class.getName(), stores.getIntent().getComponent().getClassName());
  }

  @Test public void uploadNotificationAdvancesStartsTheOtherServiceAndStopsOnCancelOrOffline() {
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    ServiceController<CustomAmazonNotificationService> upload =
        Robolectric.buildService(CustomAmazonNotificationService.class).create();
    // Creating the service, with no start command yet, is enough for notification id 1 to be
    // posted.
    assertTrue(shadowOf(notifications).getNotification(1) != null);
    upload.startCommand(0, 1);
    // After the start command the service stops itself, and by then its notification is gone and
    // DownloadService is the next service it started.
    AppRun.await(() -> shadowOf(upload.get()).isStoppedBySelf());
    assertNull(shadowOf(notifications).getNotification(1));
    assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

    ServiceController<CustomAmazonNotificationService> cancelled =
        Robolectric.buildService(CustomAmazonNotificationService.class).create();
    // A second instance is cancelled by broadcast instead of being started, so only the cancel
    // receiver can remove notification 1 here.
    app.sendBroadcast(new Intent("AmazonUploadCancelReceiver"));
    AppRun.await(() -> shadowOf(notifications).getNotification(1) == null);
    // getNextStoppedService records stopService calls made through the context, so this checks the
    // cancel path stops the service from outside rather than through stopSelf.
    assertEquals(CustomAmazonNotificationService.class.getName(),
        shadowOf(app).getNextStoppedService().getComponent().getClassName());

    // With no active network the service finds itself offline before doing any work.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    ServiceController<CustomAmazonNotificationService> offline =
        Robolectric.buildService(CustomAmazonNotificationService.class).create().startCommand(0, 1);
    AppRun.await(() -> shadowOf(offline.get()).isStoppedBySelf());
    // getNextStartedService consumes its queue, and the DownloadService entry was taken earlier,
    // so null here means the offline run started nothing new.
    assertTrue(shadowOf(app).getNextStartedService() == null);
  }

  @Test public void pushShowsNewsOrTransactionAfterLoadingTheBadgeCounts() {
    StubServer server = AppRun.startServer();
    try {
      Ui.signIn(server, "member@example.com", "secret123");
      // Home is built before the push so its bottom-bar badge exists and can show the count the
      // push makes the app fetch.
      CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class).setup().get();
      NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      CustomGalberiaFirebaseMessagingService push =
          Robolectric.buildService(CustomGalberiaFirebaseMessagingService.class).create().get();

      // A message with a title and an i field is treated as news, not a transaction.
      push.onMessageReceived(new RemoteMessage.Builder("app").addData("payload", "Half-price appetizers")
          .addData("title", "New offer").addData("i", "7").build());
      AppRun.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
      Notification news = shadowOf(notifications).getAllNotifications().get(0);
      assertEquals("New offer", shadowOf(news).getContentTitle().toString());
      assertEquals(Ui.string(R.string.INTENT_NEWS_OFFERS), shadowOf(news.contentIntent).getSavedIntent().getAction());
      // Opening via a push is recorded as the last read source, and a refresh is flagged for the
      // screens.
      assertEquals(Ui.string(R.string.str_read_via_push), app.getPreferences().getString(Constants.LAST_READ_SOURCE));
      assertTrue(app.isRefreshRequired());
      // Tab index 3 of the bottom bar is the news tab, whose badge shows the count loaded from the
      // server.
      TextView badge = ((ViewGroup) ((ViewGroup) home.findViewById(R.id.bottom_bar_container))
          .getChildAt(0)).getChildAt(3).findViewById(R.id.tab_badge);
      AppRun.await(() -> "6".equals(badge.getText().toString()));

      // A message carrying t and u is treated as a transaction: it opens the transaction details
      // screen, saves u as the access token, and posts a notification whose id is the t value,
      // 12345, with a content intent that opens home.
      push.onMessageReceived(new RemoteMessage.Builder("app").addData("payload", "You earned 120 points")
          .addData("t", "12345").addData("u", "push-token").build());
      AppRun.await(() -> shadowOf(app).peekNextStartedActivity() != null);
      Intent details = shadowOf(app).getNextStartedActivity();
      assertEquals(Ui.string(R.string.INTENT_TRANSACTION_DETAILS), details.getAction());
      assertEquals("push-token", app.getPreferences().getString(Constants.ACCESS_TOKEN));
      AppRun.await(() -> Ui.string(R.string.INTENT_HOME).equals(
          shadowOf(shadowOf(notifications).getNotification(12345).contentIntent).getSavedIntent().getAction()));
    } finally {
      // Stopping in finally keeps a failed assertion from leaving the server running for later
      // tests.
      server.stop();
    }
  }

  @Test public void pushBeforeAnyScreenOrWithTheServerDownStillShowsForTheSavedMember() {
    StubServer server = AppRun.startServer();
    AppRun.saveSignedInUser(server, "member@example.com", "secret123"); // saved, no screen opened yet
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    CustomGalberiaFirebaseMessagingService push =
        Robolectric.buildService(CustomGalberiaFirebaseMessagingService.class).create().get();
    // Only a payload is sent; the signed-in user and badge counts must come from the saved member
    // and the server, since no screen loaded them.
    push.onMessageReceived(new RemoteMessage.Builder("app").addData("payload", "Half-price appetizers").build());
    AppRun.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
    assertEquals("member@example.com", app.getUser().getEmailId());
    // badge_count_1 is filled from the server's count of 6 as part of handling the push.
    assertEquals("6", app.getPreferences().getString("badge_count_1"));

    // With the server stopped the badge request fails, yet the push must still produce a
    // notification.
    server.stop();
    push.onMessageReceived(new RemoteMessage.Builder("app").addData("payload", "Server down").build());
    AppRun.await(() -> notifications.getActiveNotifications().length == 2); // each push keeps its own notification
    // The second notification is found by its text instead of by position because the order of
    // active notifications is not asserted.
    assertTrue(Arrays.stream(notifications.getActiveNotifications())
        .anyMatch(n -> "Server down".equals(shadowOf(n.getNotification()).getContentText().toString())));
    // The failed fetch leaves the earlier count of 6 in place instead of clearing it.
    assertEquals("6", app.getPreferences().getString("badge_count_1"));
  }

  @Test public void locationAndCameraAreAskedForThenExplainedOrSentToSettings() {
    String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    ActivityController<CustomMapActivity> controller = Robolectric.buildActivity(CustomMapActivity.class).setup();
    CustomMapActivity stores = controller.get();
    // Setting up the map screen requests both location permissions at once, in this order.
    assertEquals(Arrays.asList(location),
        Arrays.asList(shadowOf(stores).getLastRequestedPermission().requestedPermissions));
    int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    // A rationale flag of true is the case where the user may still be asked, so the explanation
    // dialog is expected.
    for (String permission : location) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
    // The result callback is called directly with both permissions denied, in place of a real
    // system prompt.
    stores.onRequestPermissionsResult(LocationTracker.REQUEST_LOCATION, location, denied);
    permissionDialog(stores, R.string.str_location_permission_explanation);
    stores = controller.recreate().get(); // turned while the dialog is shown
    // After recreation the dialog is found again under the fragment tag permission, so it was
    // restored rather than lost, and its OK button asks for both permissions again.
    permissionDialog(stores, R.string.str_location_permission_explanation).findViewById(R.id.btn_ok).performClick();
    assertEquals(Arrays.asList(location),
        Arrays.asList(shadowOf(stores).getLastRequestedPermission().requestedPermissions));

    // A rationale flag of false with a denial is the don't-ask-again case, which must send the
    // user to the system settings instead.
    for (String permission : location) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
    stores.onRequestPermissionsResult(LocationTracker.REQUEST_LOCATION, location, denied);
    permissionDialog(stores, R.string.str_location_permission_settings).findViewById(R.id.btn_ok).performClick();
    Intent started = shadowOf(stores).getNextStartedActivity();
    while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) started = shadowOf(stores).getNextStartedActivity();
    assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());

    ActivityController<CustomZxingCaptureActivity> scan = Robolectric.buildActivity(CustomZxingCaptureActivity.class).setup();
    // The camera permission is not granted in this test, so the scanner asks for it on setup.
    assertEquals(Manifest.permission.CAMERA, shadowOf(scan.get()).getLastRequestedPermission().requestedPermissions[0]);
    // Coming back to the front with the camera still not granted makes the scanner show its
    // camera-disabled dialog.
    scan.pause().resume();
    AppRun.await(() -> ShadowDialog.getLatestDialog() != null);
    assertEquals(Ui.string(R.string.msg_camera_permission_disable_bug), Ui.dialogMessage());
    assertTrue(PermissionUtils.hasPhoneStatePermission(app));
  }

  /** The permission dialog's view once it says the text. */
  private static View permissionDialog(CustomMapActivity stores, int text) {
    AppRun.await(() -> {
      // The fragment is looked up on every poll because it may be replaced, for example after the
      // activity is recreated.
      PermissionDialogFragment shown = (PermissionDialogFragment) stores.getSupportFragmentManager().findFragmentByTag("permission");
      // The view is null until the fragment manager has run the transaction, so both the fragment
      // and its view are checked before reading the text.
      return shown != null && shown.getView() != null && Ui.string(text).equals(
          ((TextView) shown.getView().findViewById(R.id.txt_description_permission)).getText().toString());
    });
    // The lookup is repeated because the lambda above can only return a boolean, not the view it
    // found.
    return stores.getSupportFragmentManager().findFragmentByTag("permission").getView();
  }

  @Test public void serverSwitchNeedsTheKeyAndChangesTheServerTheAppUses() {
    ContentResolver resolver = app.getContentResolver();
    // The provider's authority comes from a string resource, with the server row at the path
    // /server.
    Uri uri = Uri.parse("content://" + Ui.string(R.string.provider_authority) + "/server");
    // The key is passed Base64 encoded as the selection argument of query and update.
    String key = encode(Ui.string(R.string.Backdoor_App_HashKey_Debug));
    // A known admin URL is seeded so the query's answer can be compared exactly.
    app.getPreferences().putString("GALBERIA_ADMIN_URL", "http://127.0.0.1:8001");

    Cursor row = resolver.query(uri, null, key, null, null);
    row.moveToFirst();
    // Column 1 of the returned row holds the current server URL, Base64 encoded.
    assertEquals("http://127.0.0.1:8001", new String(Base64.decode(row.getString(1), Base64.DEFAULT)));

    ContentValues values = new ContentValues();
    values.put("CONTENT_SERVER", encode("http://127.0.0.1:8002"));
    try {
      // A wrong key must throw UnsupportedOperationException; fail raises an AssertionError, which
      // this catch does not take, so a successful update fails the test.
      resolver.update(uri, values, encode("not-the-key"), null);
      fail("a wrong key switched the server");
    } catch (UnsupportedOperationException expected) {
      // The rejected update must leave the stored URL unchanged.
      assertEquals("http://127.0.0.1:8001", app.getPreferences().getString("GALBERIA_ADMIN_URL"));
    }
    resolver.update(uri, values, key, null);
    // ApiConfig is initialised again so it reads the stored server, and its API URL is the new
    // base plus /api/v1.
    ApiConfig.init(app);
    assertEquals("http://127.0.0.1:8002/api/v1", ApiConfig.getApiUrl());
  }

  private static String encode(String text) {
    // getBytes uses the platform default charset, and Base64.DEFAULT wraps lines and ends the
    // output with a newline, so every encoded value passed to the provider carries that newline.
    return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
  }
}
