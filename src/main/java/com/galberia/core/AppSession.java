package com.galberia.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.galberia.R;
import com.galberia.config.ApiConfig;
import com.galberia.constants.Constants;
import com.galberia.models.BalanceDetails;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.models.UserNotificationV2;
import com.galberia.services.AppPreferences;
import com.galberia.services.UserSerializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The application base of every Galberia app: the app's credentials and mode (set in
 * {@link #configure()}), its preferences, the signed-in user, the balance and the business
 * settings from the card-metadata request.
 */
public abstract class AppSession extends Application {
	private static AppSession instance;

	private String clientId;
	private String clientSecret;
	private String secureKey;
	private boolean productionMode;
	private AppPreferences preferences;
	private User user;
	private BalanceDetails balance;
	private Card business;
	private UserNotificationAndRewards redeemableData;
	private Activity currentActivity;

	public AppSession() {
		instance = this;
	}

	public static AppSession getInstance() {
		return instance;
	}

	/** Sets the credentials and the mode; called from onCreate before anything reaches the server. */
	protected abstract void configure();

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = new AppPreferences(this);
		configure();
		ApiConfig.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public AppPreferences getPreferences() {
		return preferences;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public BalanceDetails getBalance() {
		return balance;
	}

	public void setBalance(BalanceDetails balance) {
		this.balance = balance;
	}

	/**
	 * The business settings and locations of the card-metadata request, as last answered (kept in
	 * the file ApiConfig.cardMetadataFile); empty settings before any answer.
	 */
	public Card getBusiness() {
		if (business == null) {
			try {
				byte[] saved = Files.readAllBytes(new File(getFilesDir(), ApiConfig.cardMetadataFile).toPath());
				business = UserSerializer.GSON.fromJson(new String(saved, StandardCharsets.UTF_8), Card.class);
			} catch (IOException e) {
				business = new Card();
			}
		}
		return business;
	}

	public void setBusiness(Card business) {
		this.business = business;
		try {
			Files.write(new File(getFilesDir(), ApiConfig.cardMetadataFile).toPath(),
					UserSerializer.toJson(business).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			if (!isReleaseBuild()) e.printStackTrace();
		}
	}

	/** The member's offers and the rewards to redeem, as last loaded. */
	public UserNotificationAndRewards getRedeemableData() {
		return redeemableData;
	}

	public void setRedeemableData(UserNotificationAndRewards redeemableData) {
		this.redeemableData = redeemableData;
	}

	/** The screen in front; the server switch forgets it so no screen keeps the old server's data. */
	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/** The user's auth token, or null when nobody is signed in. */
	public String getAuthToken() {
		return user == null ? null : user.getAuthToken();
	}

	/** The language the member chose (preference "preferred_locale"), or null for the device's. */
	public Locale getLocale(Context context) {
		String language = preferences.getString("preferred_locale");
		return TextUtils.isEmpty(language) ? null : new Locale(language);
	}

	/** Tells whether the user must go through migration; apps decide, none by default. */
	public boolean needsMigration(User user) {
		return false;
	}

	/** Remembers that the member's account was brought over from the earlier program. */
	public void setMigrated(boolean migrated) {
		preferences.putBoolean("ISMIGRAGTED", migrated);
	}

	/** Remembers that the member verified the account with the code sent to them. */
	public void setAccountVerified(boolean verified) {
		if (verified) {
			preferences.putString(Constants.VERIFICATION_STATUS, getString(R.string.str_verified));
		} else {
			preferences.remove(Constants.VERIFICATION_STATUS);
		}
	}

	public boolean isReleaseBuild() {
		return productionMode;
	}

	protected void setProductionMode(boolean productionMode) {
		this.productionMode = productionMode;
	}

	public String getClientId() {
		return clientId;
	}

	protected void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	protected void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	protected void setSecureKey(String secureKey) {
		this.secureKey = secureKey;
	}

	private int locationId;

	/** The store the member was last at (that of the last check-in). */
	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	// The news list as last loaded, and whether screens must reload after a redemption
	private ArrayList<UserNotificationV2> newsItems;
	private boolean refreshRequired;

	public ArrayList<UserNotificationV2> getNewsItems() {
		return newsItems;
	}

	public void setNewsItems(ArrayList<UserNotificationV2> newsItems) {
		this.newsItems = newsItems;
	}

	public boolean isRefreshRequired() {
		return refreshRequired;
	}

	public void setRefreshNeeded(boolean refreshRequired) {
		this.refreshRequired = refreshRequired;
	}

	private android.location.Location lastLocation;

	/** The device's last known location, or null before a fix. */
	public android.location.Location getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(android.location.Location lastLocation) {
		this.lastLocation = lastLocation;
	}
}
