package com.galberia.utils;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galberia.R;
import com.galberia.core.AppSession;
import com.galberia.permission.PermissionDialogFragment;
import com.galberia.permission.PermissionUtils;

import java.util.List;

/**
 * Follows the device's location for a screen once the location permission is granted (asking for
 * it first) and keeps the last fix in the session. A permission refused for good offers the app's
 * settings in a PermissionDialogFragment.
 */
public class LocationTracker implements LocationListener, PermissionUtils.PermissionCallback {
	public static final int REQUEST_LOCATION = 501;
	private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	/** Told of every new fix. */
	public interface Listener {
		void onLocationChanged(Location location);
	}

	private final FragmentActivity activity;
	private final Listener listener;
	private boolean tracking;
	private boolean asked;

	public LocationTracker(FragmentActivity activity, Listener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public boolean isLocationAvailable() {
		return AppSession.getInstance().getLastLocation() != null;
	}

	public void setTracking(boolean enabled) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (!enabled || tracking) {
			if (!enabled) manager.removeUpdates(this);
			tracking = enabled;
			return;
		}
		if (!PermissionUtils.hasPermissions(activity, PERMISSIONS)) {
			// Asked once per screen, so a refusal does not bring the request back on every resume.
			if (!asked) PermissionUtils.requestPermissions(activity, PERMISSIONS, REQUEST_LOCATION);
			asked = true;
			return;
		}
		tracking = true;
		for (String provider : manager.getProviders(true)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) onLocationChanged(last);
			manager.requestLocationUpdates(provider, 10000, 50, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		AppSession.getInstance().setLastLocation(location);
		listener.onLocationChanged(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_LOCATION) {
			PermissionUtils.dispatchPermissionResult(requestCode, permissions, grantResults, this);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		setTracking(true);
	}

	/**
	 * Denied for good: the dialog offers the app's settings. Denied once: it explains why, and its
	 * positive button asks again ({@link #askAgain()}).
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		boolean deniedForGood = PermissionUtils.isDeniedForGood(activity, perms);
		PermissionDialogFragment.newInstance(activity.getString(R.string.str_location_permission),
				activity.getString(deniedForGood ? R.string.str_location_permission_settings
						: R.string.str_location_permission_explanation),
				activity.getString(deniedForGood ? R.string.str_settings : R.string.ok),
				activity.getString(R.string.cancel),
				R.drawable.loc_icon_sel, deniedForGood).show(activity.getSupportFragmentManager(), "permission");
	}

	/** Requests the location permission once more, after the explanation. */
	public void askAgain() {
		asked = false;
		setTracking(true);
	}
}
