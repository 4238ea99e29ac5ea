package com.galberia;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.config.ApiConfig;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.Card;
import com.galberia.requests.ApiRequest;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher's base: keeps a deep link, asks the server whether this version may run (too old
 * opens ForceUpgradeActivity, a newer one is announced by a notification), loads the business
 * settings, and reports the end of that work through {@link #onAnimationCompleted(int)}, then
 * plays the splash animation again should it have stopped. {@link #onSplashFinished()} opens the
 * next screen once.
 */
public abstract class BaseSplashActivity extends AppCompatActivity {
	protected boolean fromDeepLink;
	protected String deepLink;
	private boolean splashFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Uri data = getIntent().getData();
		if (data != null) {
			fromDeepLink = true;
			deepLink = data.toString();
		}
		checkVersion();
	}

	/** Opens the screen the launch asked for. */
	protected abstract void openNextScreen();

	protected abstract void showNotification(String message, Intent intent, int id);

	public abstract void logFailure(String event, String errorInfo);

	/** Reached when the splash animation ends and when the splash's server work is done. */
	public void onAnimationCompleted(int loopNumber) {
		onSplashFinished();
	}

	protected void onSplashFinished() {
		if (splashFinished) return;
		splashFinished = true;
		openNextScreen();
	}

	private void onSplashWorkDone() {
		onAnimationCompleted(0);
		Drawable splash = ((ImageView) findViewById(R.id.splash_anim_view)).getDrawable();
		if (!splashFinished && splash instanceof Animatable) {
			((Animatable) splash).start();
		}
	}

	protected void checkVersion() {
		Map<String, String> params = new HashMap<>();
		params.put("platform", "android");
		params.put("version_code", ApiConfig.appVersionCode);
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.GET, ApiConfig.getVersionUrl,
				params, JsonObject.class, new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject version) {
						String note = version.has("version_note") ? version.get("version_note").getAsString() : "";
						if (version.get("force_upgrade").getAsBoolean()) {
							Intent intent = new Intent(BaseSplashActivity.this, ForceUpgradeActivity.class);
							intent.putExtra("EXTRA_Version_Note", note);
							startActivity(intent);
							finish();
							return;
						}
						if (version.get("update_available").getAsBoolean()) {
							showNotification(note, new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + getPackageName())), 1);
						}
						loadBusiness();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						logFailure("version_check_failed", String.valueOf(error));
						loadBusiness();
					}
				}));
	}

	protected void loadBusiness() {
		ApiClient.getInstance().addToRequestQueue(new ApiRequest<>(Request.Method.GET, ApiConfig.cardMetadataUrl,
				null, Card.class, new Response.Listener<Card>() {
					@Override
					public void onResponse(Card card) {
						AppSession.getInstance().setBusiness(card);
						onSplashWorkDone();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						logFailure("card_metadata_failed", String.valueOf(error));
						onSplashWorkDone();
					}
				}));
	}
}
