/*
 * Application subclass that starts crash reporting, exposes itself through a static instance, sets
 * the session's client credentials and production mode, and decides whether a stored user must go
 * through account migration. On Android 7.1 and later it also refreshes the launcher shortcuts at
 * startup.
 */
package com.ak.app.gyukaku.activity;

import io.fabric.sdk.android.Fabric;

import android.os.Build;

import com.ak.app.gyukaku.activity.shortcututils.LocaleChangeHelper;
import com.crashlytics.android.Crashlytics;
import com.galberia.core.AppSession;
import com.galberia.models.User;

public class MyApplication extends AppSession {
  private static MyApplication instance;

  /**
   * Returns null until onCreate has stored the instance.
   */
  public static MyApplication getInstance() {
    return instance;
  }

  public static void setInstance(MyApplication myApplication) {
    instance = myApplication;
  }

  @Override protected void configure() {
    setClientId("YOUR_CLIENT_ID");
    setClientSecret("YOUR_CLIENT_SECRET");
    setSecureKey("YOUR_SECURE_KEY");

    setProductionMode(true);
  }

  @Override public void onCreate() {
    super.onCreate();
    Fabric.with(this, new Crashlytics());
    // Registered after super.onCreate and crash-reporting setup.
    MyApplication.setInstance(this);
    // The launcher shortcuts from the first start on; MyReceiver renews them when the locale changes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      new LocaleChangeHelper(this).updateLocale(true);
    }
  }

  @Override public boolean needsMigration(User user) {
    if (user != null) {
      // Migration is needed when the presentable email, first name or last name is null or empty.
      // A null user never needs it.
      boolean shouldMigrate = User.getPresentableEmail(user) == null
          || User.getPresentableEmail(user).isEmpty()
          || user.getFirstName() == null
          || user.getFirstName().isEmpty()
          || user.getLastName() == null
          || user.getLastName().isEmpty();

      // Accounts created from a POS console get their names cleared and always migrate
      if (user.getLastName() != null && user.getLastName().toLowerCase().contains("pos console")) {
        getInstance().getUser().setFirstName("");
        getInstance().getUser().setLastName("");
        shouldMigrate = true;
      }
      return shouldMigrate;
    }

    return false;
  }

  public void setMigrated(boolean b){
    // Stored under the key exactly as spelled; anything that reads the flag must use the same key.
    getInstance().getPreferences().putBoolean("ISMIGRAGTED",b);
  }
}
