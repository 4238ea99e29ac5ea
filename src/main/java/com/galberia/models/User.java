package com.galberia.models;

import android.content.Context;
import android.text.TextUtils;

import com.galberia.core.AppSession;
import com.galberia.services.UserSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The signed-in member as the server describes it; kept in the session and saved as JSON. */
public class User implements Serializable {

	/** How the member signed in. */
	public enum LoginType {
		GALBERIA, FB
	}

	private Integer userId;
	private String firstName;
	private String lastName;
	private String email;
	private String secondaryEmail;
	private String phone;
	private String birthday;
	private String anniversary;
	private String authToken;
	private String totalCredits;
	private String referralCode;
	private String favouriteLocations;
	private String verificationMode;
	private Boolean hasMigrated;
	private boolean newFacebookSignUp;
	private boolean upgradedFbUser;
	private LoginType loginType;
	private String zipCode;
	private HashMap<String, String> profileFieldAnswers = new HashMap<>();

	/** The email to show: the account email, else the secondary one a Facebook account may carry. */
	public static String getPresentableEmail(User user) {
		return TextUtils.isEmpty(user.email) ? user.secondaryEmail : user.email;
	}

	/** Makes the user the session's and saves it for the next start. */
	public static void saveUpdatedUser(User user) {
		AppSession.getInstance().setUser(user);
		AppSession.getInstance().getPreferences().putString("current_user", UserSerializer.toJson(user));
	}

	/** Saves the user as signed in the given way. */
	public static void saveUpdatedUser(User user, LoginType loginType) {
		user.loginType = loginType;
		saveUpdatedUser(user);
	}

	/** The unread news count last saved for the signed-in user; 0 when signed out or unsaved. */
	public static int fetchBadgeCount(Context context) {
		User user = AppSession.getInstance().getUser();
		if (user == null) return 0;
		String count = AppSession.getInstance().getPreferences().getString("badge_count_" + user.userId);
		return count == null ? 0 : Integer.parseInt(count);
	}

	public Integer getUserId() {
		return userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmailId() {
		return email;
	}

	public String getSecondaryEmail() {
		return secondaryEmail;
	}

	public String getPhoneNumber() {
		return phone;
	}

	/** yyyy-MM-dd, or null. */
	public String getBirthday() {
		return birthday;
	}

	public String getWeddingAnniversary() {
		return anniversary;
	}

	public String getAuthToken() {
		return authToken;
	}

	public String getTotalCredits() {
		return totalCredits;
	}

	public void setTotalCredits(String totalCredits) {
		this.totalCredits = totalCredits;
	}

	public String getReferralCode() {
		return referralCode;
	}

	/** How a verification code reaches the member ("email" or "sms"); empty when none is needed. */
	public String getVerificationMode() {
		return verificationMode;
	}

	public void setVerificationMode(String verificationMode) {
		this.verificationMode = verificationMode;
	}

	/** Whether the account was brought over from the earlier program. */
	public Boolean getHasMigrated() {
		return hasMigrated;
	}

	public boolean isNewFacebookSignUp() {
		return newFacebookSignUp;
	}

	public void setNewFacebookSignUp(boolean newFacebookSignUp) {
		this.newFacebookSignUp = newFacebookSignUp;
	}

	public boolean isGalberiaUser() {
		return loginType == LoginType.GALBERIA;
	}

	/** A Facebook member who has since given an email address of their own. */
	public boolean isUpgradedFbUser() {
		return upgradedFbUser;
	}

	/** The favourite store ids as the server keeps them, comma separated. */
	public String getRawFavouriteLocations() {
		return favouriteLocations;
	}

	public ArrayList<String> getFavouriteLocations() {
		return TextUtils.isEmpty(favouriteLocations) ? new ArrayList<String>()
				: new ArrayList<>(Arrays.asList(favouriteLocations.split(",")));
	}

	public String getZipCode() {
		return zipCode;
	}

	/** The answers to the business's extra profile questions, by question code. */
	public HashMap<String, String> getProfileFieldAnswers() {
		return profileFieldAnswers;
	}

	private CheckinDetails lastCheckinDetails;
	private String fbUserId;
	private String profileImageUrl;

	/** The check-in shown last (its survey, feedback and referral go by it). */
	public CheckinDetails getLastCheckinDetails() {
		return lastCheckinDetails;
	}

	public void setLastCheckinDetails(CheckinDetails lastCheckinDetails) {
		this.lastCheckinDetails = lastCheckinDetails;
	}

	public String getFbUserId() {
		return fbUserId;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	// The redemption shown last and the news badge
	private transient RedeemInfo redeemInfo;

	public RedeemInfo getRedeemInfo() {
		return redeemInfo;
	}

	public void setRedeemInfo(RedeemInfo redeemInfo) {
		this.redeemInfo = redeemInfo;
	}

	/** Saves the unread news count under the member's account; fetchBadgeCount reads it. */
	public static void saveBadgeCount(Context context, int count, int userId) {
		AppSession.getInstance().getPreferences().putString("badge_count_" + userId, String.valueOf(count));
	}

	private boolean wantsMenuNotifications;

	public boolean isWantsMenuNotifications() {
		return wantsMenuNotifications;
	}

	public void setFavouriteLocations(String favouriteLocations) {
		this.favouriteLocations = favouriteLocations;
	}

	/** Marks the business's stores that are the session user's favourites as selected, and saves both. */
	public static void updateSelectedLocations() {
		User user = AppSession.getInstance().getUser();
		Card business = AppSession.getInstance().getBusiness();
		for (BusinessLocation location : business.getBusinessLocation()) {
			location.setSelected(user.getFavouriteLocations().contains(String.valueOf(location.getLocationId())));
		}
		AppSession.getInstance().setBusiness(business);
		saveUpdatedUser(user);
	}
}
