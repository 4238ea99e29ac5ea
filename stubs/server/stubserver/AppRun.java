// Runs the app against the stand-in server under Robolectric: starts the server, points the app's
// server setting (GALBERIA_ADMIN_URL) at it, signs a member in through the server's sign-in
// request, and drives the main looper until the app has done what a run waits for.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galberia.config.ApiConfig;
import com.galberia.core.AppSession;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class AppRun {
  private AppRun() {}

  /** Starts the stand-in on a free port and points the app at it. */
  public static StubServer startServer() {
    StubServer server = new StubServer(Paths.get("stubs/server/server-data.json")).start(0);
    AppSession.getInstance().getPreferences().putString("GALBERIA_ADMIN_URL", server.getBaseUrl());
    ApiConfig.init(AppSession.getInstance());
    return server;
  }

  /** Signs in through the server and saves the member as the app keeps its user. */
  public static void saveSignedInUser(StubServer server, String email, String password) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(
          server.getBaseUrl() + "/api/v1/users/sign_in").openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(("user%5Bemail%5D=" + URLEncoder.encode(email, "UTF-8") + "&user%5Bpassword%5D="
            + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
      }
      String user = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      AppSession.getInstance().getPreferences().putString("current_user", user);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Lets the main looper and its clock run until the condition holds, at most 15 seconds. */
  public static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /**
   * Starts the screen the intent names, then each screen it goes on to, and returns the one the
   * app stays on (none started within two seconds).
   */
  public static Activity follow(Intent intent) {
    Activity screen = start(intent);
    for (int steps = 0; steps < 10; steps++) {
      Activity current = screen;
      long settle = System.currentTimeMillis() + 2000;
      await(() -> shadowOf(current).peekNextStartedActivity() != null || System.currentTimeMillis() > settle);
      Intent next = shadowOf(current).getNextStartedActivity();
      if (next == null) return current;
      screen = start(next);
    }
    return screen;
  }

  /** Builds and shows the activity an explicit or implicit intent resolves to. */
  public static Activity start(Intent intent) {
    ResolveInfo target = AppSession.getInstance().getPackageManager().resolveActivity(intent, 0);
    try {
      Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
      return Robolectric.buildActivity(type, intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The texts of the screen's shown text views, in layout order. */
  public static List<String> visibleTexts(Activity activity) {
    List<String> texts = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}
