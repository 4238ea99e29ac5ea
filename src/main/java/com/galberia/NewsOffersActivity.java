/*
 * Loads the signed-in user's news and rewards from the server and shows them in one
 * pull-to-refresh list, with offers first and news after. initViews starts fetchNews, whose
 * success callback stores the response in newsData, warms the image cache and runs NewsLoadTask.
 * That task rebuilds newsItems and birthdayRewards off the main thread, drops expired rewards,
 * labels the rest and collects unread news ids, which sendReadStatus reports as read receipts. On
 * the main thread it then binds a fresh adapter, updates the birthday banner and badge count, and
 * opens any reward passed in by intent. News rows can be swiped away only while edit mode enables
 * swiping, and the server delete runs only when the undo is discarded.
 */
package com.galberia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adapters.NewsOffersAdapter;
import com.galberia.constants.Constants;
import com.galberia.core.Analytics;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.network.ApiErrorMessage;
import com.galberia.network.NewsOffersRequest;
import com.galberia.network.ReadReceiptRequest;
import com.galberia.services.DialogHelper;
import com.galberia.utils.AppUtils;
import com.galberia.utils.ConnectionErrorHandler;
import com.galberia.utils.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Lists the user's news and offers, with swipe-to-delete for news items.
 */
@Deprecated
public class NewsOffersActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Pull-to-refresh container; its spinner is stopped on the success, error and offline paths of
	 * a load.
	 */
	protected SwipeRefreshLayout swipeRefresh;
	
	protected ListView newsList;
	/**
	 * Kept so onDestroy can cancel a request that is still in flight.
	 */
	protected NewsOffersRequest<UserNotificationAndRewards> offersRequest;
	protected final long refreshIntervalMs = 60 * 60 * 1000;
	
	/**
	 * Set to true once the user pulls to refresh; the not-logged-in and offline branches check it
	 * before stopping the spinner.
	 */
	protected Boolean refreshing = false;
	
	protected TextView emptyText = null;
	
	protected ListView activeList = null;
	
	/**
	 * Built in setUpSwipeList with swiping disabled; setEditMode turns swiping on and off.
	 */
	protected de.timroes.swipetodismiss.SwipeDismissList swipeController = null;
	
	/**
	 * Last server response, null until the first successful fetch; read by NewsLoadTask,
	 * openNewsDetail and hasNotifications.
	 */
	protected UserNotificationAndRewards newsData = null;
	protected NewsOffersAdapter newsAdapter = null;
	/**
	 * Rows shown by the adapter. Each load swaps in a new list object, so the adapter has to be
	 * recreated to show it, which onPostExecute does.
	 */
	protected ArrayList<UserNotificationV2> newsItems = new ArrayList<UserNotificationV2>();
	/**
	 * Rewards whose name contains "birthday reward" are kept here rather than in newsItems and are
	 * shown only through the birthday banner.
	 */
	protected ArrayList<UserReward> birthdayRewards = new ArrayList<UserReward>();
	protected DateFormatter dateHelper;
	/**
	 * 7 * 24 = 168 hours, one week; rewards ending after 48 hours but within this window get the
	 * THIS_WEEK label.
	 */
	protected int expiryWindowHours = 7 * 24;
	/**
	 * Current time after a format-and-parse round trip through parseFormat, so it has the same
	 * precision as the parsed end dates.
	 */
	protected Date today;
	protected SimpleDateFormat parseFormat;
	protected SimpleDateFormat expiryFormat;
	private DialogHelper dialogHelper = null;
	/**
	 * Reward id from the launching intent; -1 means none. It is reset to -1 once opened, so later
	 * reloads do not open it again.
	 */
	private long pendingRewardId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setScreenMode(Window.FEATURE_NO_TITLE);
		
		open(R.layout.activity_news_v2, true);
		
		emptyText = (TextView) findViewById(R.id.no_news_text);
		
		// Read before initViews starts the load, so openPendingReward can find it after the first
		// results arrive.
		pendingRewardId = getIntent().getLongExtra(getString(R.string.Extra_Reward_ID), -1);
		
		initViews();
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}
	
	@SuppressWarnings("deprecation")
	protected void showBirthdayOffer() {
		// The banner appears only when the resource flag is on and the user has a non-empty
		// birthday string.
		if (getResources().getBoolean(R.bool.enableBirthdayOfferOnNews) && AppSession.getInstance().getUser().getBirthday() != null && !AppSession.getInstance().getUser().getBirthday().equals("")) {
			findViewById(R.id.rl_birthDayOffer).setVisibility(View.VISIBLE);
			
			DateFormatter dateFormatter = new DateFormatter(this);
			Date birthDate = dateFormatter.parseDate(this, AppSession.getInstance().getUser().getBirthday());
			// Date.getMonth and Calendar.MONTH are both zero-based, so the two months can be
			// compared directly.
			int birthDayMonth = birthDate.getMonth();
			
			Calendar currCal = Calendar.getInstance();
			int currentMonth = currCal.get(Calendar.MONTH);
			int monthsRemaining = 11;
			int monthsDiff;
			// Months until the birth month, wrapping across the year. Example: current month March
			// (2) and birthday May (4) give 4 - 2 = 2; current month October (9) and birthday
			// January (0) give 12 - 9 = 3, then 0 + 3 = 3; the same month gives 0.
			if (birthDayMonth >= currentMonth) {
				monthsDiff = birthDate.getMonth() - Calendar.getInstance().get(Calendar.MONTH);
				monthsRemaining = monthsDiff;
			} else {
				monthsRemaining = 12 - Calendar.getInstance().get(Calendar.MONTH);
				monthsDiff = birthDate.getMonth() + monthsRemaining;
				monthsRemaining = monthsDiff;
			}
			
			// In the birth month with at least one birthday reward, the available panel shows the
			// days left in this month. Example: day 12 of a 30-day month shows 18.
			if (monthsRemaining == 0 && birthdayRewards.size() != 0) {
				findViewById(R.id.rl_birthdayOfferAvail).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_offerUnavailText).setVisibility(View.INVISIBLE);
				monthsDiff = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) - Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				monthsDiff = Math.abs(monthsDiff);
				
				((TextView) findViewById(R.id.tv_days_remaining)).setText(String.valueOf(monthsDiff));
				findViewById(R.id.rl_birthDayOffer).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openBirthdayDetail(0);
					}
				});
			} else {
				// In the birth month but with no birthday reward, the counter shows 11 months.
				if (monthsRemaining == 0) {
					monthsRemaining = 11;
				}
				
				findViewById(R.id.tv_offerUnavailText).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_birthdayOfferAvail).setVisibility(View.INVISIBLE);
				// When the birth month is next month, the count is shown in days left in the
				// current month instead of as "1 months".
				if (monthsRemaining == 1) {
					monthsDiff = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) - Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					((TextView) findViewById(R.id.tv_offerUnavailText)).setText(String.format("%d days until your birth month", monthsDiff));
				} else {
					((TextView) findViewById(R.id.tv_offerUnavailText)).setText(String.format("%d months until your birth month", monthsRemaining));
				}
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// A full reload happens only when the session asks for a refresh; otherwise only the
		// badges are redrawn from the session's cached rows.
		if (AppSession.getInstance().getUser() != null && AppSession.getInstance().isRefreshRequired()) {
			initViews();
			showBirthdayOffer();
		} else {
			refreshBadges();
		}
	}
	
	/**
	 * Refresh the display of the badges on the news feed
	 */
	protected void refreshBadges() {
		// The catch also covers newsAdapter still being null when no load has finished yet.
		try {
			if (getResources().getBoolean(R.bool.doShowBadges) && AppSession.getInstance().getNewsItems() != null) {
				newsItems = AppSession.getInstance().getNewsItems();
				if (newsItems != null) {
					newsAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			if (!AppSession.getInstance().isReleaseBuild()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Wires the list, refresh spinner and swipe controller and starts a load. It is called from
	 * onCreate and from onRestart, so these listeners are rebuilt on each call.
	 */
	protected void initViews() {
		dateHelper = new DateFormatter(this);
		newsList = (ListView) findViewById(R.id.NewsV2_lv_PullToRefresh);
		
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.view_pull_to_refresh);
		swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_spinner_color);
		
		activeList = newsList;
		setUpSwipeList(newsList);
		
		// Online and logged in: fetch without a progress dialog, since the spinner already shows.
		// Logged out: stop the spinner and show the not-logged-in text. Offline: stop the spinner,
		// show the connection error, and show the empty panel only if nothing is loaded.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
				refreshing = true;
				if (AppUtils.isNetworkAvailable(NewsOffersActivity.this)) {
					if (AppSession.getInstance().getUser() != null) {
						findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
						fetchNews(false);
					} else {
						if (refreshing) {
							swipeRefresh.setRefreshing(false);
						}
						findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
						emptyText.setText(getResources().getString(R.string.news_not_logged_in));
						if (isEditable())
							findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
					}
				} else {
					if (refreshing) {
						swipeRefresh.setRefreshing(false);
					}
					ConnectionErrorHandler.show(NewsOffersActivity.this);
					if (newsItems.size() == 0 && birthdayRewards.size() == 0) {
						findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		newsList.setOnItemClickListener(this);
		
		// First load, with the same branches as a pull but with a progress dialog. When offline,
		// the list is hidden entirely.
		if (AppUtils.isNetworkAvailable(NewsOffersActivity.this)) {
			newsList.setVisibility(View.VISIBLE);
			if (AppSession.getInstance().getUser() != null) {
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
				fetchNews(true);
			} else {
				if (refreshing) {
					swipeRefresh.setRefreshing(false);
				}
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
				emptyText.setText(getResources().getString(R.string.news_not_logged_in));
				if (isEditable())
					findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
			}
		} else {
			if (refreshing) {
				swipeRefresh.setRefreshing(false);
			}
			ConnectionErrorHandler.show(this);
			newsList.setVisibility(View.GONE);
			findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
			// The empty message is replaced only when no rows or birthday rewards are loaded.
			if (newsItems.size() == 0 && birthdayRewards.size() == 0) {
				if (AppSession.getInstance().getUser() != null)
					emptyText.setText(getResources().getString(R.string.news_offer_unavailable_v2));
				else
					emptyText.setText(getResources().getString(R.string.news_not_logged_in));
			}
		}
	}
	
	protected void setUpSwipeList(ListView newActiveList) {
		de.timroes.swipetodismiss.SwipeDismissList.UndoMode swipeMode = de.timroes.swipetodismiss.SwipeDismissList.UndoMode.SINGLE_UNDO;
		
		// Only news items can be swiped away; offers are refused
		swipeController = new de.timroes.swipetodismiss.SwipeDismissList(newActiveList, new de.timroes.swipetodismiss.SwipeDismissList.OnDismissCallback() {
			
			@Override
			public de.timroes.swipetodismiss.SwipeDismissList.Undoable onDismiss(AbsListView listView, final int position) {
				final UserNotificationV2 news = newsAdapter.getNotification(position);
				
				try {
					
					if (AppUtils.isNetworkAvailable(NewsOffersActivity.this)) {
						// Offer rows and missing rows are refused: a toast, a redraw that restores
						// the row, and an analytics failure event.
						if (news != null && news.isNews()) {
							newsAdapter.removeNotification(position);
							
							return new de.timroes.swipetodismiss.SwipeDismissList.Undoable() {
								@Override
								public void discard() {
									try {
										// The server delete passes null listeners, so its reply is
										// not observed. The success event is logged once the call
										// returns without throwing.
										UserNotificationAndRewards.deleteNews(NewsOffersActivity.this, news.getNotifications().getId(), null, null);
										Bundle gaBundle = new Bundle();
										gaBundle.putString(getString(R.string.ga_event_DeleteNews), getString(R.string.ga_action_NewsDeletionSuccess));
										Analytics.logEvent(getString(R.string.ga_Screen_Notifications), gaBundle);
									} catch (Exception e) {
										if (!AppSession.getInstance().isReleaseBuild()) {
											e.printStackTrace();
										}
									}
								}
								
								@Override
								public void undo() {
									// Undo puts the same item back at the position it was swiped
									// from.
									newsAdapter.insertNotification(position, news);
								}
								
								@Override
								public String getTitle() {
									return getString(R.string.str_news_deleted) + news.getNotifications().getMessage();
								}
							};
						} else {
							Toast.makeText(NewsOffersActivity.this, getString(R.string.str_offers_cannotdelete), Toast.LENGTH_SHORT).show();
							refreshList();
							Bundle gaBundle = new Bundle();
							gaBundle.putString(getString(R.string.ga_event_DeleteNews), getString(R.string.ga_action_NewsDeletionFailure));
							Analytics.logEvent(getString(R.string.ga_Screen_Notifications), gaBundle);
							return null;
						}
					} else {
						// Offline: nothing is removed; the row is redrawn and any pending undo is
						// dropped.
						ConnectionErrorHandler.show(NewsOffersActivity.this);
						refreshList();
						return null;
					}
				} catch (Exception e) {
					if (!AppSession.getInstance().isReleaseBuild()) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			// Redraws the list so a refused row reappears, then clears the controller's pending
			// undo.
			private void refreshList() {
				newsAdapter.notifyDataSetChanged();
				swipeController.discardUndo();
			}
			
		}, swipeMode);

		swipeController.setRequireTouchBeforeDismiss(false);
		
		if (swipeMode == de.timroes.swipetodismiss.SwipeDismissList.UndoMode.MULTI_UNDO) {
			swipeController.setUndoMultipleString(null);
		}
		// The edit view's tag holds the current mode, and a null tag counts as off, so the first
		// tap turns editing on. The catch also takes NoSuchFieldError; in that case swiping stays
		// disabled.
		try {
			setEditMode(false);
			final TextView editView = (TextView) findViewById(R.id.NewsV2_edit);
			editView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (editView.getTag() != null && (Boolean) editView.getTag()) {
						editView.setTag(false);
						setEditMode(false);
						editView.setText(R.string.str_news_edit);
					} else {
						editView.setTag(true);
						setEditMode(true);
						editView.setText(R.string.str_news_done);
					}
				}
			});
		} catch (Exception | NoSuchFieldError e) {
			if (!AppSession.getInstance().isReleaseBuild()) {
				e.printStackTrace();
			}
			setEditMode(false);
		}
		
	}
	
	/**
	 * Swiping is allowed only while editing; a toast tells the user when editing turns on.
	 */
	protected void setEditMode(boolean enable) {
		try {
			swipeController.setSwipeDisabled(!enable);
			if (enable) {
				Toast.makeText(this, R.string.message_news_editing_enabled, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			if (!AppSession.getInstance().isReleaseBuild()) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Commits a pending swipe deletion before the screen stops. isEditable returns false in
		// this class, so this runs only where it is overridden to return true.
		if (isEditable())
			swipeController.discardUndo();
	}
	
	@Override
	protected void onDestroy() {
		if (offersRequest != null) {
			offersRequest.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Saves the badge count under the user's id: unread rewards if the business asks for the count
	 * to decrease, otherwise all rewards, and 0 for a null or empty list. Example: 5 rewards, 2
	 * with no read time, gives 2 or 5.
	 */
	protected void updateBadgeCount(ArrayList<UserReward> rewardList) {
		try {
			int count = 0;
			if (rewardList != null && rewardList.size() > 0) {
				if (AppSession.getInstance() != null && AppSession.getInstance().getBusiness() != null && AppSession.getInstance().getBusiness().decreaseBadgeCount()) {
					count = countUnreadRewards(rewardList);
				} else {
					count = rewardList.size();
				}
			}
			if (AppSession.getInstance().getUser() != null) { // Values will be saved under the user's
				// account
				User.saveBadgeCount(this, count, AppSession.getInstance().getUser().getUserId());
			}
		} catch (Exception e) {
			if (!AppSession.getInstance().isReleaseBuild()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A reward counts as unread when its read time is null.
	 */
	protected int countUnreadRewards(ArrayList<UserReward> rewardList) {
		int count = 0;
		for (UserReward reward : rewardList) {
			if (reward.getReadAt() == null) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Take News data from server and show in listview
	 */
	@Override
	protected void fetchNews(boolean isProgress) {
		
		// On success, stores the response, starts image caching, and hands the parsing to
		// NewsLoadTask off the main thread.
		Response.Listener<UserNotificationAndRewards> onSuccessListener = new Response.Listener<UserNotificationAndRewards>() {
			
			@Override
			public void onResponse(UserNotificationAndRewards response) {
				newsData = response;
				preloadImages(newsData.getRedeemables());
				new NewsLoadTask().execute();
			}
		};
		
		// Stops the dialog and spinner, then lets handleCommonErrors take known errors; any other
		// error is shown with the server's message.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				swipeRefresh.setRefreshing(false);
				if (!handleCommonErrors(error, true)) {
					showAlertDialog(NewsOffersActivity.this, null, new ApiErrorMessage(error).getErrorMessage(), null);
				}
			}
		};
		
		if (AppUtils.isNetworkAvailable(NewsOffersActivity.this)) {
			// Clears the client's response cache so this request returns fresh data.
			ApiClient.getInstance().getCache().clear();
			
			if (isProgress) {
				showProgressDialog("", getString(R.string.fetching_news_offers), false);
			}
			
			// The returned request is kept in offersRequest for cancellation in onDestroy.
			offersRequest = UserNotificationAndRewards.getNewsOffersAndRewards(getApplicationContext(), AppSession.getInstance().getAuthToken(), onSuccessListener, errorListener);
		} else {
			ConnectionErrorHandler.show(NewsOffersActivity.this);
			swipeRefresh.setRefreshing(false);
			if (AppSession.getInstance().getUser() != null)
				emptyText.setText(getResources().getString(R.string.news_offer_unavailable_v2));
			else
				emptyText.setText(getResources().getString(R.string.news_not_logged_in));
		}
	}
	
	/**
	 * Creates the adapter for the news list; subclasses may override it.
	 * 
	 * @return the default NewsOffersAdapter
	 */
	public NewsOffersAdapter createAdapter() {
		// The adapter is bound to the newsItems list object that exists when it is created.
		return new NewsOffersAdapter(newsItems, NewsOffersActivity.this);
	}
	
	/**
	 * Opens the first row whose offer id matches pendingRewardId; news rows, which have no offer,
	 * are skipped. It acts only when the id is positive.
	 */
	public void openPendingReward() {
		if (pendingRewardId > 0 && newsItems != null) {
			for (int i = 0; i < newsItems.size(); i++) {
				UserNotificationV2 item = newsItems.get(i);
				if (item == null || item.getOffers() == null) {
					continue;
				} else if (item.getOffers().getId() == pendingRewardId) {
					openNewsDetail(i);
					pendingRewardId = -1;
					break;
				}
			}
		}
	}
	
	/**
	 * Override this to change the behaviour when a user taps on an item in the news offers list
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// Only offer rows open a detail screen; taps on news rows do nothing.
		UserNotificationV2 item = (UserNotificationV2) parent.getAdapter().getItem(position);
		if (item != null && !item.isNews()) {
			openItemDetail(position);
		}
	}
	
	protected void openItemDetail(int position) {
		openNewsDetail(position);
	}
	
	/**
	 * Passes the whole reward list and the index of this row's offer in it, found with indexOf on
	 * newsData's reward list.
	 */
	protected void openNewsDetail(int position) {
		Intent newsOffersIntent = new Intent(getString(R.string.INTENT_NEWSOFFERS_DETAIL));
		newsOffersIntent.putExtra(getString(R.string.Extra_UserReward_List), newsData.getRewardList());
		newsOffersIntent.putExtra(getString(R.string.Extra_UserReward_Index), newsData.getRewardList().indexOf(newsItems.get(position).getOffers()));
		startActivity(newsOffersIntent);
	}
	
	/**
	 * The banner always calls this with position 0, so the detail screen opens on the first
	 * birthday reward.
	 */
	protected void openBirthdayDetail(int position) {
		Intent newsOffersIntent = new Intent(getString(R.string.INTENT_NEWSOFFERS_DETAIL));
		newsOffersIntent.putExtra(getString(R.string.Extra_UserReward_List), birthdayRewards);
		newsOffersIntent.putExtra(getString(R.string.Extra_UserReward_Index), position);
		startActivity(newsOffersIntent);
	}
	
	/**
	 * Ids of unread news collected by addNotifications during a load; sendReadStatus consumes them
	 * and resets the field to null.
	 */
	private ArrayList<String> readIds;
	
	/**
	 * When the last read source was a push and a push message is stored, news whose message equals
	 * it is reported as read via push and removed from readIds; the rest is reported as read via
	 * the app. Example: readIds [a, b, c], where b matches the push message, sends "a,c" as app
	 * reads and "b" as push reads.
	 */
	public void sendReadStatus(ArrayList<UserNotification> notifs) {
		
		String readData = AppSession.getInstance().getPreferences().getString(Constants.LAST_READ_SOURCE);
		ArrayList<String> idsViaPush = new ArrayList<String>();
		String pushMessage = AppSession.getInstance().getPreferences().getString(Constants.LAST_PUSH_MESSAGE);
		// READ VIA PUSH
		if (!TextUtils.isEmpty(readData) && readData.equals(getResources().getString(R.string.str_read_via_push)) && pushMessage != null && pushMessage.length() > 0) {
			for (int i = 0; i < notifs.size(); i++) {
				if (notifs.get(i).getMessage().equals(pushMessage)) {
					idsViaPush.add(notifs.get(i).getId());
				}
			}
		}
		// Ids read via push are not reported again as read via app
		if (idsViaPush.size() > 0) {
			try {
				for (int i = 0; i < idsViaPush.size(); i++) {
					// The j-- after a removal keeps the element that shifts into slot j from being
					// skipped. The catch also covers readIds being null when no unread id was
					// collected.
					for (int j = 0; j < readIds.size(); j++) {
						if (idsViaPush.get(i).equals(readIds.get(j))) {
							readIds.remove(j--);
						}
					}
				}
			} catch (Exception e) {
				if (!AppSession.getInstance().isReleaseBuild()) {
					e.printStackTrace();
				}
			}
		}
		// READ VIA APP
		String readViaAndroidIds = joinReadIds();
		// Cleared so the next load collects its own unread ids.
		readIds = null;
		String readViaPushIds = idsViaPush.size() > 0 ? joinIds(idsViaPush) : "";
		
		// A null or empty id string sends no receipt.
		if (readViaAndroidIds != null && !readViaAndroidIds.equals("") && readViaAndroidIds.length() > 0) {
			ApiClient.getInstance().addToRequestQueue(new ReadReceiptRequest(NewsOffersActivity.this, null, readViaAndroidIds, getResources().getString(R.string.str_read_via_app), null, null, String.valueOf(System.currentTimeMillis())));
		}
		if (readViaPushIds != null && !readViaPushIds.equals("") && readViaPushIds.length() > 0) {
			ApiClient.getInstance().addToRequestQueue(new ReadReceiptRequest(NewsOffersActivity.this, null, readViaPushIds, getResources().getString(R.string.str_read_via_push), null, null, String.valueOf(System.currentTimeMillis())));
		}
	}
	
	/**
	 * Comma-joins the ids without a trailing comma, for example [a, b] gives "a,b"; an empty list
	 * gives null.
	 */
	private String joinIds(ArrayList<String> ids) {
		if (ids.size() > 0) {
			StringBuilder joinedIds = new StringBuilder();
			for (String d : ids) {
				joinedIds.append(d).append(",");
			}
			String completed = joinedIds.length() > 0 ? joinedIds.substring(0, joinedIds.length() - 1) : "";
			return completed;
		}
		return null;
	}
	
	/**
	 * Same join over readIds: null when readIds is null, "" for an empty list.
	 */
	private String joinReadIds() {
		if (readIds != null) {
			StringBuilder joinedIds = new StringBuilder();
			for (String d : readIds) {
				joinedIds.append(d).append(",");
			}
			String completed = joinedIds.length() > 0 ? joinedIds.substring(0, joinedIds.length() - 1) : "";
			return completed;
		}
		return null;
	}
	
	public void addReadId(String id) {
		if (readIds == null)
			readIds = new ArrayList<String>();
		readIds.add(id);
	}
	
	@Override
	protected void refreshEmptyState(boolean loggedIn) {
		if (requiresLogin()) {
			boolean noUser = AppSession.getInstance().getUser() == null || AppSession.getInstance().getUser().getAuthToken() == null;
			if (noUser) {
				emptyText.setText(getResources().getString(R.string.news_not_logged_in));
				if (isEditable())
					findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void resetState() {
		super.resetState();
		findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
		emptyText.setText(getResources().getString(R.string.news_not_logged_in));
		newsItems.clear();
		if (newsAdapter == null) {
			newsAdapter = createAdapter();
			newsList.setAdapter(newsAdapter);
		} else {
			newsAdapter.notifyDataSetChanged();
		}
		if (isEditable())
			findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Fetches each redeemable's image into the loader's memory and disk cache so list rows can
	 * show them without waiting. Failures are only logged.
	 */
	private void preloadImages(ArrayList<RedeemableItem> redeemables) {
		if (redeemables != null && redeemables.size() > 0) {
			com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
			
			for (int i = 0; i < redeemables.size(); i++) {
				RedeemableItem item = redeemables.get(i);
				imageLoader.loadImage(item.getImage(), options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					
					@Override
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						Log.e("Image loading error", failReason.toString());
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						
					}
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
		}
	}
	
	/**
	 * Rebuilds the row lists from newsData in doInBackground and applies them on the main thread
	 * in onPostExecute. It shares newsItems, birthdayRewards, parseFormat, today and readIds with
	 * the activity through its fields.
	 */
	private class NewsLoadTask extends AsyncTask<Object, Object, Object> {
		private ArrayList<UserReward> rewardsResult = null;
		
		@Override
		protected Object doInBackground(Object... params) {
			rewardsResult = null;
			if (newsData != null) {
				// Both lists are rebuilt from newsData on every load, as new lists so the adapter on
				// screen keeps its own until onPostExecute. Rewards are added first so offers come
				// before news in the list.
				newsItems = new ArrayList<UserNotificationV2>();
				if (birthdayRewards != null) {
					birthdayRewards = new ArrayList<UserReward>();
				}
				ArrayList<UserNotification> notifications = newsData.getUserNotificationList();
				
				// Rewards are added before news
				try {
					ArrayList<UserReward> rewards = newsData.getRewardList();
					rewardsResult = rewards;
					// Expiry handling runs only for a non-empty reward list.
					if (rewardsResult != null && rewardsResult.size() > 0) {
						// Get the endDate format string
						parseEndDateFormat(rewardsResult);
						
						// Filtering is skipped while parseFormat is null, which is the case until
						// some reward in this or an earlier load has an end date.
						if (parseFormat != null) {
							// Bring today into the end date format before comparing
							updateToday();
							// Drop expired rewards and label the rest
							filterExpiredRewards(rewardsResult);
						}
						// Convert rewards into notifications
						addRewards(rewardsResult);
					}
				} catch (Exception e) {
					if (!AppSession.getInstance().isReleaseBuild()) {
						e.printStackTrace();
					}
				}
				// Add Notifications/News after rewards
				try {
					
					if (notifications != null && notifications.size() > 0) {
						addNotifications(notifications);
					}
				} catch (Exception e) {
					if (!AppSession.getInstance().isReleaseBuild()) {
						e.printStackTrace();
					}
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Published to the session so refreshBadges can redraw from it later.
			AppSession.getInstance().setNewsItems(newsItems);
			
			// With no rows, the empty panel shows. Otherwise the edit button appears only when
			// there is news to delete and editing is supported.
			if (newsItems.size() == 0) {
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
				emptyText.setText(getResources().getString(R.string.news_offer_unavailable_v2));
				if (isEditable())
					findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
				if (newsData != null && hasNotifications() && isEditable()) {
					findViewById(R.id.NewsV2_edit).setVisibility(View.VISIBLE);
				}
			}
			
			// Both branches build a new adapter, because newsItems is a new list object after
			// every load.
			if (newsAdapter == null) {
				newsAdapter = createAdapter();
				newsList.setAdapter(newsAdapter);
			} else {
				newsAdapter = createAdapter();
				newsList.setAdapter(newsAdapter);
			}
			
			// The banner is updated only now, since it reads the birthdayRewards just rebuilt.
			showBirthdayOffer();
			
			applyResults();
			
			// Runs after the adapter is set, so the row index it finds matches the list on screen.
			openPendingReward();
			
			swipeRefresh.setRefreshing(false);
			hideProgressDialog();
		}
		
		private void applyResults() {
			// Counts from the filtered reward list, which still includes the birthday rewards left
			// out of the rows.
			updateBadgeCount(rewardsResult);
		}
		
	}
	
	/**
	 * Wraps each notification as a news row. Unread ids are recorded even for surveys that the
	 * resource flag keeps out of the list. It is called from doInBackground and ends by sending
	 * the read receipts.
	 */
	protected void addNotifications(ArrayList<UserNotification> notifications) {
		
		for (UserNotification notification : notifications) {
			UserNotificationV2 temp = new UserNotificationV2();
			temp.setNews(true);
			temp.setNotifications(notification);
			if (notification.getReadAt() == null) {
				addReadId(notification.getId());
			}
			if (getResources().getBoolean(R.bool.removeSurveyFromNewsOffers)) {
				if (notification.getUser_survey_id() == null) {
					newsItems.add(temp);
				}
			} else {
				newsItems.add(temp);
			}
			
		}
		sendReadStatus(notifications);
	}
	
	/**
	 * Maps redeemable items by id, but only when the session has a business, then wraps each
	 * reward as an offer row. Names containing "birthday reward", in any letter case, are moved to
	 * birthdayRewards instead.
	 */
	protected void addRewards(final ArrayList<UserReward> rewards) {
		if (rewards != null && rewards.size() > 0) {
			HashMap<String, RedeemableItem> map = new HashMap<String, RedeemableItem>();
			if (AppSession.getInstance().getBusiness() != null) {
				ArrayList<RedeemableItem> redeemables = newsData.getRedeemables();
				if (redeemables != null && redeemables.size() > 0) {
					for (RedeemableItem item : redeemables) {
						map.put(item.getId(), item);
					}
				}
			}
			
			for (UserReward reward : rewards) {
				UserNotificationV2 temp = new UserNotificationV2();
				temp.setNews(false);
				temp.setOffers(reward, map);
				
				if (reward.getName() != null && reward.getName().trim().toLowerCase().contains("birthday reward")) {
					birthdayRewards.add(reward);
				} else {
					newsItems.add(temp);
				}
			}
		}
	}
	
	/**
	 * Truncates the current time to parseFormat's precision. For example, a date-only pattern
	 * turns today into midnight. A failure leaves the earlier value of today in place.
	 */
	protected void updateToday() {
		try {
			String todayString = parseFormat.format(new Date());
			today = parseFormat.parse(todayString);
		} catch (Exception e) {
			if (!AppSession.getInstance().isReleaseBuild()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes the pattern from the first reward that has an end date and uses it to parse every
	 * reward's end date.
	 */
	protected void parseEndDateFormat(ArrayList<UserReward> rewards) {
		for (UserReward reward : rewards) {
			if (!TextUtils.isEmpty(reward.getEndDateTZ())) {
				parseFormat = new SimpleDateFormat(dateHelper.getDateFormatPattern(reward.getEndDateTZ()));
				break; // We only need it once
			}
		}
	}

	/**
	 * Removes expired rewards from the list in place through the iterator. Rewards without an end
	 * date, or whose date fails to parse, are kept without a label.
	 */
	protected void filterExpiredRewards(ArrayList<UserReward> rewards) {
		expiryFormat = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
		DateFormatter formatter = new DateFormatter(this);
		
		Iterator<UserReward> i = rewards.iterator();
		while (i.hasNext()) {
			UserReward reward = i.next();
			if (!TextUtils.isEmpty(reward.getEndDateTZ())) {
				String cleanDate = formatter.reformatDate(this, reward.getEndDateTZ(), dateHelper.getDateFormatPattern(reward.getEndDateTZ()));
				// Convert the endDate into a date object
				Date endDate;
				try {
					endDate = parseFormat.parse(cleanDate);
					if (today.after(endDate)) {
						i.remove();
					} else {
						long diff = endDate.getTime() - today.getTime();
						// Integer division truncates to whole hours, so 47.5 hours becomes 47 and
						// gets the TOMORROW label.
						long hours = diff / (1000 * 60 * 60);
						setExpiryLabel(reward, endDate, hours);
					}
				} catch (Exception e) {
					if (!AppSession.getInstance().isReleaseBuild()) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 0–24 hours is Today, 25–48 is Tomorrow, up to expiryWindowHours (168) is This week with the
	 * formatted date, and anything longer is older than a week, also with the date. Example: 30
	 * hours gives Tomorrow; 100 hours gives the date and THIS_WEEK.
	 */
	protected void setExpiryLabel(UserReward reward, Date endDate, long hours) {
		if (hours >= 0 && hours <= 24) {
			reward.setExpiryDate(getString(R.string.str_offer_expires, getString(R.string.str_Today)));
			reward.setOfferExpiry(UserReward.Expiry.TODAY);
		} else if (hours > 24 && hours <= 48) {
			reward.setExpiryDate(getString(R.string.str_offer_expires, getString(R.string.str_Tomorrow)));
			reward.setOfferExpiry(UserReward.Expiry.TOMORROW);
		} else if (hours > 24 && hours <= expiryWindowHours) {
			reward.setExpiryDate(getString(R.string.str_offer_expires, expiryFormat.format(endDate)));
			reward.setOfferExpiry(UserReward.Expiry.THIS_WEEK);
		} else {
			reward.setOfferExpiry(UserReward.Expiry.OLDER_THAN_WEEK);
			reward.setExpiryDate(getString(R.string.str_offer_expires, expiryFormat.format(endDate)));
		}
	}
	
	/**
	 * True when the response had any news, even if all of it was filtered out as surveys. newsData
	 * must not be null.
	 */
	protected boolean hasNotifications() {
		return newsData.getUserNotificationList() != null && newsData.getUserNotificationList().size() > 0;
	}
	
	/**
	 * Returns false, which keeps the edit button hidden and skips the undo commit in onStop unless
	 * overridden.
	 */
	protected boolean isEditable() {
		return false;
	}
	
	@Override
	protected boolean requiresLogin() {
		return false;
	}
	
	/**
	 * Set in onCreate from the loader's shared instance and used only by preloadImages.
	 */
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	
}
