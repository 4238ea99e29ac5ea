/*
 * Holds the app's server endpoints and client identifiers as static strings that start empty and
 * are filled by init from string resources and package info. init must run before any field or
 * getter is read; until then serverUrl is null and every other value is empty. resolveServerUrl
 * chooses the base server from an admin override preference, then a cached preference, then a
 * development or production resource picked by a boolean resource. getApiUrl and getShapeApiUrl
 * join a base server to apiVersion, and getReferralUrl appends the referral path to that result.
 */
package com.galberia.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.galberia.R;
import com.galberia.core.AppSession;
import com.galberia.utils.AppUtils;

/**
 * Configuration for server api request
 *
 */
public class ApiConfig {

	/**
	 * Each of these endpoint strings stays empty until init copies the matching API_ string
	 * resource into it, so reading one before init yields an empty string.
	 */
	public static String migrationUrl = "";
	public static String migrationUpdateAccountUrl = "";
	public static String gamingAchievementsUrl = "";
	public static String userProfileLookupUrl = "";

	public static String braintreeClientTokenUrl = "";
	public static String paymentNonceUrl = "";
	public static String listGiftCardsUrl = "";
	public static String purchaseGiftCardUrl = "";
	public static String addExistingCardUrl = "";
	public static String reloadCardUrl = "";
	public static String shareCardUrl = "";
	public static String transferCardUrl = "";
	public static String revokeCardSharingUrl = "";
	public static String cardHistoryUrl = "";
	public static String giftCardUrl = "";
	public static String deleteGiftCardUrl = "";
	public static String giftCardBalanceUrl = "";
	public static String addPayeezyCardUrl = "";
	public static String passcodeGenerateUrl = "";
	public static String passcodeForgotUrl = "";
	public static String couponCodeUrl = "";
	public static String asyncUserUrl = "";
	public static String fetchAccountBalanceUrl ="";
 	public static String messagesUrl = "";

	/**
	 * The FILE_ resource values are read in init alongside the endpoints, but nothing here joins
	 * them to a base server.
	 */
	public static String cardMetadataFile = "";
	public static String userCheckinsFile = "";
	public static String pushSenderId= "";
	public static String locationsListFile ="";
	public static String userNotificationsFile ="";
	public static String redemptionsCreateFile ="";
	public static String validateMigrateUserUrl ="";

	/**
	 * Has no initial value, so it is null until init has called resolveServerUrl; getApiUrl would
	 * produce a wrong URL before then.
	 */
	private static String serverUrl;
	/**
	 * Used by getShapeApiUrl. It equals serverUrl unless serverUrl is exactly the production base,
	 * in which case it becomes the shape production resource.
	 */
	private static String shapeServerUrl = "";

	/**
	 * Fills every static field from the given context. AppSession preferences must already be
	 * usable, because resolveServerUrl reads and writes them. Calling init again re-reads every
	 * resource and may pick a different base if the admin override preference has changed since
	 * the last call.
	 */
	public static void init(Context context) {
		Resources res = context.getResources();

		facebookAppId = res.getString(R.string.facebook_app_id);

		pushSenderId = res.getString(R.string.push_sender_id);

		resolveServerUrl(context);

		// A new AppUtils instance is created only to read the device id; nothing else is kept from
		// it.
		deviceId = new AppUtils().getDeviceId(context);
		try {
			// The int version code is turned into a string by concatenation. If the package lookup
			// fails, appVersionCode keeps its earlier value, which is empty on the first call, and
			// the stack trace is printed only on non-release builds.
			appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			if (!AppSession.getInstance().isReleaseBuild()) e.printStackTrace();
		}

		apiVersion = context.getString(R.string.API_Version);

		cardMetadataUrl = context.getString(R.string.API_Card_Metadata);

		userUrl = context.getString(R.string.API_User);
		connectWithFacebookUrl = context.getString(R.string.API_User_ConnectWithFacebook);
		signInUrl = context.getString(R.string.API_User_SignIn);
		signInUpdateUrl = context.getString(R.string.API_User_SignIn_Update);
		signUpUrl = context.getString(R.string.API_User_SignUp);
		forgotPasswordUrl = context.getString(R.string.API_User_ForgotPassword);
		checkinsUrl = context.getString(R.string.API_User_Checkins);
		balanceUrl = context.getString(R.string.API_User_Balance);
		locationsListUrl = context.getString(R.string.API_Locations_list);
		notificationsUrl = context.getString(R.string.API_User_Notifications);
		notificationsAndRewardsUrl = context.getString(R.string.API_User_Notifications_And_Rewards);
		rewardsUrl = context.getString(R.string.API_User_Rewards);
		newsUrl = context.getString(R.string.API_User_News);
		redemptionsCreateUrl = context.getString(R.string.API_Redemptions_create);
		referralFriendsUrl = context.getString(R.string.API_Refferal_friends);
		feedbackUrl = context.getString(R.string.API_Feedback);
		apiVersion = context.getString(R.string.API_Version);

		getVersionUrl = context.getString(R.string.API_GetVersion);

		surveysUrl = context.getString(R.string.API_Surveys);
		surveysResponseUrl = context.getString(R.string.API_Surveys_Response);
		surveysDetailsUrl = context.getString(R.string.API_Surveys_Details);
		accountHistoryUrl = context.getString(R.string.API_Account_History);

		migrationUrl = context.getString(R.string.API_Migration);
		migrationUpdateAccountUrl = context.getString(R.string.API_Migration_Update_Account);

		gamingAchievementsUrl = context.getString(R.string.API_Gaming_Achievements);

		userProfileLookupUrl = context.getString(R.string.API_User_Profile_Lookup);




		braintreeClientTokenUrl = context.getString(R.string.API_Braintree_ClientToken);
		paymentNonceUrl = context.getString(R.string.API_Payment_Nonce);

		listGiftCardsUrl = context.getString(R.string.API_List_Gift_Cards_Of_User);
		purchaseGiftCardUrl = context.getString(R.string.API_Purchase_Gift_Card);
		addExistingCardUrl = context.getString(R.string.API_Add_Existing_Card);
		reloadCardUrl = context.getString(R.string.API_Reload_A_Card);
		shareCardUrl = context.getString(R.string.API_Share_A_Card);
		transferCardUrl = context.getString(R.string.API_Transfer_A_Card);
		revokeCardSharingUrl = context.getString(R.string.API_Revoke_Sharing_Of_A_Card);
		cardHistoryUrl = context.getString(R.string.API_Card_History);
		giftCardUrl = context.getString(R.string.API_Gift_A_Gift_Card);
		deleteGiftCardUrl = context.getString(R.string.API_Delete_Gift_Card);
		giftCardBalanceUrl = context.getString(R.string.API_Balance_Gift_Card);
		addPayeezyCardUrl = context.getString(R.string.API_Add_Payeezy_Card);

		passcodeGenerateUrl = context.getString(R.string.API_Passcode_Generate);
		passcodeForgotUrl = context.getString(R.string.API_Passcode_Forgot);

		asyncUserUrl = context.getString(R.string.API_Async_User);

		fetchAccountBalanceUrl = context.getString(R.string.API_Fetch_Account_Balance);
		couponCodeUrl = context.getString(R.string.API_Coupon_Code);
 		messagesUrl = context.getString(R.string.API_Messages);
 		cardMetadataFile = context.getString(R.string.FILE_Card_Metadata);
 		userCheckinsFile = context.getString(R.string.FILE_User_Checkins);
 		locationsListFile = context.getString(R.string.FILE_Locations_list);
 		userNotificationsFile = context.getString(R.string.FILE_User_Notifications);
 		redemptionsCreateFile = context.getString(R.string.FILE_Redemptions_create);
 		validateMigrateUserUrl = context.getString(R.string.API_VALIDATE_MIGRATE_USER);

	}

	/**
	 * Picks the base in this order: a non-empty GALBERIA_ADMIN_URL preference, then
	 * SP_CACHE_SERVER once SP_CACHE_IS_SERVER_SAVED is true, then a resource. For example, with no
	 * override, no cache and isTesting true, the development base is chosen and cached, so later
	 * launches reuse it even if isTesting becomes false.
	 */
	private static void resolveServerUrl(Context context) {
		// This preference is the one written by GalberiaContentProvider.update, so a value stored
		// there takes priority over both the cache and the resources.
		if (!TextUtils.isEmpty(AppSession.getInstance().getPreferences().getString("GALBERIA_ADMIN_URL"))) {
			serverUrl = AppSession.getInstance().getPreferences().getString("GALBERIA_ADMIN_URL");
		} else {
			if (AppSession.getInstance().getPreferences().getBoolean("SP_CACHE_IS_SERVER_SAVED")) {
				serverUrl = AppSession.getInstance().getPreferences().getString("SP_CACHE_SERVER");
			} else {
				if (context.getResources().getBoolean(R.bool.isTesting)) {
					serverUrl = context.getString(R.string.BASE_DEVELOPMENT_API);
				} else {
					serverUrl = context.getString(R.string.BASE_PRODUCTION_API);
				}
				// Both keys are written, so the next call takes the cached branch instead of
				// reading the resources again. The override branch never updates this cache.
				AppSession.getInstance().getPreferences().putString("SP_CACHE_SERVER", serverUrl);
				AppSession.getInstance().getPreferences().putBoolean("SP_CACHE_IS_SERVER_SAVED", true);
			}
		}
		// Only an exact string match with the production base switches to the shape production
		// base. A development, cached or override base that differs in any character is used
		// unchanged for shape calls.
		shapeServerUrl = serverUrl.equals(context.getString(R.string.BASE_PRODUCTION_API))
				? context.getString(R.string.SHAPE_PRODUCTION_API) : serverUrl;
	}

	/**
	 * Set once in init; facebookAppId and deviceId come from a resource and AppUtils, and
	 * appVersionCode comes from the package manager.
	 */
	public static String facebookAppId = "";
	public static String deviceId = "";
	public static String appVersionCode = "";
	public static String getVersionUrl = "";

	// API urls
	public static String apiVersion = "";
	public static String cardMetadataUrl = "";
	public static String userUrl = "";
	public static String connectWithFacebookUrl = "";
	public static String signInUrl = "";
	public static String signInUpdateUrl = "";
	public static String signUpUrl = "";
	public static String forgotPasswordUrl = "";
	public static String checkinsUrl = "";
	public static String balanceUrl = "";
	public static String locationsListUrl = "";
	public static String notificationsUrl = "";
	public static String notificationsAndRewardsUrl = "";
	public static String rewardsUrl = "";
	public static String newsUrl = "";
	public static String redemptionsCreateUrl = "";
	public static String referralFriendsUrl = "";
	public static String feedbackUrl = "";
	public static String surveysUrl = "";
	public static String surveysResponseUrl = "";
	public static String surveysDetailsUrl = "";
	public static String accountHistoryUrl = "";

	/**
	 * Joins the two strings directly with no separator, so any slash between the base and the
	 * version must already be present in the resources. For base B and version V the result is BV.
	 */
	public static String getApiUrl() {
		return serverUrl + apiVersion;
	}

	public static String getShapeApiUrl() {
		return shapeServerUrl + apiVersion;
	}

	/**
	 * Returns exactly what getApiUrl returns.
	 */
	public static String getDefaultApiUrl() {
		return getApiUrl();
	}

	/** Where the friend who referred the member is posted (followed by "/" and the check-in id). */
	public static String getReferralUrl() {
		// Result is base, then apiVersion, then the referral path, joined directly in that order.
		return getApiUrl() + referralFriendsUrl;
	}
}
