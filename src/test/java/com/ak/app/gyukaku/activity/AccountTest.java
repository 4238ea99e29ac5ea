/*
 * Robolectric tests of the account flows run against a StubServer started fresh before each test:
 * sign-up, password and Facebook sign-in, code verification, migration and logout. Each test
 * drives real activities through the Ui helpers, which run the main looper until the app has
 * answered. It then checks the screen started next and what the server's in-memory state or the
 * AppSession singleton now holds. The @After step stops the server and clears the static Facebook
 * token and profile, so one test's Facebook sign-in does not carry into the next.
 */
package com.ak.app.gyukaku.activity;

import static com.ak.app.gyukaku.activity.Ui.click;
import static com.ak.app.gyukaku.activity.Ui.nextStarted;
import static com.ak.app.gyukaku.activity.Ui.string;
import static com.ak.app.gyukaku.activity.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.galberia.base.FacebookActivity;
import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppRun;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
  private StubServer server;

  @Before public void startServer() {
    server = AppRun.startServer();
  }

  @After public void stopServer() {
    server.stop();
    AccessToken.setCurrentAccessToken(null);
    Profile.setCurrentProfile(null);
  }

  /**
   * The INTENT_LOGIN action picks the login activity, and the "From" extra ("SignUp" or "LogIn")
   * picks the form the test fills. setup runs the activity through create, start and resume.
   */
  private CustomGalberiaLoginActivity loginScreen(String from) {
    Intent intent = new Intent(string(R.string.INTENT_LOGIN)).putExtra("From", from);
    return Robolectric.buildActivity(CustomGalberiaLoginActivity.class, intent).setup().get();
  }

  /**
   * Matches the email exactly and case-sensitively, unlike the server's own lookup, so callers
   * pass lower case. It gives null when no user matches, and a chained get then throws a
   * NullPointerException.
   */
  private JsonObject serverUser(String email) {
    for (com.google.gson.JsonElement user : server.state().getAsJsonArray("users")) {
      if (user.getAsJsonObject().get("email").getAsString().equals(email)) return user.getAsJsonObject();
    }
    return null;
  }

  @Test public void signUpCreatesTheAccountAndSendsTheCode() {
    CustomGalberiaLoginActivity screen = loginScreen("SignUp");
    type(screen, R.id.LoginHome_et_FirstNamePunchAcnt, "Riley");
    type(screen, R.id.LoginHome_et_LastNamePunchAcnt, "Park");
    type(screen, R.id.LoginHome_et_EmailPunchAcnt, "riley@example.com");
    type(screen, R.id.LoginHome_et_Password, "secret99");
    click(screen, R.id.LoginHome_btn_SignUp);

    Intent next = nextStarted(screen);
    assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("Riley", serverUser("riley@example.com").get("first_name").getAsString());
    // The server stores verification_code only when a send-code request arrives. A six-digit code
    // here shows the app asked for one right after sign-up.
    assertEquals(6, serverUser("riley@example.com").get("verification_code").getAsString().length());
    assertEquals("riley@example.com", AppSession.getInstance().getUser().getEmailId());
  }

  @Test public void logInChecksThePasswordOnTheServerThenRoutesByAccount() {
    CustomGalberiaLoginActivity screen = loginScreen("LogIn");
    type(screen, R.id.LoginHome_et_EmailGalberiaSignIn, "member@example.com");
    type(screen, R.id.LoginHome_et_PasswordGalberiaSignIn, "wrong-password");
    click(screen, R.id.LoginHome_btn_SignIn);
    // The server answers 401 with this message and the app shows it in a dialog; the session must
    // still have no user.
    Ui.awaitDialog("Invalid email or password.");
    assertNull(AppSession.getInstance().getUser());

    type(screen, R.id.LoginHome_et_PasswordGalberiaSignIn, "secret123");
    click(screen, R.id.LoginHome_btn_SignIn);
    assertEquals(string(R.string.INTENT_INVITE_CODE), nextStarted(screen).getAction());

    CustomGalberiaLoginActivity again = loginScreen("LogIn");
    // Mixed case still signs in because the server compares emails ignoring case. This member goes
    // to verification in "login" mode rather than to the invite code screen.
    type(again, R.id.LoginHome_et_EmailGalberiaSignIn, "Jamie@Example.com");
    type(again, R.id.LoginHome_et_PasswordGalberiaSignIn, "grill456");
    click(again, R.id.LoginHome_btn_SignIn);
    Intent verify = nextStarted(again);
    assertEquals(VerificationCodeActivity.class.getName(), verify.getComponent().getClassName());
    assertEquals("login", verify.getStringExtra("type"));
    // Lower case here because serverUser compares exactly.
    assertTrue(serverUser("jamie@example.com").has("verification_code"));
  }

  @Test public void verificationCodeIsCheckedByTheServer() {
    Ui.signIn(server, "jamie@example.com", "grill456");
    VerificationCodeActivity screen = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
    click(screen, R.id.txt_resend_code);
    // Resending goes over HTTP, so the test runs the looper until the server holds a new code
    // before reading it.
    AppRun.await(() -> serverUser("jamie@example.com").has("verification_code"));
    Ui.awaitDialog("Verification code has been sent to jamie@example.com");
    String code = serverUser("jamie@example.com").get("verification_code").getAsString();

    // A code sure to be wrong: 654321 if the real one is 123456, otherwise 123456.
    type(screen, R.id.pinView, code.equals("123456") ? "654321" : "123456");
    ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
    android.net.NetworkInfo online = network.getActiveNetworkInfo();
    // With no active network, verify must show the no-network message and leave no progress dialog
    // showing. The saved network info is put back before the next try.
    shadowOf(network).setActiveNetworkInfo(null);
    click(screen, R.id.btn_verify);
    assertEquals(string(R.string.no_network_access), Ui.dialogMessage());
    assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
    shadowOf(network).setActiveNetworkInfo(online);
    click(screen, R.id.btn_verify);
    Ui.awaitDialog("The verification code is not valid.");

    click(screen, R.id.txt_need_help);
    // The help action starts an intent that carries the mail intent in EXTRA_INTENT, as a chooser
    // does. Its data is the support mailto address.
    Intent mail = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("mailto:" + string(R.string.support_email), mail.getDataString());

    type(screen, R.id.pinView, code);
    click(screen, R.id.btn_verify);
    Intent home = nextStarted(screen);
    assertEquals(CustomHomeActivity.class.getName(), home.getComponent().getClassName());
    assertTrue(home.getBooleanExtra("showWelcome", false));
    // The server drops verification_mode only on a correct code, so its absence shows the check
    // reached the server.
    assertFalse(serverUser("jamie@example.com").has("verification_mode"));
    assertEquals(string(R.string.str_verified),
        AppSession.getInstance().getPreferences().getString(com.galberia.constants.Constants.VERIFICATION_STATUS));

    Intent fromProfile = new Intent().putExtra("fromEditProfile", true);
    // Opened from profile editing, the screen closes on back.
    VerificationCodeActivity profileStep = Robolectric.buildActivity(VerificationCodeActivity.class, fromProfile).setup().get();
    profileStep.onBackPressed();
    assertTrue(profileStep.isFinishing());
  }

  @Test public void facebookSignInCompletesMissingDetailsThenOffersTheInviteCode() {
    AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-42"));
    // Sets a current Facebook token for user id fb-42 and a profile with only a first name, so the
    // app must ask for the rest.
    Profile.setCurrentProfile(new Profile("Robin", null));
    CustomGalberiaLoginActivity screen = loginScreen("LogIn");
    click(screen, R.id.llBtns);
    Intent facebook = nextStarted(screen);
    assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
    Activity login = Robolectric.buildActivity(FacebookActivity.class, facebook).setup().get();
    // Hands the Facebook screen's result code and intent to the login screen, as the system does
    // when the started screen finishes.
    shadowOf(screen).receiveResult(facebook, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

    assertEquals(string(R.string.INTENT_EDIT_FACEBOOK_DETAILS), nextStarted(screen).getAction());
    CustomSignupFacebookActivity details = Robolectric.buildActivity(CustomSignupFacebookActivity.class).setup().get();
    assertEquals("Robin", ((TextView) details.findViewById(R.id.LoginHome_et_FirstNamePunchAcnt)).getText().toString());
    type(details, R.id.LoginHome_et_LastNamePunchAcnt, "Quinn");
    type(details, R.id.LoginHome_et_EmailPunchAcnt, "robin@example.com");
    click(details, R.id.LoginHome_btn_SignUp);
    // Confirming this dialog is what leads on to the invite code screen.
    Ui.awaitDialog(string(R.string.profile_updted));
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    assertEquals(string(R.string.INTENT_INVITE_CODE), nextStarted(details).getAction());
    // A new Facebook member gets the email "<facebook id>@facebook.com" on the server; the typed
    // email is stored as secondary_email.
    JsonObject robin = serverUser("fb-42@facebook.com");
    assertEquals("Quinn", robin.get("last_name").getAsString());
    assertEquals("robin@example.com", robin.get("secondary_email").getAsString());
    assertEquals("Quinn", AppSession.getInstance().getUser().getLastName());
    // The user JSON saved in preferences must carry the new last name as well as the session's
    // object.
    assertTrue(AppSession.getInstance().getPreferences().getString("current_user").contains("\"Quinn\""));
  }

  @Test public void migrationLinksTheEarlierAccountOrOffersSignIn() {
    // Puts card_metadata into the session's business as the splash screen would. It is loaded
    // again below after the server setting changes, because the app reads this session copy.
    Ui.loadBusiness(server);
    CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class).setup().get();
    click(home, R.id.btn_login);
    Intent choose = nextStarted(home);
    LoginSelectorActivity selector = (LoginSelectorActivity) AppRun.start(new Intent(choose));
    assertTrue(((TextView) selector.findViewById(R.id.txt_member_detail)).getText().toString().startsWith("Were you a member"));
    selector.onGetStartedClick(null); // start fresh: the forms
    // Passing the selector's result to home makes home open the login screen.
    shadowOf(home).receiveResult(choose, shadowOf(selector).getResultCode(), null);
    assertEquals(string(R.string.INTENT_LOGIN), nextStarted(home).getAction());
    // With migration turned off on the server and the business reloaded, the login button goes
    // straight to the login screen without the selector.
    server.state().getAsJsonObject("business").addProperty("migration_allowed", false);
    Ui.loadBusiness(server);
    click(home, R.id.btn_login);
    assertEquals(string(R.string.INTENT_LOGIN), nextStarted(home).getAction());

    // The selector built earlier is reused to reach the migration screen.
    selector.onLinkAccountClick(null);
    Intent migrate = shadowOf(selector).getNextStartedActivity();

    MigrationActivity screen = Robolectric.buildActivity(MigrationActivity.class, migrate).setup().get();
    type(screen, R.id.LoginHome_et_FirstNamePunchAcnt, "Casey");
    type(screen, R.id.LoginHome_et_LastNamePunchAcnt, "Jordan");
    type(screen, R.id.LoginHome_et_EmailPunchAcnt, "casey@example.com");
    type(screen, R.id.LoginHome_et_Password, "oldcard1");
    click(screen, R.id.btn_migrate);
    assertEquals(VerificationCodeActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    // The balance comes from the server's earlier-program record for this email, carried over by
    // the migration request.
    assertEquals("75", AppSession.getInstance().getUser().getTotalCredits());
    assertTrue(AppSession.getInstance().getPreferences().getBoolean("ISMIGRAGTED"));

    MembershipDetailsActivity details = Robolectric.buildActivity(MembershipDetailsActivity.class).setup().get();
    type(details, R.id.editTxt_edit_emailPunchAcnt, "casey@");
    // An incomplete email is rejected on the field itself with the valid-email error.
    click(details, R.id.btnSignUp);
    assertEquals(string(R.string.str_login_valid_email),
        ((TextView) details.findViewById(R.id.editTxt_edit_emailPunchAcnt)).getError().toString());

    MigrationActivity taken = Robolectric.buildActivity(MigrationActivity.class).setup().get();
    type(taken, R.id.LoginHome_et_FirstNamePunchAcnt, "Alex");
    type(taken, R.id.LoginHome_et_LastNamePunchAcnt, "Morgan");
    type(taken, R.id.LoginHome_et_EmailPunchAcnt, "member@example.com");
    type(taken, R.id.LoginHome_et_Password, "secret123");
    click(taken, R.id.btn_migrate);
    // The app shows its own wording for the server's taken-email error. Its positive button leads
    // to the sign-in form (From "LogIn").
    AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && "This email is already taken. Sign in or reset your password.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Intent signIn = nextStarted(taken);
    assertEquals(string(R.string.INTENT_LOGIN), signIn.getAction());
    assertEquals("LogIn", signIn.getStringExtra("From"));
  }

  @Test public void logoutClearsTheSessionAndTheSavedUser() {
    Ui.signIn(server, "member@example.com", "secret123");
    // The push token, secondary badge count and invite flag are set first so the test can see
    // logout clear or reset them.
    AppSession.getInstance().getPreferences().putString(com.galberia.constants.Constants.ACCESS_TOKEN, "push-token");
    AppSession.getInstance().getPreferences().putString("secondary_badge_count", "2");
    AppSession.getInstance().getPreferences().putBoolean("SHOW_INVITE_CODE", true);
    CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class).setup().get();
    // Waits until home has loaded redeemable data, so its clearing on logout is observable.
    AppRun.await(() -> AppSession.getInstance().getRedeemableData() != null);
    android.widget.ListView drawer = home.findViewById(R.id.drawer_list);
    // Drawer rows are built through the adapter, and the one tagged with the logout string is
    // clicked.
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      android.view.View row = drawer.getAdapter().getView(i, null, drawer);
      if (string(R.string.str_logout).equals(row.getTag())) row.performClick();
    }
    assertNull(AppSession.getInstance().getUser());
    assertNull(AppSession.getInstance().getPreferences().getString("current_user"));
    assertNull(AppSession.getInstance().getRedeemableData());
    assertNull(AppSession.getInstance().getPreferences().getString(com.galberia.constants.Constants.ACCESS_TOKEN));
    assertFalse(AppSession.getInstance().getPreferences().getBoolean("SHOW_INVITE_CODE"));
    android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) home.findViewById(
        R.id.bottom_bar_container)).getChildAt(0);
    // Child 0 of the container is the bar BottomBar.build returns. The fourth tab's secondary
    // badge must be hidden after logout.
    assertEquals(android.view.View.GONE, tabs.getChildAt(3).findViewById(R.id.tab_secondary_badge).getVisibility());
    assertEquals(android.view.View.GONE, home.findViewById(R.id.layout_member).getVisibility());
  }

  @Test public void accountsMissingNamesOrEmailNeedMigration() {
    MyApplication app = MyApplication.getInstance();
    User complete = Ui.signIn(server, "member@example.com", "secret123");
    assertFalse(app.needsMigration(complete));
    assertFalse(app.needsMigration(null));
    complete.setLastName("");
    // An empty last name makes an account need migration, and so does the last name set next; a
    // null user never does.
    assertTrue(app.needsMigration(complete));
    complete.setLastName("POS Console 4");
    assertTrue(app.needsMigration(complete));
    assertEquals("", AppSession.getInstance().getUser().getFirstName());
  }
}
