/*
 * Robolectric tests that drive the news-and-offers list, reward chooser, redemption screens and
 * account history against a stub server started before each test and stopped after it. Each test
 * first edits the server's JSON state (offer dates, reward order, check-ins, user fields), then
 * signs in and opens a screen. The server state is changed in place and the app loads it when a
 * screen starts, so every edit must come before the screen that should see it. The assertions
 * check both what the views show and what the server recorded: news reads, deletions and remaining
 * credits.
 */
package com.ak.app.gyukaku.activity;

import static com.ak.app.gyukaku.activity.Ui.click;
import static com.ak.app.gyukaku.activity.Ui.nextStarted;
import static com.ak.app.gyukaku.activity.Ui.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galberia.constants.Constants;
import com.galberia.core.AppSession;
import com.galberia.models.RedeemInfo;
import com.galberia.models.User;
import com.galberia.models.UserReward;
import com.galberia.services.UserSerializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppRun;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {
  private StubServer server;

  @Before public void startServer() {
    server = AppRun.startServer();
  }

  @After public void stopServer() {
    server.stop();
  }

  /** Sets an offer's dates, days from today. */
  private void offer(int index, int startDays, int endDays) {
    // Uses the offers array as it stands at call time, so after entries are prepended the same
    // index points at a different offer. Dates are ISO yyyy-MM-dd strings; for example, offer(1,
    // -30, 0) starts the offer thirty days ago and ends it today.
    JsonObject offer = server.state().getAsJsonArray("offers").get(index).getAsJsonObject();
    offer.addProperty("start_date", LocalDate.now().plusDays(startDays).toString());
    offer.addProperty("end_date", LocalDate.now().plusDays(endDays).toString());
  }

  private List<String> rowTexts(ListView list, int position) {
    // Passing a null convertView makes the adapter inflate and bind a new row, so this works even
    // when the list has never been laid out.
    View row = list.getAdapter().getView(position, null, list);
    List<String> texts = new ArrayList<>();
    collect(row, texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    // Skips a hidden view together with all of its children, and also skips empty TextViews, so
    // the result holds only text a member would see. The walk is depth-first in child order, so a
    // row's section header comes first and can be checked with get(0).
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
    if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
    }
  }

  /**
   * The one-slot array hands the started activity back to the caller along with the list. The wait
   * for at least one row is needed because the list fills in asynchronously after the server
   * replies.
   */
  private ListView newsScreen(Activity[] screen) {
    screen[0] = AppRun.start(new Intent(string(R.string.INTENT_NEWS_OFFERS)));
    ListView list = screen[0].findViewById(R.id.NewsV2_lv_PullToRefresh);
    AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    return list;
  }

  /**
   * Returns the read_via of the first read recorded for newsId, or null if the server has none for
   * it.
   */
  private String readVia(String newsId) {
    for (JsonElement read : server.state().getAsJsonArray("news_reads")) {
      if (read.getAsJsonObject().get("news_id").getAsString().equals(newsId)) return read.getAsJsonObject().get("read_via").getAsString();
    }
    return null;
  }

  @Test public void newsAndOffersListsLiveOffersThenNewsAndReportsReads() {
    // Takes the date four months ahead and forces the year to 1990. The month gap stays four,
    // which the birth-month countdown asserted below depends on.
    server.state().getAsJsonArray("users").get(0).getAsJsonObject()
        .addProperty("birthday", LocalDate.now().plusMonths(4).withYear(1990).toString());
    Ui.signIn(server, "member@example.com", "secret123");
    // Offer 0 ended yesterday and drops out. Offer 1 ends today and shows "Expires Today". Offer 2
    // started yesterday and runs three more days.
    offer(0, -30, -1);
    offer(1, -30, 0);
    offer(2, -1, 3);
    com.google.gson.JsonArray offers = new com.google.gson.JsonArray(); // a birthday reward first: the banner's, not a row
    offers.add(com.google.gson.JsonParser.parseString("{\"id\": 9, \"title\": \"Your Birthday Reward\", \"image\": \"/b.png\"}"));
    // Prepending shifts every seeded offer up one index. As a result, offer(0, ...) on the next
    // line gives the birthday entry live dates, and the expired offer does not come back.
    offers.addAll(server.state().getAsJsonArray("offers"));
    server.state().add("offers", offers);
    offer(0, -1, 30);
    // Stores a push as the last read source together with a push message. One of the three reads
    // should then be reported as "push", which is checked for news id 2.
    AppSession.getInstance().getPreferences().putString(Constants.LAST_READ_SOURCE, string(R.string.str_read_via_push));
    AppSession.getInstance().getPreferences().putString(Constants.LAST_PUSH_MESSAGE, "Winter Menu Is Here");
    Activity[] screen = new Activity[1];
    ListView list = newsScreen(screen);

    // Five rows: the two live offers plus three news items. The section headers sit inside the
    // first row of each section, which is why rows 0 and 2 start with "Offers" and "News".
    assertEquals(5, list.getAdapter().getCount());
    List<String> first = rowTexts(list, 0);
    assertEquals("Offers", first.get(0));
    assertTrue(first.contains("Half-Price Appetizers"));
    assertTrue(first.contains("Expires Today"));
    assertTrue(rowTexts(list, 1).contains("Birthday Burger"));
    // An expiry other than today is shown as MM/dd/yyyy. java.sql.Date.valueOf turns the LocalDate
    // into a Date that SimpleDateFormat can format.
    assertTrue(rowTexts(list, 1).contains("Expires " + new java.text.SimpleDateFormat("MM/dd/yyyy")
        .format(java.sql.Date.valueOf(LocalDate.now().plusDays(3)))));
    assertEquals("News", rowTexts(list, 2).get(0));
    assertTrue(rowTexts(list, 2).contains("New Location in Vancouver"));

    // Reads reach the server asynchronously, so the test waits until all three have been recorded,
    // one per news item, before checking how each was read.
    AppRun.await(() -> server.state().has("news_reads") && server.state().getAsJsonArray("news_reads").size() == 3);
    assertEquals("app", readVia("1"));
    assertEquals("push", readVia("2"));
    assertEquals("app", readVia("3"));
    assertEquals(3, User.fetchBadgeCount(screen[0]));
    assertTrue(AppRun.visibleTexts(screen[0]).contains("4 months until your birth month"));

    // The detail receives a list of rewards and an index into it. The test looks the name up
    // through that index rather than assuming the index equals the row position.
    list.performItemClick(null, 1, 0);
    Intent detail = nextStarted(screen[0]);
    assertEquals(string(R.string.INTENT_NEWSOFFERS_DETAIL), detail.getAction());
    List<UserReward> shown = (List<UserReward>) detail.getSerializableExtra(string(R.string.Extra_UserReward_List));
    assertEquals("Birthday Burger", shown.get(detail.getIntExtra(string(R.string.Extra_UserReward_Index), -1)).getName());

    android.widget.ListAdapter before = list.getAdapter(); // a pull builds the new list aside
    server.state().getAsJsonArray("news").remove(0);
    SwipeRefreshLayout swipe = screen[0].findViewById(R.id.view_pull_to_refresh);
    pull(swipe);
    // The test waits for both a new adapter instance and a stopped spinner. The old adapter still
    // counting 5 shows it was replaced rather than changed in place.
    AppRun.await(() -> list.getAdapter() != before && !swipe.isRefreshing());
    assertEquals(5, before.getCount());
    assertEquals(4, list.getAdapter().getCount());
    // With the server stopped, the next pull's request cannot succeed. That pull exercises the
    // failure path.
    server.stop();
    pull(swipe);
    AppRun.await(() -> !swipe.isRefreshing()); // a failed pull stops the spinner
  }

  /** Pulls the list down as a member does: the spinner shows and the screen's refresh runs. */
  private static void pull(SwipeRefreshLayout swipe) {
    try {
      // setRefreshing(true) alone does not call the listener. The listener is therefore read from
      // the library's private field. If that field is renamed, the lookup fails and the test stops
      // with an IllegalStateException.
      java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
      listener.setAccessible(true);
      // The spinner is turned on before onRefresh runs, matching the order of a real drag, so the
      // screen's handler sees a refresh already in progress.
      swipe.setRefreshing(true);
      ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Test public void newsDeletedInEditModeCanBeUndoneAndIsDeletedOnTheServer() {
    Ui.signIn(server, "member@example.com", "secret123");
    // Offers 0 and 2 are expired, leaving one live offer and three news items, so there are four
    // rows.
    offer(0, -30, -1);
    offer(2, -30, -1);
    Activity[] screen = new Activity[1];
    ListView list = newsScreen(screen);
    assertEquals(4, list.getAdapter().getCount());
    click(screen[0], R.id.NewsV2_edit);
    assertEquals(string(R.string.str_news_done), ((TextView) screen[0].findViewById(R.id.NewsV2_edit)).getText().toString());

    // The freshly built row is bound to the adapter's data, so pressing its delete icon removes
    // the item from the live adapter.
    list.getAdapter().getView(1, null, list).findViewById(R.id.ib_icon_delete).performClick();
    assertEquals(3, list.getAdapter().getCount());
    AlertDialog undo = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Deleted: New Location in Vancouver", shadowOf(undo).getMessage().toString());
    undo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    // Runs the work the dialog posted to the main looper, so the restored row is back before the
    // count is checked.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals(4, list.getAdapter().getCount());
    assertTrue(rowTexts(list, 1).contains("New Location in Vancouver"));

    list.getAdapter().getView(1, null, list).findViewById(R.id.ib_icon_delete).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppRun.await(() -> server.state().has("news_deletions") && server.state().getAsJsonArray("news_deletions").size() == 1);
    assertEquals("1", server.state().getAsJsonArray("news_deletions").get(0).getAsJsonObject().get("news_id").getAsString());

    // Built with a controller instead of AppRun.start so the test can later pause and stop this
    // exact instance. Only three rows should load because news 1 was deleted on the server.
    org.robolectric.android.controller.ActivityController<CustomNewsRewardsActivity> controller = org.robolectric.Robolectric
        .buildActivity(CustomNewsRewardsActivity.class, new Intent(string(R.string.INTENT_NEWS_OFFERS))).setup();
    ListView again = controller.get().findViewById(R.id.NewsV2_lv_PullToRefresh);
    AppRun.await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
    click(controller.get(), R.id.NewsV2_edit);
    // Row 0 is the live offer. A swipe on it shows a toast and leaves the count at 3.
    swipe(again, 0);
    assertEquals(string(R.string.str_offers_cannotdelete), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    assertEquals(3, again.getAdapter().getCount());
    swipe(again, 2);
    assertEquals(2, again.getAdapter().getCount());
    // The second deletion, news id 3 from the swipe on row 2, is awaited only after the screen has
    // been paused and stopped.
    controller.pause().stop();
    AppRun.await(() -> server.state().getAsJsonArray("news_deletions").size() == 2);
    assertEquals("3", server.state().getAsJsonArray("news_deletions").get(1).getAsJsonObject().get("news_id").getAsString());
  }

  /** Swipes the row sideways over most of the list's width. */
  private static void swipe(ListView list, int position) {
    // Measures and lays the list out at a fixed 480 by 800 pixels so its children exist and have
    // positions. The child index is the adapter position minus the first visible position.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    View row = list.getChildAt(position - list.getFirstVisiblePosition());
    float y = row.getTop() + row.getHeight() / 2f;
    // The gesture goes down at x=10, moves to 40, then moves to 80% of the width (384 px at this
    // size), all at the row's vertical middle. The events are stamped 0, 100 and 200 ms, and the
    // up event is at 300 ms.
    float[] xs = {10, 40, list.getWidth() * 0.8f};
    int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE};
    for (int i = 0; i < xs.length; i++) list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 100, actions[i], xs[i], y, 0));
    list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 300, android.view.MotionEvent.ACTION_UP, xs[2], y, 0));
    // Idles the main looper so posted callbacks run before the caller checks the adapter.
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  @Test public void offerDetailPagesThroughOffersAndRedeemsTheConfirmedOne() {
    Ui.signIn(server, "member@example.com", "secret123");
    offer(0, -30, -1);
    offer(1, -30, 0);
    // This offer starts in two days. It still appears as the second detail page, labelled with a
    // "Starts" date rather than an expiry.
    offer(2, 2, 20);
    Activity[] news = new Activity[1];
    ListView list = newsScreen(news);
    list.performItemClick(null, 0, 0);
    androidx.fragment.app.FragmentActivity detail = (androidx.fragment.app.FragmentActivity) AppRun.start(nextStarted(news[0]));
    List<String> texts = AppRun.visibleTexts(detail);
    assertTrue(texts.contains("Half-Price Appetizers"));
    assertTrue(texts.contains("Expires Today"));

    androidx.viewpager.widget.ViewPager pager = detail.findViewById(R.id.NewsV2_detail_pager);
    click(detail, R.id.btnNext);
    assertEquals(1, pager.getCurrentItem());
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // Start dates are formatted as MMM dd, yyyy in the US locale, for example "Jan 05, 2027".
    assertTrue(AppRun.visibleTexts(detail).contains("Starts " + new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US)
        .format(java.sql.Date.valueOf(LocalDate.now().plusDays(2)))));
    click(detail, R.id.btnPrevious);
    assertEquals(0, pager.getCurrentItem());

    // The pager can keep neighbouring pages attached, so the fragment list may hold more than one
    // page. The page is picked by its "index" argument, not by its place in that list.
    for (androidx.fragment.app.Fragment page : detail.getSupportFragmentManager().getFragments()) {
      if (page.getArguments().getInt("index") == 0) page.getView().findViewById(R.id.fragment_newsdetailv2_btnRedeem).performClick();
    }
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Intent redeem = nextStarted(detail);
    assertEquals(string(R.string.INTENT_REDEEM_ANIMATION), redeem.getAction());
    assertEquals("Half-Price Appetizers", ((UserReward) redeem.getSerializableExtra("reward")).getName());
    assertTrue(detail.isFinishing());
  }

  @Test public void redeemPointsUnlocksAffordableRewardsAndConfirmsTheChosenOne() {
    com.google.gson.JsonArray rewards = server.state().getAsJsonArray("rewards");
    com.google.gson.JsonElement cheapest = rewards.get(0);
    // Swaps the first and fifth rewards using the saved reference.
    rewards.set(0, rewards.get(4)); // 500, 100, 200, 350, 50 points
    rewards.set(4, cheapest);
    Ui.signIn(server, "member@example.com", "secret123");
    CustomHomeActivity home = org.robolectric.Robolectric.buildActivity(CustomHomeActivity.class).setup().get();
    // The wait covers both the enabled button and the loaded balance, because which rewards are
    // unlocked depends on the balance.
    AppRun.await(() -> home.findViewById(R.id.btn_redeem).isEnabled() && AppSession.getInstance().getBalance() != null);
    click(home, R.id.btn_redeem);
    Activity chooser = AppRun.start(nextStarted(home));
    ListView list = chooser.findViewById(R.id.LL_Redeemable);
    assertEquals(5, list.getAdapter().getCount());
    // In the redemption test below, taking 100 points leaves 20, so the member starts with 120.
    // That makes the 500-point row locked and the 100-point row open.
    assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_item_locked).getVisibility());
    assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.img_item_locked).getVisibility());
    list.performItemClick(null, 2, 0);
    // The 200-point row is locked, so clicking it starts nothing.
    assertNull(shadowOf(chooser).peekNextStartedActivity());

    list.performItemClick(null, 1, 0);
    Intent detailIntent = nextStarted(chooser);
    // The chooser marks the detail it opens with this boolean extra, and that detail shows the
    // redeem header instead of the offers header.
    assertTrue(detailIntent.getBooleanExtra("fromRedeemabales", false));
    Activity detail = AppRun.start(detailIntent);
    assertEquals(string(R.string.str_rewards_redeem), ((TextView) detail.findViewById(R.id.NewsV2_detail_header)).getText().toString());
    assertTrue(AppRun.visibleTexts(detail).contains("Free Side of Fries"));
    androidx.viewpager.widget.ViewPager pager = detail.findViewById(R.id.NewsV2_detail_pager);
    assertEquals(0, pager.getCurrentItem());
    for (androidx.fragment.app.Fragment page : ((androidx.fragment.app.FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
      if (page.getArguments().getInt("index") == 0) page.getView().findViewById(R.id.fragment_newsdetailv2_btnRedeem).performClick();
    }
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Intent redeem = nextStarted(detail);
    assertEquals(string(R.string.INTENT_REDEEM_ANIMATION), redeem.getAction());
    assertEquals(2, redeem.getIntExtra("RedeemableId", -1));
    assertEquals(100.0, redeem.getDoubleExtra("PointsToRedeem", 0), 0);
  }

  private Intent redeemIntent(int redeemableId, double points) {
    // Starts the redeem-animation screen directly with a reward id and a point cost, skipping the
    // chooser and the detail screens.
    return new Intent(string(R.string.INTENT_REDEEM_ANIMATION)).putExtra("RedeemableId", redeemableId).putExtra("PointsToRedeem", points);
  }

  private Dialog awaitFailure(String message) {
    // Polls until the latest dialog has the error TextView with exactly this message, then returns
    // that dialog so its help button can be tested.
    AppRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.redemption_tv_errormsg) != null
        && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.redemption_tv_errormsg)).getText().toString()));
    return ShadowDialog.getLatestDialog();
  }

  @Test public void redemptionTakesThePointsOnTheServerAndReportsRefusals() {
    Ui.signIn(server, "member@example.com", "secret123");
    Activity redeeming = AppRun.start(redeemIntent(2, 100));
    Intent code = nextStarted(redeeming);
    assertEquals(string(R.string.INTENT_REDEEM_POST_ANIMATION), code.getAction());
    RedeemInfo info = (RedeemInfo) code.getSerializableExtra(string(R.string.INTENT_Extra_RedeemInfo));
    assertEquals("Free Side of Fries", info.getName());
    assertEquals(8, info.getTrackingCode().length());
    // Redeeming 100 points leaves 20 on the server. The session holds the same total as a string,
    // and it is flagged for a refresh.
    assertEquals(20, server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("total_credits").getAsInt());
    assertEquals("20", AppSession.getInstance().getUser().getTotalCredits());
    assertTrue(AppSession.getInstance().isRefreshRequired());

    // Asking again for the same reward is refused because an unused code exists. The help button
    // then reads "view code" and opens the account history.
    Activity again = AppRun.start(redeemIntent(2, 100));
    Dialog failure = awaitFailure("You already have an unused code for this reward.");
    Button help = failure.findViewById(R.id.redemption_btn_help);
    assertEquals(string(R.string.str_ViewCode), help.getText().toString());
    help.performClick();
    assertEquals(string(R.string.INTENT_ACCOUNT_HISTORY), nextStarted(again).getAction());

    // The cost of 50 is more than the 20 points left. The refusal leaves the server's credits
    // unchanged.
    AppRun.start(redeemIntent(1, 50));
    Dialog tooFew = awaitFailure("You do not have enough points for this reward.");
    assertEquals(string(R.string.str_need_help), ((Button) tooFew.findViewById(R.id.redemption_btn_help)).getText().toString());
    assertEquals(20, server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("total_credits").getAsInt());

    ConnectivityManager connectivity = (ConnectivityManager) AppSession.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    // With no active network the app reports missing access in a dialog, which is awaited as the
    // outcome of this attempt.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    AppRun.start(redeemIntent(1, 50));
    Ui.awaitDialog(string(R.string.no_network_access));
  }

  private RedeemInfo redemption(int minutesLeft) {
    // The expiry string includes a numeric zone offset, such as +0000, and is parsed by the app's
    // own Gson. A negative minutesLeft gives a code that has already expired.
    String expiry = java.time.ZonedDateTime.now().plusMinutes(minutesLeft).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"));
    return UserSerializer.GSON.fromJson("{\"name\": \"Free Dessert\", \"tracking_code\": \"AB12CD34\", \"expiring_on\": \"" + expiry + "\"}", RedeemInfo.class);
  }

  @Test public void redemptionCodeShowsTheQrCodeAndCountsDownToItsExpiry() {
    Ui.signIn(server, "member@example.com", "secret123");
    Intent intent = new Intent(string(R.string.INTENT_REDEEM_POST_ANIMATION)).putExtra(string(R.string.INTENT_Extra_RedeemInfo), redemption(10));
    Activity page = AppRun.start(intent);
    assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.Redeem_qr_code)).getDrawable()).getBitmap());
    assertTrue(AppRun.visibleTexts(page).contains("AB12CD34"));
    String timer = ((TextView) page.findViewById(R.id.Redeem_timer)).getText().toString();
    // A few seconds may pass before the screen draws, so 0:09:5x is also accepted. The assertion
    // message shows the actual text if it fails.
    assertTrue(timer, timer.equals("Expires in 0:10:00") || timer.startsWith("Expires in 0:09:5"));
    page.onBackPressed();
    // Back does not close the code screen. Only Done leaves it.
    assertFalse(page.isFinishing());
    click(page, R.id.Redeem_done);
    Intent home = nextStarted(page);
    assertEquals(string(R.string.INTENT_HOME), home.getAction());
    // Comparing the whole flags value checks that CLEAR_TOP is the only flag set.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

    Intent fromList = new Intent(string(R.string.INTENT_REDEEM_POST_ANIMATION)).putExtra(string(R.string.INTENT_Extra_RedeemInfo), redemption(-1))
        .putExtra(string(R.string.INTENT_Extra_isFromRedemptionList), true);
    Activity old = AppRun.start(fromList);
    assertEquals(string(R.string.str_code_expired), ((TextView) old.findViewById(R.id.Redeem_timer)).getText().toString());
    click(old, R.id.Redeem_done);
    // When opened from the redemption list, Done just finishes the screen instead of starting
    // home.
    assertTrue(old.isFinishing());
  }

  @Test public void accountHistoryShowsCheckinsAndRedemptionsAndReplaysACode() {
    server.state().add("checkins", com.google.gson.JsonParser.parseString("["
        + "{\"checkin_id\": 1, \"user_id\": 1, \"location_id\": 101, \"amount\": 12.00, \"points_earned\": 120,"
        + " \"created_at\": \"2026-11-28\", \"checkin_amount_pending\": false},"
        + "{\"checkin_id\": 2, \"user_id\": 1, \"location_id\": 102, \"amount\": 18.75, \"points_earned\": 187,"
        + " \"created_at\": \"2026-12-10\", \"checkin_amount_pending\": true}]"));
    Ui.signIn(server, "member@example.com", "secret123");
    // The redemption must finish before the history is opened, otherwise its row would be missing.
    AppRun.await(() -> nextStarted(AppRun.start(redeemIntent(1, 50))) != null);
    Activity history = AppRun.start(new Intent(string(R.string.INTENT_ACCOUNT_HISTORY)));
    ListView list = history.findViewById(R.id.AccountHistory_lv_PullToRefresh);
    AppRun.await(() -> list.getAdapter() != null);
    // Three rows: the new redemption, then the pending check-in, then the settled one. Each row's
    // points use its own colour.
    assertEquals(3, list.getAdapter().getCount());
    View redemption = list.getAdapter().getView(0, null, list);
    assertTrue(rowTexts(list, 0).contains("Free Soft Drink"));
    assertTrue(rowTexts(list, 0).contains("(-50)"));
    assertEquals(history.getColor(R.color.AccountHistory_text_point_positive),
        ((TextView) redemption.findViewById(R.id.AccountHistory_body_points)).getCurrentTextColor());
    assertEquals(View.VISIBLE, redemption.findViewById(R.id.AccountHistory_deatils_arrow).getVisibility());
    View pending = list.getAdapter().getView(1, null, list);
    assertEquals("Grill House Pearl District", ((TextView) pending.findViewById(R.id.AccountHistory_body_title)).getText().toString());
    assertEquals(history.getColor(R.color.AccountHistory_text_point_pending),
        ((TextView) pending.findViewById(R.id.AccountHistory_body_points)).getCurrentTextColor());
    assertEquals(history.getColor(R.color.AccountHistory_text_point_negative),
        ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.AccountHistory_body_points)).getCurrentTextColor());

    list.performItemClick(null, 0, 0);
    Intent replay = nextStarted(history);
    assertEquals(string(R.string.INTENT_REDEEM_POST_ANIMATION), replay.getAction());
    assertTrue(replay.getBooleanExtra(string(R.string.INTENT_Extra_isFromRedemptionList), false));
    assertEquals("Free Soft Drink", ((RedeemInfo) replay.getSerializableExtra(string(R.string.INTENT_Extra_RedeemInfo))).getName());

    // The second member has no history, so the empty-state text shows.
    Ui.signIn(server, "sam@example.com", "burger789");
    Activity empty = AppRun.start(new Intent(string(R.string.INTENT_ACCOUNT_HISTORY)));
    AppRun.await(() -> empty.findViewById(R.id.text_no_record_available).getVisibility() == View.VISIBLE);

    // With no user in the session, opening the history shows a dialog asking the member to sign
    // in.
    AppSession.getInstance().setUser(null);
    AppRun.start(new Intent(string(R.string.INTENT_ACCOUNT_HISTORY)));
    Ui.awaitDialog(string(R.string.str_session_required));
  }
}
