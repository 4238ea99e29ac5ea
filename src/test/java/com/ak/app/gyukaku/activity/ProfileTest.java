package com.ak.app.gyukaku.activity;

import static com.ak.app.gyukaku.activity.Ui.click;
import static com.ak.app.gyukaku.activity.Ui.dialogMessage;
import static com.ak.app.gyukaku.activity.Ui.nextStarted;
import static com.ak.app.gyukaku.activity.Ui.string;
import static com.ak.app.gyukaku.activity.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galberia.AdditionalProfileInfoActivity;
import com.galberia.core.AppSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppRun;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
  private StubServer server;

  @Before public void startServer() {
    server = AppRun.startServer();
  }

  @After public void stopServer() {
    server.stop();
  }

  private JsonObject serverUser(int id) {
    // Maps id n to array slot n - 1, so ids must run 1, 2, ... in array order. For example,
    // serverUser(2) reads slot 1.
    return server.state().getAsJsonArray("users").get(id - 1).getAsJsonObject();
  }

  private static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  /**
   * Sign-in and business loading both run before the activity is built, so its setup already has
   * the user and the settings.
   */
  private static CustomHomeActivity home(String email, String password, StubServer server) {
    Ui.signIn(server, email, password);
    Ui.loadBusiness(server);
    return Robolectric.buildActivity(CustomHomeActivity.class).setup().get();
  }

  private static Intent openProfile(CustomHomeActivity home) {
    ListView drawer = home.findViewById(R.id.drawer_list);
    // Checks every drawer row and clicks any row tagged "Profile". The started intent is then
    // resolved through the package manager, because it names an action rather than a class.
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      View row = drawer.getAdapter().getView(i, null, drawer);
      if ("Profile".equals(row.getTag())) row.performClick();
    }
    Intent open = nextStarted(home);
    assertEquals(CustomEditProfileActivity.class.getName(), home.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    return open;
  }

  @Test public void editProfileFromTheDrawerSavesOnTheServer() {
    Intent open = openProfile(home("jamie@example.com", "grill456", server));
    ActivityController<CustomEditProfileActivity> controller = Robolectric.buildActivity(CustomEditProfileActivity.class, open).setup();
    CustomEditProfileActivity screen = controller.get();
    // Waits for the loading dialog to close so the fields hold the profile fetched from the
    // server.
    AppRun.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    assertEquals("Jamie", text(screen, R.id.et_first_name));
    assertEquals("jamie@example.com", text(screen, R.id.et_email));
    assertEquals("Nov 03, 1985", text(screen, R.id.tv_birthday));
    assertFalse(screen.findViewById(R.id.tv_birthday).isEnabled());

    click(screen, R.id.LoginHome_et_FavLocation);
    assertEquals(string(R.string.INTENT_FAVOURITE_LOCATION), nextStarted(screen).getAction());
    serverUser(2).addProperty("favourite_locations", "102");
    // Signing in again reloads the user with the new favourite location. Pausing and resuming then
    // makes the screen show location 102 by name.
    Ui.signIn(server, "jamie@example.com", "grill456");
    controller.pause().resume();
    assertEquals("Grill House Pearl District", text(screen, R.id.LoginHome_et_FavLocation));

    click(screen, R.id.btnMigrate);
    Intent verify = nextStarted(screen);
    assertEquals(VerificationCodeActivity.class.getName(), verify.getComponent().getClassName());
    assertTrue(verify.getBooleanExtra("fromEditProfile", false));

    type(screen, R.id.et_last_name, "Lee-Park");
    // The postal code is typed without a space and shown as "k1a 0b1", with a space after the
    // third character. The server stores it that way too.
    type(screen, R.id.etPostalCode, "k1a0b1");
    assertEquals("k1a 0b1", text(screen, R.id.etPostalCode));
    click(screen, R.id.btn_save);
    Ui.awaitDialog(string(R.string.profile_updted));
    assertEquals("Lee-Park", serverUser(2).get("last_name").getAsString());
    assertEquals("k1a 0b1", serverUser(2).get("zip_code").getAsString());
    assertFalse(serverUser(2).has("anniversary")); // sent empty: no date
    type(screen, R.id.etPostalCode, "97204"); // only the postal code
    click(screen, R.id.btn_save);
    AppRun.await(() -> "97204".equals(serverUser(2).get("zip_code").getAsString()));

    // The email belongs to user 1, so the server refuses the save and its message is shown.
    type(screen, R.id.et_email, "member@example.com");
    click(screen, R.id.btn_save);
    Ui.awaitDialog("Email has already been taken.");
  }

  @Test public void editProfileChecksNamesPhoneAnniversaryAndPostalCode() {
    Intent open = openProfile(home("member@example.com", "secret123", server));
    CustomEditProfileActivity screen = Robolectric.buildActivity(CustomEditProfileActivity.class, open).setup().get();
    // For user 1 the migrate button is hidden, while for user 2 above it opens verification.
    assertEquals(View.GONE, screen.findViewById(R.id.btnMigrate).getVisibility());
    // Each case types the wrong value, saves, expects the message, then types the right value so
    // the next case starts from a valid form. An empty phone is accepted, and both a four-digit
    // code and "K1A0B" are rejected.
    Object[][] cases = { // field, wrong value, message, right value
        {R.id.et_first_name, "", string(R.string.info_text_enterallfld), "Alex"},
        {R.id.et_first_name, "Al3x", screen.getString(R.string.str_error_validfield, string(R.string.str_fname)), "Alex"},
        {R.id.et_phone, "12345", string(R.string.str_error_phone), ""},
        {R.id.tv_anniversary, "Jan 01, 1980", string(R.string.str_valid_anniversary), "Apr 12, 2015"},
        {R.id.etPostalCode, "9720", string(R.string.str_error_zip_code), "97204"},
        {R.id.etPostalCode, "K1A0B", string(R.string.str_error_zip_code), "97204"}};
    for (Object[] c : cases) {
      type(screen, (Integer) c[0], (String) c[1]);
      click(screen, R.id.btn_save);
      // The wrong value is used as the assertion message, so a failure names the case.
      assertEquals((String) c[1], c[2], dialogMessage());
      type(screen, (Integer) c[0], (String) c[3]);
    }
    assertEquals("97204", text(screen, R.id.etPostalCode));
    click(screen, R.id.btn_save);
    Ui.awaitDialog(string(R.string.profile_updted));
    assertEquals("97204", serverUser(1).get("zip_code").getAsString());
    // With both dates now stored on the server, a fresh screen must still accept a save that
    // changes only the postal code.
    serverUser(1).addProperty("anniversary", "2015-04-12");
    Ui.signIn(server, "member@example.com", "secret123"); // both dates stored
    CustomEditProfileActivity again = Robolectric.buildActivity(CustomEditProfileActivity.class, open).setup().get();
    type(again, R.id.etPostalCode, "97209"); // only the postal code
    click(again, R.id.btn_save);
    AppRun.await(() -> "97209".equals(serverUser(1).get("zip_code").getAsString()));
  }

  private static void choose(Activity screen, int position) {
    // Waits until the list has more than position children, because the click needs the row's view
    // and rows appear only after layout. The position is also passed as the id.
    AppRun.await(() -> screen.findViewById(R.id.lv_multi_choice) != null
        && ((ListView) screen.findViewById(R.id.lv_multi_choice)).getChildCount() > position);
    ListView list = screen.findViewById(R.id.lv_multi_choice);
    list.performItemClick(list.getChildAt(position), position, position);
  }

  private static Button next(Activity screen) {
    return screen.findViewById(R.id.btnNext_additional_profile);
  }

  /** Waits for the request to end, then reads the message shown. */
  private static String answerMessage() {
    // A ProgressDialog that is still showing means the request has not ended. Reading earlier
    // would return the wrong dialog.
    AppRun.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    return dialogMessage();
  }

  @Test public void extraQuestionsAfterSignUpAreStoredOnTheServer() {
    // Adds a fourth question of type DT, answered with a time and a date, and not mandatory.
    server.state().getAsJsonObject("business").getAsJsonArray("profile_fields").add(com.google.gson.JsonParser.parseString(
        "{\"code\": \"next_visit\", \"name\": \"When will you visit next?\", \"data_type\": \"DT\", \"mandatory\": false, \"updatable\": true}"));
    Ui.signIn(server, "member@example.com", "secret123");
    Ui.loadBusiness(server);
    Intent intent = new Intent(AppSession.getInstance(), VerificationCodeActivity.class).putExtra("showCompleteProfile", true);
    VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();
    click(verify, R.id.btn_Skip);
    Activity screen = AppRun.start(nextStarted(verify));
    // Skip starts the extra-questions screen first and the home screen second, which is the order
    // the two nextStarted calls read them in.
    assertEquals(CustomHomeActivity.class.getName(), nextStarted(verify).getComponent().getClassName());
    assertTrue(screen instanceof AdditionalProfileInfoActivity);

    assertEquals("Which dishes do you like?", text(screen, R.id.question));
    choose(screen, 0);
    choose(screen, 1);
    next(screen).performClick();
    AppRun.await(() -> screen.findViewById(R.id.et_answer_input_box) != null);
    type(screen, R.id.et_answer_input_box, "alex@work.example");
    next(screen).performClick();
    AppRun.await(() -> screen.findViewById(R.id.addition_profile_ratings) != null);
    ((RatingBar) screen.findViewById(R.id.addition_profile_ratings)).setRating(4);
    next(screen).performClick();
    AppRun.await(() -> screen.findViewById(R.id.btn_setTime) != null);
    assertEquals("Done", next(screen).getText().toString());
    // The hour is five hours from now, wrapped at midnight: for example, 21 becomes 2. The stored
    // answer is then "2027-01-15 2:30 ", with no zero padding and a trailing space.
    int hour = (java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) + 5) % 24;
    click(screen, R.id.btn_setTime); // a time, then the date
    android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
    time.updateTime(hour, 30);
    time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ((android.widget.DatePicker) screen.findViewById(R.id.additional_info_datePicker)).updateDate(2027, 0, 15);
    next(screen).performClick();
    AppRun.await(() -> serverUser(1).has("profile_field_answers"));
    JsonObject answers = serverUser(1).getAsJsonObject("profile_field_answers");
    // The two chosen options are stored joined with "|".
    assertEquals("Burgers|Steaks", answers.get("favourite_cuts").getAsString());
    assertEquals("alex@work.example", answers.get("work_email").getAsString());
    assertEquals("4", answers.get("visit_rating").getAsString());
    assertEquals("2027-01-15 " + hour + ":30 ", answers.get("next_visit").getAsString());
  }

  @Test public void extraQuestionsHoldMandatoryCheckEmailAndEditOnlyUpdatableOnes() {
    Ui.signIn(server, "member@example.com", "secret123");
    Ui.loadBusiness(server);
    ActivityController<AdditionalProfileInfoActivity> controller = Robolectric.buildActivity(AdditionalProfileInfoActivity.class).setup();
    Activity screen = controller.get();
    assertEquals("Skip", next(screen).getText().toString());
    // The first question is mandatory, so with nothing chosen the button reads Skip and is
    // disabled.
    assertFalse(next(screen).isEnabled());
    choose(screen, 2);
    choose(screen, 0);
    choose(screen, 1);
    // Choosing a third option is refused with a toast, leaving options 2 and 0 selected.
    assertEquals("You can select at most 2 options", ShadowToast.getTextOfLatestToast());
    assertEquals("Next", next(screen).getText().toString());
    choose(screen, 2);
    choose(screen, 0); // the answer cleared: a mandatory question can't be passed
    assertFalse(next(screen).isEnabled());
    choose(screen, 0);
    next(screen).performClick();
    AppRun.await(() -> screen.findViewById(R.id.et_answer_input_box) != null);
    assertTrue(next(screen).isEnabled());
    // Recreating the activity simulates a rotation. The screen must come back on the second
    // question.
    Activity turned = controller.recreate().get(); // the screen turned on the second question
    AppRun.await(() -> turned.findViewById(R.id.et_answer_input_box) != null);
    type(turned, R.id.et_answer_input_box, "not-an-email");
    next(turned).performClick();
    assertEquals(string(R.string.str_login_valid_email), dialogMessage());
    // An invalid email keeps the member on the same question.
    assertEquals("Where can we send offers at work?", text(turned, R.id.question));

    JsonObject saved = new JsonObject();
    saved.addProperty("favourite_cuts", "Steaks|Salads");
    saved.addProperty("visit_rating", "3");
    serverUser(1).add("profile_field_answers", saved);
    Intent open = openProfile(home("member@example.com", "secret123", server));
    CustomEditProfileActivity profile = Robolectric.buildActivity(CustomEditProfileActivity.class, open).setup().get();
    click(profile, R.id.btn_additional_info);
    Activity edit = AppRun.start(nextStarted(profile));
    AppRun.await(() -> edit.findViewById(R.id.lv_multi_choice) != null
        && ((ListView) edit.findViewById(R.id.lv_multi_choice)).getChildCount() == 3);
    ListView list = edit.findViewById(R.id.lv_multi_choice);
    // Answers saved on the server are pre-ticked: Steaks at row 1 is checked and row 0 is not.
    assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.MultipleChoice_cb_Select)).isChecked());
    assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.MultipleChoice_cb_Select)).isChecked());
    assertEquals("Next", next(edit).getText().toString());
    choose(edit, 2); // Salads unticked, Steaks kept
    // The text question answered at sign-up is not offered here. Next goes straight to the rating,
    // prefilled with the stored 3.
    next(edit).performClick();
    AppRun.await(() -> edit.findViewById(R.id.addition_profile_ratings) != null);
    assertEquals("How do you rate your last visit?", text(edit, R.id.question));
    assertEquals(3f, ((RatingBar) edit.findViewById(R.id.addition_profile_ratings)).getRating(), 0f);
    next(edit).performClick();
    AppRun.await(() -> "Steaks".equals(serverUser(1).getAsJsonObject("profile_field_answers").get("favourite_cuts").getAsString()));
  }

  @Test public void inviteCodeIsCheckedAgainstOtherMembersCodes() {
    Ui.signIn(server, "member@example.com", "secret123");
    Ui.loadBusiness(server);
    Activity screen = AppRun.start(new Intent(string(R.string.INTENT_INVITE_CODE)));
    // Opening the invite screen immediately starts the favourite-location screen as well, which is
    // consumed here.
    assertEquals(string(R.string.INTENT_FAVOURITE_LOCATION), nextStarted(screen).getAction());
    assertEquals("Have an invite code? Enter it here.", text(screen, R.id.text_invite_code));
    assertFalse(screen.findViewById(R.id.btn_submit).isEnabled());
    // ALEX120 is the member's own code, as the share test shows. It is refused with the same
    // message as an unknown code.
    for (String code : new String[] {"ALEX120", "NOPE1"}) {
      type(screen, R.id.et_invite_code, code);
      assertTrue(screen.findViewById(R.id.btn_submit).isEnabled());
      click(screen, R.id.btn_submit);
      assertEquals("The invite code is not valid.", answerMessage());
    }
    // The code is typed in lower case. The server records user 2 as the inviter.
    type(screen, R.id.et_invite_code, "jamie480");
    click(screen, R.id.btn_submit);
    Intent home = nextStarted(screen);
    assertEquals(CustomHomeActivity.class.getName(), home.getComponent().getClassName());
    assertEquals(2, serverUser(1).get("invited_by").getAsInt());

    Activity again = AppRun.start(new Intent(string(R.string.INTENT_INVITE_CODE)));
    nextStarted(again);
    click(again, R.id.invite_code_btn_skip);
    // Skip asks for confirmation first. Only the positive button moves on, with fromInviteCode
    // set.
    assertEquals(string(R.string.skip_msg_txt), dialogMessage());
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertTrue(nextStarted(again).getBooleanExtra("fromInviteCode", false));
  }

  @Test public void inviteFriendsSharesTheMembersCode() {
    CustomHomeActivity home = home("member@example.com", "secret123", server);
    // Called with a null view. It starts the invite-friends screen, which the test then opens
    // itself.
    home.onShareClicked(null);
    Activity screen = AppRun.start(nextStarted(home));
    assertEquals("Hi Alex Morgan! Share your code ALEX120 and you both get 50 bonus points.", text(screen, R.id.InviteFrndDiscText));
    assertEquals("Earn 10 points for every dollar you spend at any Grill House location.", text(screen, R.id.InviteFrndText));
    // Tapping the code puts it on the clipboard and changes the hint text to the copied message.
    click(screen, R.id.InviteFrndInviteCode);
    ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("ALEX120", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals(string(R.string.str_copied_clipboard), text(screen, R.id.InviteFrndTapToCopy));
    click(screen, R.id.InviteFrndShare);
    // Share starts a chooser, so the real share intent is read from its EXTRA_INTENT.
    Intent share = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ALEX120"));
  }

  @Test public void inviteTextFallsBackToThePromoTitleAndReadsTheEarnMessageFromJson() {
    JsonObject business = server.state().getAsJsonObject("business");
    business.addProperty("share_invite_code_description", "");
    // With the description empty, the text comes from this title with the placeholders filled in
    // from the member's name and code.
    business.addProperty("share_promo_code_title", "{{first_name}} {{last_name}} invites you: {{referral_code}}");
    // misc4 holds JSON whose earn_msg is HTML. It is shown as plain text, so "<b>Double</b>"
    // appears as "Double".
    business.addProperty("misc4", "{\"earn_msg\": \"<b>Double</b> points this week\"}");
    Ui.signIn(server, "member@example.com", "secret123");
    Ui.loadBusiness(server);
    Activity screen = AppRun.start(new Intent(string(R.string.INTENT_INVITE_FRIENDS)));
    assertEquals("Alex Morgan invites you: ALEX120", text(screen, R.id.InviteFrndDiscText));
    assertEquals("Double points this week", text(screen, R.id.InviteFrndText));
    // A missing key falls back the same way as an empty one. The settings are reloaded so the next
    // screen sees the change.
    business.remove("share_invite_code_description"); // none set at all
    Ui.loadBusiness(server);
    assertEquals("Alex Morgan invites you: ALEX120",
        text(AppRun.start(new Intent(string(R.string.INTENT_INVITE_FRIENDS))), R.id.InviteFrndDiscText));
  }
}
