/*
 * Robolectric tests of receipt check-in: a barcode is scanned by camera or typed by hand, home
 * checks it in on the stub server, and the details, survey, feedback and referral screens follow
 * one another. Before each test the camera permission is granted, a StubServer starts with the
 * business loaded and a member is signed in; after each test the server is stopped. Helpers either
 * drive the real scanner by feeding its camera a drawn barcode frame or hand home a finished scan
 * result, and they read the server's JSON state to check what was recorded. Check-ins are
 * addressed by 1-based id and credits are read from the first user on the server.
 */
package com.ak.app.gyukaku.activity;

import static com.ak.app.gyukaku.activity.Ui.click;
import static com.ak.app.gyukaku.activity.Ui.nextStarted;
import static com.ak.app.gyukaku.activity.Ui.string;
import static com.ak.app.gyukaku.activity.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galberia.CustomZxingCaptureActivity;
import com.galberia.ReferFriendActivity;
import com.galberia.constants.Constants;
import com.galberia.core.AppSession;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.AppRun;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckinTest {
  /**
   * A fresh server is started for each test, so check-in ids start again at 1.
   */
  private StubServer server;

  @Before public void signIn() {
    // The permission is granted before any activity is built so the scanner opens the camera
    // instead of asking for it.
    shadowOf(AppSession.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
    server = AppRun.startServer();
    Ui.loadBusiness(server);
    Ui.signIn(server, "member@example.com", "secret123");
  }

  @After public void stopServer() {
    server.stop();
  }

  /** A device whose camera is refused (RuntimeException) or missing (null). */
  @Implements(Camera.class)
  public static class UnavailableCamera extends ShadowCamera {
    /**
     * Static because Robolectric calls the shadow's static open(); a test sets it before opening
     * the scanner, and the scanner's next open() reads it.
     */
    static boolean refused;

    /**
     * Throwing imitates a device whose camera service refuses the connection; returning null
     * imitates one with no camera.
     */
    @Implementation protected static Camera open() {
      if (refused) throw new RuntimeException("Fail to connect to camera service");
      return null;
    }
  }

  /** The scanner as home's Scan action opens it, with its camera previewing. */
  private CustomZxingCaptureActivity openScanner(CustomHomeActivity home) {
    click(home, R.id.btn_scan);
    // The scanner is built from the intent home actually sent, so it gets home's extras and its
    // result can be routed back to home.
    Intent scan = shadowOf(home).getNextStartedActivity();
    return Robolectric.buildActivity(CustomZxingCaptureActivity.class, scan).setup().get();
  }

  /** The camera delivers a preview frame (640x480, the shadow's size) showing the code. */
  private static void showCode(CustomZxingCaptureActivity scanner, String text, BarcodeFormat format)
      throws WriterException {
    // The barcode is drawn 400 wide and 120 high.
    BitMatrix code = new MultiFormatWriter().encode(text, format, 400, 120);
    // 640x480 in a 4:2:0 layout is 640*480*3/2 = 460800 bytes; only the first 307200 luminance
    // bytes are filled below and the colour bytes stay 0.
    byte[] frame = new byte[640 * 480 * 3 / 2];
    for (int y = 0; y < 480; y++) {
      for (int x = 0; x < 640; x++) {
        // The code is placed at (120, 180), so it spans x 120 to 520 and y 180 to 300 and fits
        // inside the 640x480 frame.
        int cx = x - 120, cy = y - 180;
        boolean black = cx >= 0 && cx < code.getWidth() && cy >= 0 && cy < code.getHeight() && code.get(cx, cy);
        // A set module becomes luminance 0 (black) and everything else 255 (white).
        frame[y * 640 + x] = (byte) (black ? 0 : 255);
      }
    }
    // The scanner view's camera is read from its private field named camera; renaming that field
    // breaks this lookup.
    Camera camera = ReflectionHelpers.getField(scanner.findViewById(R.id.scanner), "camera");
    // The frame goes through the preview callback, the same path real camera frames take to the
    // decoder.
    shadowOf(camera).invokePreviewCallback(frame);
  }

  /** Home's Scan action comes back with the receipt's code. */
  private static void scanned(CustomHomeActivity home, String barcode) {
    click(home, R.id.btn_scan);
    // The scanner activity is never built; home receives RESULT_OK with the barcode in SCAN_RESULT
    // as if a scan had finished.
    shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
        new Intent().putExtra("SCAN_RESULT", barcode));
  }

  /** Home checks the scanned receipt in and opens the check-in's details. */
  private Activity checkIn(String barcode) {
    CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class).setup().get();
    scanned(home, barcode);
    // After checking the receipt in, home starts the details screen, which is then started here.
    return AppRun.start(nextStarted(home));
  }

  private JsonObject serverCheckin(int id) {
    // Check-in ids are 1-based, so id 1 is at index 0 of the checkins array.
    return server.state().getAsJsonArray("checkins").get(id - 1).getAsJsonObject();
  }

  private int credits() {
    return server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("total_credits").getAsInt();
  }

  private static void clickDialogButton(int which) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    // Idling the main looper runs the work the button's click handler posts, so its effects can be
    // asserted straight away.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test public void scannedReceiptIsCheckedInAndItsDetailsShown() throws Exception {
    CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class).setup().get();
    CustomZxingCaptureActivity scanner = openScanner(home);
    showCode(scanner, "96385074", BarcodeFormat.EAN_8);
    // A valid code finishes the scanner on the first frame.
    assertTrue(scanner.isFinishing());
    // The 8-digit EAN-8 comes back zero-padded to 13 digits: 5 zeros plus 96385074 gives
    // 0000096385074.
    assertEquals("0000096385074", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));

    // The scanner's result code and intent are passed to home as if the system had delivered them.
    shadowOf(home).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
        shadowOf(scanner).getResultIntent());
    Activity details = AppRun.start(nextStarted(home));
    assertTrue(AppRun.visibleTexts(details).contains("1 point today!"));
    // From a starting balance of 120 on the server, the one point earned makes 121.
    assertEquals(121, credits());
    click(details, R.id.btnMoveNext);
    Intent next = shadowOf(details).getNextStartedActivity();
    assertEquals(ReferFriendActivity.class.getName(), next.getComponent().getClassName());
    // The check-in id handed to the referral screen is the first check-in on the server.
    assertEquals("1", next.getStringExtra("CHECKIN_ID"));
  }

  @Test public void scannerRefusesOtherCodesAndOffersTheStoreList() throws Exception {
    CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class).setup().get();
    CustomZxingCaptureActivity scanner = openScanner(home);
    showCode(scanner, "RECEIPT-A7", BarcodeFormat.CODE_128);
    // A CODE_128 receipt string is refused with the invalid-barcode dialog rather than returned.
    assertEquals(string(R.string.str_invalid_barcode), Ui.dialogMessage());
    clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    // Confirming the dialog sets this result code on the scanner.
    assertEquals(9134, shadowOf(scanner).getResultCode());

    CustomZxingCaptureActivity again = openScanner(home);
    showCode(again, "https://example.com/r/42", BarcodeFormat.QR_CODE);
    // A QR code is returned unchanged, so no barcode rule is applied to it.
    assertEquals("https://example.com/r/42", shadowOf(again).getResultIntent().getStringExtra("SCAN_RESULT"));

    CustomZxingCaptureActivity third = openScanner(home);
    click(third, R.id.btnShowList);
    // The store list is started for a result, flagged as coming from the scanner for an image
    // receipt.
    Intent list = shadowOf(third).getNextStartedActivityForResult().intent;
    assertEquals(string(R.string.INTENT_STORE_LIST), list.getAction());
    assertTrue(list.getBooleanExtra("EXTRA_Intent_From_Zxing_For_Image_Receipt_Loc", false));
  }

  @Test @Config(shadows = UnavailableCamera.class)
  public void refusedOrMissingCameraOffersManualEntry() {
    CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class).setup().get();
    // The flag must be set before openScanner, since the scanner opens the camera while it is set
    // up.
    UnavailableCamera.refused = true;
    openScanner(home);
    // A refused camera shows the same message as a denied camera permission.
    assertEquals(string(R.string.msg_camera_permission_disable_bug), Ui.dialogMessage());

    UnavailableCamera.refused = false;
    CustomZxingCaptureActivity scanner = openScanner(home);
    assertEquals(string(R.string.msg_camera_framework_bug), Ui.dialogMessage());
    clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    // Confirming the missing-camera dialog starts manual barcode entry for a result.
    assertEquals(string(R.string.INTENT_MANUAL_BARCODE), shadowOf(scanner).getNextStartedActivityForResult().intent.getAction());
  }

  @Test public void typedReceiptIsCheckedBeforeItIsReturned() {
    Intent intent = new Intent(string(R.string.INTENT_MANUAL_BARCODE));
    Activity screen = AppRun.start(intent);
    // Submit stays disabled until something has been typed.
    assertFalse(screen.findViewById(R.id.btn_submit_barcode).isEnabled());
    type(screen, R.id.et_barcode, "   ");
    click(screen, R.id.btn_submit_barcode);
    // Only spaces counts as blank, so the input is trimmed before the empty check.
    assertEquals(string(R.string.info_text_blank_barcode_number), Ui.dialogMessage());
    type(screen, R.id.et_barcode, "1234567");
    click(screen, R.id.btn_submit_barcode);
    // A 7-digit number is refused as an invalid receipt number.
    assertEquals(string(R.string.str_invalid_manual_barcode), Ui.dialogMessage());

    type(screen, R.id.et_barcode, " 4006381333931 ");
    click(screen, R.id.btn_submit_barcode);
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // The returned number has the surrounding spaces removed.
    assertEquals("4006381333931", shadowOf(screen).getResultIntent().getStringExtra("SCAN_RESULT"));
  }

  @Test public void receiptIsCheckedInOnceAndPendingAmountsWait() {
    // Starting from 120, this check-in earns 420 points, which makes 540.
    assertTrue(AppRun.visibleTexts(checkIn("9780201379624")).contains("420 points today!"));
    assertEquals(540, credits());
    assertFalse(serverCheckin(1).get("checkin_amount_pending").getAsBoolean());

    CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class).setup().get();
    scanned(home, "9780201379624");
    // Scanning the same receipt again is rejected by the server, and an unknown number is reported
    // as not found.
    Ui.awaitDialog("This receipt has already been checked in.");
    scanned(home, "12345678");
    Ui.awaitDialog("We could not find this receipt.");
    // Neither rejected scan adds a check-in on the server.
    assertEquals(1, server.state().getAsJsonArray("checkins").size());

    Activity pending = checkIn("4012345678901");
    assertTrue(AppRun.visibleTexts(pending).contains(string(R.string.str_points_pending)));
    // A check-in whose amount is still pending shows the pending text and adds no credits.
    assertEquals(540, credits());
  }

  /** The details of a check-in as home saved it; returns the screen Next opens. */
  private Intent nextAfter(String checkinJson) {
    // The details screen reads the check-in from this preference, so any JSON can be tried without
    // a server check-in.
    AppSession.getInstance().getPreferences().putString(Constants.KEY_CHECKIN_DETAILS, checkinJson);
    Activity details = AppRun.start(new Intent(string(R.string.INTENT_CHECKIN_DETAILS)));
    click(details, R.id.btnMoveNext);
    return shadowOf(details).getNextStartedActivity();
  }

  @Test public void nextGoesOnAsTheCheckinSays() {
    // With a survey URL present, Next goes to the survey even though rating is also allowed.
    Intent survey = nextAfter("{\"checkin_id\":7,\"points_earned\":2,\"survey_url\":\"http://s/1\",\"rating_allowed\":true}");
    assertEquals(string(R.string.INTENT_CHECKIN_SURVEY), survey.getAction());
    assertEquals("http://s/1", survey.getStringExtra("SURVEY_URL_EXTRA"));
    assertEquals("7", survey.getStringExtra("EXTRA_Checkin_Id"));
    // Opening details also saves the check-in as the user's last check-in.
    assertEquals(7, Integer.parseInt(AppSession.getInstance().getUser().getLastCheckinDetails().getCheckinId()));
    assertEquals(string(R.string.INTENT_FEEDBACK),
        nextAfter("{\"checkin_id\":8,\"rating_allowed\":true,\"first_galberia\":true}").getAction());
    assertEquals(ReferFriendActivity.class.getName(),
        nextAfter("{\"checkin_id\":9,\"first_galberia\":true}").getComponent().getClassName());
    // A check-in with none of these fields goes home.
    assertEquals(string(R.string.INTENT_HOME), nextAfter("{\"checkin_id\":10}").getAction());
    AppSession.getInstance().getPreferences().putString(Constants.KEY_CHECKIN_DETAILS, null); // none saved
    // With no saved details the screen finishes on setup.
    assertTrue(Robolectric.buildActivity(CustomCheckinDetailsActivity.class).setup().get().isFinishing());
  }

  @Test public void surveyPageIsShownAndAnswered() throws IOException {
    Activity details = checkIn("4006381333931");
    click(details, R.id.btnMoveNext);
    Activity survey = AppRun.start(shadowOf(details).getNextStartedActivity());
    // The survey screen's WebView is given the survey URL from the server.
    String url = shadowOf((WebView) survey.findViewById(R.id.webViewSurvey)).getLastLoadedUrl();
    // The page is fetched directly from the stub server to check that the URL points at the
    // survey's content.
    assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("How was the food?"));

    click(survey, R.id.btnMoveNext);
    assertEquals(string(R.string.INTENT_FEEDBACK), nextStarted(survey).getAction());
    // Moving on from the survey goes to feedback and marks the survey answered on the server.
    assertTrue(serverCheckin(1).get("survey_answered").getAsBoolean());
  }

  @Test public void feedbackMapsFacesOntoTheScaleAndIsSent() {
    Activity details = checkIn("7501031311309"); // a store rating from 1 to 3
    click(details, R.id.btnMoveNext);
    Activity feedback = AppRun.start(shadowOf(details).getNextStartedActivity());
    // On a 1-to-3 scale the second face is hidden.
    assertEquals(View.GONE, feedback.findViewById(R.id.rate_2).getVisibility());
    click(feedback, R.id.rate_3);
    assertEquals(View.GONE, feedback.findViewById(R.id.layout_social_permision).getVisibility());
    click(feedback, R.id.rate_5);
    // Social sharing is offered only for the top face, not for the third.
    assertEquals(View.VISIBLE, feedback.findViewById(R.id.layout_social_permision).getVisibility());
    click(feedback, R.id.btn_submit_feedback);
    assertEquals(ReferFriendActivity.class.getName(), nextStarted(feedback).getComponent().getClassName());
    JsonObject sent = serverCheckin(1).getAsJsonObject("feedback");
    // The fifth face is stored as 3, the top of this receipt's scale, together with the share
    // consent.
    assertEquals(3, sent.get("rating").getAsInt());
    assertEquals("true", sent.get("share").getAsString());

    Activity second = checkIn("5901234123457"); // 1 to 4: the fourth face is 3
    click(second, R.id.btnMoveNext);
    Activity rating4 = AppRun.start(shadowOf(second).getNextStartedActivity());
    click(rating4, R.id.rate_4);
    click(rating4, R.id.btn_submit_feedback);
    // After this check-in's feedback Next goes home, whereas the first one went on to referral.
    assertEquals(string(R.string.INTENT_HOME), nextStarted(rating4).getAction());
    assertEquals(3, serverCheckin(2).getAsJsonObject("feedback").get("rating").getAsInt());

    Activity third = checkIn("4006381333931");
    click(third, R.id.btnMoveNext);
    // Feedback is started from a plain intent after Next, and leaving it with Back must go home.
    Activity dismissed = AppRun.start(new Intent(string(R.string.INTENT_FEEDBACK)));
    dismissed.onBackPressed();
    assertEquals(string(R.string.INTENT_HOME), nextStarted(dismissed).getAction());
    // Leaving with Back sends no feedback for the third check-in.
    assertFalse(serverCheckin(3).has("feedback"));
  }

  @Test public void referralNamesOneFriend() {
    checkIn("9780201379624");
    Intent intent = new Intent(AppSession.getInstance(), ReferFriendActivity.class).putExtra("CHECKIN_ID", "1");
    ReferFriendActivity refer = Robolectric.buildActivity(ReferFriendActivity.class, intent).setup().get();
    ListView list = refer.findViewById(R.id.Refer_lv_friendlist);
    // The friend list is loaded asynchronously, so the adapter is absent until the server answers.
    AppRun.await(() -> list.getAdapter() != null);
    assertEquals("Jamie Lee", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.Refer_tv_Name)).getText());
    type(refer, R.id.ReferFBFriend_editText_search, "sam");
    // Typing sam filters the list down to a single friend.
    AppRun.await(() -> list.getAdapter().getCount() == 1);
    click(refer, R.id.Refer_btn_Done);
    // Done with no friend chosen shows an error toast and stays on the screen.
    assertEquals(string(R.string.list_selector_error_2), ShadowToast.getTextOfLatestToast());

    shadowOf(list).performItemClick(0);
    click(refer, R.id.Refer_btn_Done);
    assertEquals(string(R.string.INTENT_HOME), nextStarted(refer).getAction());
    // Choosing the friend records referred_by 3 on the check-in and goes home.
    assertEquals(3, serverCheckin(1).get("referred_by").getAsInt());

    // Index 2 is removed before index 1 so the second removal still points at the intended user,
    // leaving only the first user.
    server.state().getAsJsonArray("users").remove(2);
    server.state().getAsJsonArray("users").remove(1);
    ReferFriendActivity alone = Robolectric.buildActivity(ReferFriendActivity.class, intent).setup().get();
    Ui.awaitDialog(string(R.string.str_no_fri_found));
    clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    // With no friends left, confirming the dialog goes home.
    assertEquals(string(R.string.INTENT_HOME), shadowOf(alone).getNextStartedActivity().getAction());
  }

  @Test public void transactionPushOpensTheLatestCheckin() {
    Activity none = Robolectric.buildActivity(CustomTransactionDetailsActivity.class).setup().get();
    AppRun.await(none::isFinishing);
    // With no check-in yet the transaction screen finishes without starting anything.
    assertEquals(null, shadowOf(none).getNextStartedActivity());

    checkIn("8712345678906");
    Activity push = Robolectric.buildActivity(CustomTransactionDetailsActivity.class).setup().get();
    Intent details = nextStarted(push);
    assertTrue(push.isFinishing());
    // After a check-in it forwards to the details of the latest one and finishes itself.
    assertTrue(AppRun.visibleTexts(AppRun.start(details)).contains("652 points today!"));
    assertEquals(106, AppSession.getInstance().getUser().getLastCheckinDetails().getLocationId());
  }
}
