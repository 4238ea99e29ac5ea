/*
 * Lets the user pick one friend to credit for a check-in, then submits that referral. onResume
 * fetches the friend list for the check-in id taken from the intent, unless a response is already
 * cached. The list is sorted by full name, given picture URLs and shown through FriendListAdapter.
 * The single selected user id is shared between the row-click listener and the adapter through the
 * SelectionListener getter and setter. Done posts the selection and returns home on success; Skip,
 * back and the no-friends dialog also go home.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.config.ApiConfig;
import com.galberia.adapters.FriendListAdapter;
import com.galberia.core.Analytics;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.network.ApiErrorMessage;
import com.galberia.network.ReferralPostRequest;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.services.DialogHelper;
import com.galberia.services.RequestHandle;
import com.galberia.services.UserParser;
import com.galberia.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ReferFriendActivity extends BaseActivity implements View.OnClickListener, FriendListAdapter.SelectionListener {

	protected ListView friendListView;
	/**
	 * Id of the one selected friend, or null when none is picked. Done refuses to submit while it
	 * is null.
	 */
	protected String selectedUserId;
	protected FriendListAdapter friendAdapter;
	/**
	 * Raw body of the last successful friend load. Once set, onResume stops fetching again.
	 */
	protected String friendsResponse;
	protected DialogHelper dialogHelper;
	/**
	 * Read from the "CHECKIN_ID" extra. It selects which friends are fetched and is appended to
	 * both referral URLs.
	 */
	protected String checkinId = null;
	protected RequestHandle pendingRequest = null;
	/**
	 * Full unfiltered list, shown again when the search text is cleared.
	 */
	protected ArrayList<User> friends = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refer_friend);
		dialogHelper = new DialogHelper(this);

		this.checkinId = getIntent().getStringExtra("CHECKIN_ID");

		friends = new ArrayList<>();

		this.friendListView = (ListView) findViewById(R.id.Refer_lv_friendlist);
		this.friendListView.setTextFilterEnabled(true);
		this.friendListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// This path runs only if a response is already cached when onCreate runs; otherwise the
		// load happens in onResume.
		if (this.friendsResponse != null) {
			friends = UserParser.parseUsers(this.friendsResponse);
			if (friends == null || friends.size() == 0) {
				showNoFriendsDialog();
			} else {
				assignProfileImages(friends);
				showFriends(friends);
			}
		}

		this.friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the row's checkbox. Unchecking clears the selection, and checking stores
				// this friend's id, replacing any earlier pick. The refresh call then redraws
				// every row.
				CheckBox cbSelected = (CheckBox) view.findViewById(R.id.Refer_cb_Select);
				if (cbSelected.isChecked()) {
					cbSelected.setChecked(false);
					selectedUserId = null;
				} else {
					cbSelected.setChecked(true);
					User friend = (User) parent.getAdapter().getItem(position);
					selectedUserId = String.valueOf(friend.getUserId());
				}
				findViewById(R.id.tv_empty_list_refer).setVisibility(View.GONE);
				friendListView.setVisibility(View.VISIBLE);
				friendAdapter.notifyDataSetChanged();
			}
		});

		showReferMessage();
		setupSearch();
	}

	protected void showReferMessage() {
		try {

			View view = (View) findViewById(R.id.refer_friend_message_tip);
			if (view != null) {
				String referMessage = AppSession.getInstance().getBusiness().getReferFriendMessage();
				// Blank text and the literal string "null" are ignored, so the layout's default
				// text stays. Any exception here is swallowed and printed only outside release
				// builds.
				if (referMessage != null && referMessage.trim().length() != 0 && !referMessage.equals("null")) {
					TextView txtMessage = (TextView) findViewById(R.id.refer_friend_message_tip);
					txtMessage.setText(referMessage);
				}
			}
		} catch (Exception e) {
			if (!AppSession.getInstance().isReleaseBuild()) {
				e.printStackTrace();
			}
		}

	}

	protected void setupSearch() {
		EditText editText = (EditText) findViewById(R.id.ReferFBFriend_editText_search);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				Log.e("Line 157", "" + s.toString());
				try {
					// An empty query restores the full list instead of filtering. Before the first
					// load friendAdapter is null, and the resulting exception is swallowed below.
					if (s.toString().equals("")) {
						showFriends(friends);
					} else {
						friendAdapter.getFilter().filter(s.toString());
					}
				} catch (Exception e) {
					if (!AppSession.getInstance().isReleaseBuild()) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}

	protected void showFriends(ArrayList<User> friends) {

		// The first call creates the adapter, with this activity as both context and selection
		// listener. Later calls swap the items into the same adapter and hide the empty label.
		if (this.friendAdapter == null) {
			this.friendAdapter = new FriendListAdapter(friends, this, this);
			this.friendListView.setAdapter(this.friendAdapter);
		} else {
			this.friendAdapter.setItems(friends);
			findViewById(R.id.tv_empty_list_refer).setVisibility(View.GONE);
			friendListView.setVisibility(View.VISIBLE);
			this.friendAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the fetch once a response is cached, so coming back to the screen does not reload
		// the list.
		if (this.friendsResponse == null) {
			loadFriends(checkinId);
		}
	}

	/**
	 * Compares the strings "first last" with String.compareTo, which is case-sensitive. For
	 * example, "Ann Lee" sorts before "Bob Ray", but "Zoe Fox" sorts before "adam Kim" because
	 * uppercase letters come first.
	 */
	private static Comparator<User> nameComparator = new Comparator<User>() {
		public int compare(User f1, User f2) {
			String name1 = f1.getFirstName() + " " + f1.getLastName();
			String name2 = f2.getFirstName() + " " + f2.getLastName();

			// ascending order
			return name1.compareTo(name2);
		}
	};

	protected void loadFriends(String checckinId) {

		Response.Listener<String> successListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				hideProgressDialog();

				// Caching the body here is what stops onResume from fetching again.
				friendsResponse = response;
				friends = UserParser.parseUsers(response);

				Collections.sort(friends, nameComparator);

				if (friends != null) {
					if (friends.size() == 0) {
						showNoFriendsDialog();
					} else {
						assignProfileImages(friends);
						showFriends(friends);
					}
				}
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				// Errors the common handler does not claim are only printed in non-release builds.
				// The list keeps whatever it showed before.
				if (!handleCommonErrors(error, true)) {
					if (!AppSession.getInstance().isReleaseBuild()) {
						error.printStackTrace();
					}
				}
			}
		};
		showProgressDialog(null, getResources().getString(R.string.loading_wait_message), false);
		CheckinDetails.getRefferalFriends(getApplicationContext(), checckinId, successListener, errorListener);
	}

	@Override
	public void onClick(View v) {
		// The progress dialog opened here stays up until goHome or the error listener hides it.
		// Any clicked view other than Done goes home.
		if (v.getId() == R.id.Refer_btn_Done) {
			if (this.selectedUserId != null) {

				showProgressDialog(null, getResources().getString(R.string.loading_wait_message), false);
				submitReferral(this.selectedUserId);
			} else {
				Toast.makeText(this, getResources().getString(R.string.list_selector_error_2), Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.Refer_btn_Skip) {
			goHome();
		} else {
			goHome();
		}
	}

	/**
	 * Logs the analytics event before sending, so it is recorded even if the request later fails.
	 * The form parameter friend_to_refer carries the chosen id.
	 */
	private void submitReferral(String customerID) {
		Bundle event = new Bundle();
		event.putString(getString(R.string.ga_event_WhoReferredYou), getString(R.string.ga_action_WhoReferredYou));
		Analytics.logEvent(getString(R.string.ga_screen_WhoReferredYou), event);

		Response.Listener<String> responeListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The response body is ignored. goHome hides the progress dialog.
				goHome();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				ApiErrorMessage e = new ApiErrorMessage(error);
				String msg = e.getErrorMessage();
				// On failure the user stays on the screen with the selection kept, so Done can be
				// pressed again.
				showAlertDialog(ReferFriendActivity.this, null, AppUtils.formatMessage(msg), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("friend_to_refer", customerID);

		RequestQueue queue = ApiClient.getRequestQueue();
		// Referral URL is the configured base plus "/" plus the check-in id. A check-ins URL and
		// the current time in milliseconds are passed as well.
		String finalURL = ApiConfig.getReferralUrl() + "/" + this.checkinId;

		ReferralPostRequest jsObjRequest = new ReferralPostRequest(this, finalURL, ApiConfig.checkinsUrl
				+ "/"
				+ this.checkinId, params, responeListener, errorListener, String.valueOf(System.currentTimeMillis()));

		queue.add(jsObjRequest);
	}

	protected void goHome() {
		hideProgressDialog();
		finish();
		Intent intent = new Intent(getString(R.string.INTENT_HOME));
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing home instance instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected void showNoFriendsDialog() {
		// Confirming leaves this screen and goes home. Dismissing does nothing.
		dialogHelper.showMessage(getString(R.string.str_Message), getString(R.string.str_no_fri_found), false, new DialogHelper.DialogListener() {
			@Override
			public void onConfirm(String selectedItem) {
				ReferFriendActivity.this.finish();
				goHome();
			}

			@Override
			public void onDismiss() {
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		goHome();
	}

	@Override
	public String getSelectedUserId() {
		return this.selectedUserId;
	}

	@Override
	public void setSelectedUserId(String userId) {
		this.selectedUserId = userId;
	}

	protected void assignProfileImages(ArrayList<User> friends) {

		// Overwrites each friend's image URL with a picture URL built from their social-account
		// id. This runs before the list is shown.
		for (User friend : friends) {
			friend.setProfileImageUrl("https://graph.facebook.com/" + friend.getFbUserId() + "/picture?type=normal");
		}
	}
}
