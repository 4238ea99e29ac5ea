/*
 * Plays the splash GIF while restoring the saved user and removing the stored balance, then routes
 * the user once the animation has completed twice. openNextScreen picks the target: a deep link
 * goes first, then a launcher shortcut action, and otherwise the home screen with a welcome flag.
 * Notifications are built with the platform builder on Android 5.0 and later and with the compat
 * builder below that. Failures are logged to Firebase Analytics.
 */
package com.ak.app.gyukaku.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galberia.BaseSplashActivity;
import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.galberia.services.UserSerializer;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashScreen extends BaseSplashActivity implements AnimationListener {
  private GifImageView splashView;
  private GifDrawable splashAnimation;
  /**
   * Set by the first onAnimationCompleted call; a later call goes on to onSplashFinished.
   */
  boolean animationFinished = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    splashView = (GifImageView) findViewById(R.id.splash_anim_view);
    // The layout's drawable must be a GifDrawable for this cast to work.
    splashAnimation = (GifDrawable) splashView.getDrawable();
    splashAnimation.start();

    // The user is restored before the animation listener is added, so it is already in the session
    // when the splash can finish.
    restoreUser();
    // The stored balance is removed on every launch, whether or not a user was restored.
    AppSession.getInstance().getPreferences().remove("current_balance");
    splashAnimation.addAnimationListener(this);
  }

  protected void restoreUser() {
    String userJson = AppSession.getInstance().getPreferences().getString("current_user");
    // With no saved JSON, the session user is left as it was.
    if (userJson != null) {
      User user = (User) UserSerializer.fromJson(userJson);
      AppSession.getInstance().setUser(user);
    }
  }

  @Override protected void openNextScreen() {
    if (fromDeepLink) {
      Intent intent = new Intent(getString(R.string.INTENT_HOME));
      intent.putExtra(getString(R.string.str_from_deep_linking), true);
      intent.putExtra(getString(R.string.link_str), deepLink);
      startActivity(intent);
      finish();
    } else if (getIntent() != null && getIntent().getAction() != null) {
      // The rewards shortcut and any unknown action both go to home with showWelcome, the same as
      // a launch with no action.
      if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_REWARDS))) {
        Intent intent = new Intent(getString(R.string.INTENT_HOME));
        intent.putExtra("showWelcome", true);
        startActivity(intent);
        finish();
      } else if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_STORELOCATOR))) {
        startActivity(new Intent(getString(R.string.INTENT_STORE_LOCATOR)));
        finish();
      } else if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_ORDER))) {
        startActivity(new Intent(this, CustomMenuActivity.class));
        finish();
      } else if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_NEWSOFFERS))) {
        startActivity(new Intent(getString(R.string.INTENT_NEWS_OFFERS)));
        finish();
      } else {
        Intent intent = new Intent(getString(R.string.INTENT_HOME));
        intent.putExtra("showWelcome", true);
        startActivity(intent);
        finish();
      }
    } else {
      Intent intent = new Intent(getString(R.string.INTENT_HOME));
      intent.putExtra("showWelcome", true);
      startActivity(intent);
      finish();
    }
  }

  @Override protected void showNotification(String message, Intent intent, int id) {
    // On Android 5.0 and later, the notification uses the expanded big-text style and is posted
    // under the caller's id. Below that, a fixed id of 0 is used, so each new notification
    // replaces the previous one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      Notification.Builder builder = new Notification.Builder(this);
      builder.setWhen(System.currentTimeMillis())
          .setContentTitle(getString(R.string.app_name))
          .setContentText(message)
          .setSmallIcon(R.drawable.notification_icon)
          .setLargeIcon(
              BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
          .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
          .setAutoCancel(true);
      Notification.BigTextStyle s = new Notification.BigTextStyle(builder);
      s.bigText(message);
      Notification notification = s.build();
      notificationManager.notify(id, notification);
    } else {
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      final int uniqueId = 0;

      final NotificationCompat.Builder mBuilder =
          new NotificationCompat.Builder(this).setWhen(System.currentTimeMillis())
              .setSmallIcon(R.mipmap.ic_launcher)
              .setTicker(message)
              .setContentTitle(getString(R.string.galberia_app_name))
              .setContentText(message)
              .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
              .setAutoCancel(true);

      notificationManager.notify(uniqueId, mBuilder.build());
    }
  }

  // Moves on only the second time this is reached
  @Override public void onAnimationCompleted(int loopNumber) {
    // The GIF is stopped on every completion, including the first.
    splashAnimation.stop();
    if (animationFinished) {
      onSplashFinished();
    } else {
      animationFinished = true;
    }
  }

  @Override public void logFailure(String event, String errorInfo) {
    try {
      // The error detail goes under "root_failed_error". Any exception while logging is printed
      // and not rethrown.
      Bundle logBundle = new Bundle();
      logBundle.putString("root_failed_error", errorInfo);
      FirebaseAnalytics.getInstance(this).logEvent(event, logBundle);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
