package com.galberia.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.galberia.AppResources;
import com.galberia.core.AppSession;
import com.galberia.utils.AppUtils;

/**
 * Configuration for server api request
 *
 */
public class ApiConfig {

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

	public static String cardMetadataFile = "";
	public static String userCheckinsFile = "";
	public static String pushSenderId= "";
	public static String locationsListFile ="";
	public static String userNotificationsFile ="";
	public static String redemptionsCreateFile ="";
	public static String validateMigrateUserUrl ="";

	private static String serverUrl;
	private static String shapeServerUrl = "";

	public static void init(Context context) {
		Resources res = context.getResources();

		facebookAppId = res.getString(AppResources.StringRes.facebook_app_id);

		pushSenderId = res.getString(AppResources.StringRes.push_sender_id);

		resolveServerUrl(context);

		deviceId = new AppUtils().getDeviceId(context);
		try {
			appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			if (!AppSession.getInstance().isReleaseBuild()) e.printStackTrace();
		}

		apiVersion = context.getString(AppResources.StringRes.API_Version);

		cardMetadataUrl = context.getString(AppResources.StringRes.API_Card_Metadata);

		userUrl = context.getString(AppResources.StringRes.API_User);
		connectWithFacebookUrl = context.getString(AppResources.StringRes.API_User_ConnectWithFacebook);
		signInUrl = context.getString(AppResources.StringRes.API_User_SignIn);
		signInUpdateUrl = context.getString(AppResources.StringRes.API_User_SignIn_Update);
		signUpUrl = context.getString(AppResources.StringRes.API_User_SignUp);
		forgotPasswordUrl = context.getString(AppResources.StringRes.API_User_ForgotPassword);
		checkinsUrl = context.getString(AppResources.StringRes.API_User_Checkins);
		balanceUrl = context.getString(AppResources.StringRes.API_User_Balance);
		locationsListUrl = context.getString(AppResources.StringRes.API_Locations_list);
		notificationsUrl = context.getString(AppResources.StringRes.API_User_Notifications);
		notificationsAndRewardsUrl = context.getString(AppResources.StringRes.API_User_Notifications_And_Rewards);
		rewardsUrl = context.getString(AppResources.StringRes.API_User_Rewards);
		newsUrl = context.getString(AppResources.StringRes.API_User_News);
		redemptionsCreateUrl = context.getString(AppResources.StringRes.API_Redemptions_create);
		referralFriendsUrl = context.getString(AppResources.StringRes.API_Refferal_friends);
		feedbackUrl = context.getString(AppResources.StringRes.API_Feedback);
		apiVersion = context.getString(AppResources.StringRes.API_Version);

		getVersionUrl = context.getString(AppResources.StringRes.API_GetVersion);

		surveysUrl = context.getString(AppResources.StringRes.API_Surveys);
		surveysResponseUrl = context.getString(AppResources.StringRes.API_Surveys_Response);
		surveysDetailsUrl = context.getString(AppResources.StringRes.API_Surveys_Details);
		accountHistoryUrl = context.getString(AppResources.StringRes.API_Account_History);

		migrationUrl = context.getString(AppResources.StringRes.API_Migration);
		migrationUpdateAccountUrl = context.getString(AppResources.StringRes.API_Migration_Update_Account);

		gamingAchievementsUrl = context.getString(AppResources.StringRes.API_Gaming_Achievements);

		userProfileLookupUrl = context.getString(AppResources.StringRes.API_User_Profile_Lookup);




		braintreeClientTokenUrl = context.getString(AppResources.StringRes.API_Braintree_ClientToken);
		paymentNonceUrl = context.getString(AppResources.StringRes.API_Payment_Nonce);

		listGiftCardsUrl = context.getString(AppResources.StringRes.API_List_Gift_Cards_Of_User);
		purchaseGiftCardUrl = context.getString(AppResources.StringRes.API_Purchase_Gift_Card);
		addExistingCardUrl = context.getString(AppResources.StringRes.API_Add_Existing_Card);
		reloadCardUrl = context.getString(AppResources.StringRes.API_Reload_A_Card);
		shareCardUrl = context.getString(AppResources.StringRes.API_Share_A_Card);
		transferCardUrl = context.getString(AppResources.StringRes.API_Transfer_A_Card);
		revokeCardSharingUrl = context.getString(AppResources.StringRes.API_Revoke_Sharing_Of_A_Card);
		cardHistoryUrl = context.getString(AppResources.StringRes.API_Card_History);
		giftCardUrl = context.getString(AppResources.StringRes.API_Gift_A_Gift_Card);
		deleteGiftCardUrl = context.getString(AppResources.StringRes.API_Delete_Gift_Card);
		giftCardBalanceUrl = context.getString(AppResources.StringRes.API_Balance_Gift_Card);
		addPayeezyCardUrl = context.getString(AppResources.StringRes.API_Add_Payeezy_Card);

		passcodeGenerateUrl = context.getString(AppResources.StringRes.API_Passcode_Generate);
		passcodeForgotUrl = context.getString(AppResources.StringRes.API_Passcode_Forgot);

		asyncUserUrl = context.getString(AppResources.StringRes.API_Async_User);

		fetchAccountBalanceUrl = context.getString(AppResources.StringRes.API_Fetch_Account_Balance);
		couponCodeUrl = context.getString(AppResources.StringRes.API_Coupon_Code);
 		messagesUrl = context.getString(AppResources.StringRes.API_Messages);
 		cardMetadataFile = context.getString(AppResources.StringRes.FILE_Card_Metadata);
 		userCheckinsFile = context.getString(AppResources.StringRes.FILE_User_Checkins);
 		locationsListFile = context.getString(AppResources.StringRes.FILE_Locations_list);
 		userNotificationsFile = context.getString(AppResources.StringRes.FILE_User_Notifications);
 		redemptionsCreateFile = context.getString(AppResources.StringRes.FILE_Redemptions_create);
 		validateMigrateUserUrl = context.getString(AppResources.StringRes.API_VALIDATE_MIGRATE_USER);

	}

	private static void resolveServerUrl(Context context) {
		if (!TextUtils.isEmpty(AppSession.getInstance().getPreferences().getString("GALBERIA_ADMIN_URL"))) {
			serverUrl = AppSession.getInstance().getPreferences().getString("GALBERIA_ADMIN_URL");
		} else {
			if (AppSession.getInstance().getPreferences().getBoolean("SP_CACHE_IS_SERVER_SAVED")) {
				serverUrl = AppSession.getInstance().getPreferences().getString("SP_CACHE_SERVER");
			} else {
				if (context.getResources().getBoolean(AppResources.BoolRes.isTesting)) {
					serverUrl = context.getString(AppResources.StringRes.BASE_DEVELOPMENT_API);
				} else {
					serverUrl = context.getString(AppResources.StringRes.BASE_PRODUCTION_API);
				}
				AppSession.getInstance().getPreferences().putString("SP_CACHE_SERVER", serverUrl);
				AppSession.getInstance().getPreferences().putBoolean("SP_CACHE_IS_SERVER_SAVED", true);
			}
		}
		shapeServerUrl = serverUrl.equals(context.getString(AppResources.StringRes.BASE_PRODUCTION_API))
				? context.getString(AppResources.StringRes.SHAPE_PRODUCTION_API) : serverUrl;
	}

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

	public static String getApiUrl() {
		return serverUrl + apiVersion;
	}

	public static String getShapeApiUrl() {
		return shapeServerUrl + apiVersion;
	}

	public static String getDefaultApiUrl() {
		return getApiUrl();
	}

	/** Where the friend who referred the member is posted (followed by "/" and the check-in id). */
	public static String getReferralUrl() {
		return getApiUrl() + referralFriendsUrl;
	}
}
