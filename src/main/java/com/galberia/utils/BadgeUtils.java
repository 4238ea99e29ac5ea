package com.galberia.utils;

import android.content.Context;

import com.galberia.core.AppSession;

/** The secondary badge of the news tab: the member's unread messages, as last counted. */
public class BadgeUtils {
	public static final String KEY_SECONDARY_BADGE_COUNT = "secondary_badge_count";

	public static int fetchSecondaryBadgeCount(Context context) {
		String count = AppSession.getInstance().getPreferences().getString(KEY_SECONDARY_BADGE_COUNT);
		return count == null ? 0 : Integer.parseInt(count);
	}

	/** Keeps the member's unread notifications as the secondary badge. */
	public static void saveNotificationCount(Context context, int count) {
		AppSession.getInstance().getPreferences().putString(KEY_SECONDARY_BADGE_COUNT, String.valueOf(count));
	}
}
