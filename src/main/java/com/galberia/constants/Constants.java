package com.galberia.constants;

/** Keys and values shared by the framework and the app. */
public class Constants {
	public static final String IMAGE_RECEIPT_VALIDATION_TYPE = "image_receipt";
	/** Preference: how the member signed in (the app's str_galberia_user_login, else Facebook). */
	public static final String LOGIN_TYPE = "login_type";
	/** Preference: the app's str_verified once the account is verified. */
	public static final String VERIFICATION_STATUS = "verification_status";
	public static final String LOGIN_EVENT = "login";
	/** Preference: the check-in the details screen shows, as the server answered it (JSON). */
	public static final String KEY_CHECKIN_DETAILS = "checkin_details";
	/** Preference: the token a transaction push's request is sent with; the user's own when absent. */
	public static final String ACCESS_TOKEN = "access_token";
	/** Preferences the push service writes and the news screen reads: how news was last opened, the push's text. */
	public static final String LAST_READ_SOURCE = "last_read_source";
	public static final String LAST_PUSH_MESSAGE = "last_push_message";

	/** Broadcasts of the push service: reload what the screen shows of the member, update the badges. */
	public static final String ACTION_REFRESH_UI = "com.galberia.ACTION_REFRESH_UI";
	public static final String ACTION_UPDATE_BADGE = "com.galberia.ACTION_UPDATE_BADGE";
}
