package com.galberia.constants;

/** Keys and values shared by the framework and the app. */
public class Constants {
	public static final String IMAGE_RECEIPT_VALIDATION_TYPE = "image_receipt";
	/** Preference: how the member signed in (the app's str_galberia_user_login, else Facebook). */
	public static final String LOGIN_TYPE = "login_type";
	/** Preference: the app's str_verified once the account is verified. */
	public static final String VERIFICATION_STATUS = "verification_status";
	public static final String LOGIN_EVENT = "login";
	/** Preferences the push service writes and the news screen reads: how news was last opened, the push's text. */
	public static final String LAST_READ_SOURCE = "last_read_source";
}
