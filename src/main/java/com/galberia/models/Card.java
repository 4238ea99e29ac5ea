package com.galberia.models;

import java.io.Serializable;
import java.util.ArrayList;

/** The business settings and locations of the card-metadata request. */
public class Card implements Serializable {
	private String misc1;
	private String misc2;
	private String misc3;
	private String misc4;
	private String appDisclaimer;
	private String privacyPolicy;
	private String terms;
	private boolean enablePromotionalCoupons;
	private ArrayList<BusinessLocation> businessLocation = new ArrayList<>();
	private String shareInviteCodeDescription;
	private String sharePromoCodeTitle;
	private boolean migrationAllowed;
	private ArrayList<ProfileFields> profileFields = new ArrayList<>();

	/** JSON text with the app's texts (tutorial pages, invite code label, login selector). */
	public String getMisc1() {
		return misc1;
	}

	/** The online menu's URL. */
	public String getMisc2() {
		return misc2;
	}

	/** HTML about earning points. */
	public String getMisc3() {
		return misc3;
	}

	/** The program's disclaimer, HTML with links. */
	public String getAppDisclaimer() {
		return appDisclaimer;
	}

	public String getPrivacyPolicy() {
		return privacyPolicy;
	}

	public String getTerms() {
		return terms;
	}

	public boolean isEnablePromotionalCoupons() {
		return enablePromotionalCoupons;
	}

	public ArrayList<BusinessLocation> getBusinessLocation() {
		return businessLocation;
	}

	/** HTML about earning points, or JSON with it as "earn_msg". */
	public String getMisc4() {
		return misc4;
	}

	/** The invite text, with {{referral_code}}, {{first_name}} and {{last_name}} to fill in. */
	public String getShareInviteCodeDescription() {
		return shareInviteCodeDescription;
	}

	public String getSharePromoCodeTitle() {
		return sharePromoCodeTitle;
	}

	public boolean isMigrationAllowed() {
		return migrationAllowed;
	}

	/** The extra profile questions, in the order they are asked. */
	public ArrayList<ProfileFields> getArrPrfileFields() {
		return profileFields;
	}

	private int redemptionMark;
	private double bankedRewardValue;
	private boolean facebookSharing;
	private String referFriendMessage;

	/** The points a reward takes. */
	public int getRedemptionMark() {
		return redemptionMark;
	}

	/** The worth of a banked reward, in dollars. */
	public double getBankedRewardValue() {
		return bankedRewardValue;
	}

	/** Whether a good rating offers sharing on Facebook. */
	public boolean isFacebookSharing() {
		return facebookSharing;
	}

	/** The text on the refer-a-friend screen; null for the layout's own. */
	public String getReferFriendMessage() {
		return referFriendMessage;
	}

	// The news badge counts only unread offers
	private boolean decreaseBadgeCount;

	public boolean decreaseBadgeCount() {
		return decreaseBadgeCount;
	}
}
