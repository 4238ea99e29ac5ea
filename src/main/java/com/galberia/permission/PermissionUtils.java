/*
 * Static helpers for runtime permissions: checking grants, sorting a request result into granted
 * and denied lists, and requesting permissions or checking rationale through ActivityCompat. Below
 * API 23 (M) the checks report every permission as granted, since the platform grants them at
 * install there.
 */
package com.galberia.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galberia.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

	/**
	 * Returns false at the first permission that is not granted. Called with no permissions, it
	 * returns true.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;

		for (String permission : permissions) {
			boolean hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
			if (!hasPermission) {
				return false;
			}
		}

		return true;
	}

	public static boolean hasPhoneStatePermission(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		// When the skipReadPhoneStatePermission resource is true, the check passes without asking
		// the system.
		if (context.getResources().getBoolean(R.bool.skipReadPhoneStatePermission))
			return true;

		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
		// permissions and grantResults are paired by index. For example, ["CAMERA","LOCATION"]
		// with [GRANTED, DENIED] calls onPermissionsGranted with CAMERA, then onPermissionsDenied
		// with LOCATION.
		List<String> granted = new ArrayList<>(permissions.length);
		List<String> denied = new ArrayList<>(permissions.length);
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permission);
			} else {
				denied.add(permission);
			}
		}

		// Each callback runs only for a non-empty list, granted first, so an empty result calls
		// neither.
		if (!granted.isEmpty()) {
			callback.onPermissionsGranted(requestCode, granted);
		}

		if (!denied.isEmpty()) {
			callback.onPermissionsDenied(requestCode, denied);
		}
	}

	// True when no rationale should be shown for the last permission of the list: it is denied for good.
	public static boolean isDeniedForGood(Activity activity, List<String> permissions) {
		// With an empty list the loop never runs, and the method returns false.
		boolean shouldShow = true;

		for (String permission : permissions) {
			shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
		}

		return !shouldShow;
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/**
	 * Extends the platform's result callback, so one object can receive onRequestPermissionsResult
	 * and pass it on to dispatchPermissionResult.
	 */
	public interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {
		void onPermissionsGranted(int requestCode, List<String> perms);
		void onPermissionsDenied(int requestCode, List<String> perms);
	}
}
