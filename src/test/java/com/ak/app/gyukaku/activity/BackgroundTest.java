package com.ak.app.gyukaku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;

import com.ak.app.gyukaku.activity.service.CustomAmazonNotificationService;
import com.galberia.b.c_2;
import com.galberia.config.ApiConfig;
import com.galberia.core.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
  private final AppSession app = AppSession.getInstance();

  @Test public void localeChangeRebuildsTheLauncherShortcuts() {
    app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
    AppRun.await(() -> !app.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());
    List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
    assertEquals(4, shortcuts.size());
    ShortcutInfo stores = shortcuts.stream().filter(s -> s.getId().equals("store_locator")).findFirst().get();
    assertEquals(Ui.string(R.string.shortcut_store_locator), stores.getShortLabel().toString());
    assertEquals(Ui.string(R.string.INTENT_SHORTCUT_STORELOCATOR), stores.getIntent().getAction());
    assertEquals(SplashScreen.class.getName(), stores.getIntent().getComponent().getClassName());
  }

  @Test public void uploadNotificationAdvancesStartsTheOtherServiceAndStopsOnCancelOrOffline() {
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    ServiceController<CustomAmazonNotificationService> upload =
        Robolectric.buildService(CustomAmazonNotificationService.class).create();
    assertTrue(shadowOf(notifications).getNotification(1) != null);
    upload.startCommand(0, 1);
    AppRun.await(() -> shadowOf(upload.get()).isStoppedBySelf());
    assertNull(shadowOf(notifications).getNotification(1));
    assertEquals(c_2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

    ServiceController<CustomAmazonNotificationService> cancelled =
        Robolectric.buildService(CustomAmazonNotificationService.class).create();
    app.sendBroadcast(new Intent("AmazonUploadCancelReceiver"));
    AppRun.await(() -> shadowOf(notifications).getNotification(1) == null);
    assertEquals(CustomAmazonNotificationService.class.getName(),
        shadowOf(app).getNextStoppedService().getComponent().getClassName());

    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    ServiceController<CustomAmazonNotificationService> offline =
        Robolectric.buildService(CustomAmazonNotificationService.class).create().startCommand(0, 1);
    AppRun.await(() -> shadowOf(offline.get()).isStoppedBySelf());
    assertTrue(shadowOf(app).getNextStartedService() == null);
  }

  @Test public void serverSwitchNeedsTheKeyAndChangesTheServerTheAppUses() {
    ContentResolver resolver = app.getContentResolver();
    Uri uri = Uri.parse("content://" + Ui.string(R.string.provider_authority) + "/server");
    String key = encode(Ui.string(R.string.Backdoor_App_HashKey_Debug));
    app.getPreferences().putString("GALBERIA_ADMIN_URL", "http://127.0.0.1:8001");

    Cursor row = resolver.query(uri, null, key, null, null);
    row.moveToFirst();
    assertEquals("http://127.0.0.1:8001", new String(Base64.decode(row.getString(1), Base64.DEFAULT)));

    ContentValues values = new ContentValues();
    values.put("CONTENT_SERVER", encode("http://127.0.0.1:8002"));
    try {
      resolver.update(uri, values, encode("not-the-key"), null);
      fail("a wrong key switched the server");
    } catch (UnsupportedOperationException expected) {
      assertEquals("http://127.0.0.1:8001", app.getPreferences().getString("GALBERIA_ADMIN_URL"));
    }
    resolver.update(uri, values, key, null);
    ApiConfig.init(app);
    assertEquals("http://127.0.0.1:8002/api/v1", ApiConfig.getApiUrl());
  }

  private static String encode(String text) {
    return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
  }
}
