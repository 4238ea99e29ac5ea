package com.galberia;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galberia.constants.Constants;
import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.galberia.models.UserReward;
import com.galberia.services.UserSerializer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

/**
 * Receives the app's push messages: the member's unread counts are loaded first
 * ({@link #loadBadgeCounts}), then the app shows the message ({@link #onMessageReceived(RemoteMessage, User)}).
 */
public abstract class GalberiaFirebaseMessagingService extends FirebaseMessagingService {
	/** The unread news and offers counted for this message. */
	protected int badgeCount;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		badgeCount = 0;
		// A push often starts the app: the saved member is restored as the splash screen does.
		String savedUser = AppSession.getInstance().getPreferences().getString("current_user");
		if (AppSession.getInstance().getUser() == null && savedUser != null) {
			AppSession.getInstance().setUser((User) UserSerializer.fromJson(savedUser));
		}
		loadBadgeCounts(remoteMessage, AppSession.getInstance().getUser());
	}

	protected abstract void onMessageReceived(RemoteMessage remoteMessage, User user);

	protected abstract void loadBadgeCounts(RemoteMessage remoteMessage, User user);

	protected abstract int countUnreadRewards(ArrayList<UserReward> userRewards);

	protected abstract void showNewsNotification(Context context, String message, String subject, String subTitle);

	protected abstract void showHomeNotification(Context context, String message, String tData, String subject,
			String subTitle);

	protected abstract void showNotification(Context context, String message, Intent intentOnClick, int notificationId,
			String title, String subTitle);

	/** Keeps the count as the member's news badge. */
	protected void updateBadgeCount(RemoteMessage remoteMessage, int count) {
		User.saveBadgeCount(this, count, AppSession.getInstance().getUser().getUserId());
	}

	/**
	 * A check-in was recorded for the member (transaction id tData): its details open, fetched
	 * with the token the push carries (uData) when it carries one.
	 */
	protected void onTransactionReceived(Context context, String tData, String uData) {
		if (!TextUtils.isEmpty(uData)) {
			AppSession.getInstance().getPreferences().putString(Constants.ACCESS_TOKEN, uData);
		}
		Intent details = new Intent(context.getString(R.string.INTENT_TRANSACTION_DETAILS));
		details.putExtra("transaction_id", tData);
		details.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(details);
	}
}
