package com.ak.app.gyukaku.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galberia.core.AppSession;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.services.UserSerializer;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.AppRun;
import stubserver.StubServer;

/** What the tests read off screens and dialogs, and the session states they start from. */
public final class Ui {
  private Ui() {}

  public static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  public static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
  }

  /** The message of the dialog shown last. */
  public static String dialogMessage() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  /** Waits until the dialog shown last says the message. */
  public static void awaitDialog(String message) {
    AppRun.await(() -> ShadowDialog.getLatestDialog() != null && message.equals(dialogMessage()));
  }

  /** Waits for the screen to start another one and returns its intent. */
  public static Intent nextStarted(Activity activity) {
    AppRun.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    return shadowOf(activity).getNextStartedActivity();
  }

  public static String string(int id) {
    return AppSession.getInstance().getString(id);
  }

  /** Signs the member in on the server and makes it the session's user, as after a start. */
  public static User signIn(StubServer server, String email, String password) {
    AppRun.saveSignedInUser(server, email, password);
    User user = (User) UserSerializer.fromJson(AppSession.getInstance().getPreferences().getString("current_user"));
    AppSession.getInstance().setUser(user);
    return user;
  }

  /** The business settings as the splash screen loads them. */
  public static void loadBusiness(StubServer server) {
    try {
      String json = new String(new URL(server.getBaseUrl() + "/api/v1/card_metadata").openStream().readAllBytes(),
          StandardCharsets.UTF_8);
      AppSession.getInstance().setBusiness(UserSerializer.GSON.fromJson(json, Card.class));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
