/*
 * Gives other apps read and write access to the admin server override through one content URI.
 * query returns the GALBERIA_ADMIN_URL preference Base64-encoded in a single row, and update
 * Base64-decodes the CONTENT_SERVER value and stores it there, where ApiConfig.resolveServerUrl
 * checks first. Both require the selection string to Base64-decode to one of two key resources;
 * otherwise they throw. delete, getType and insert always throw.
 */
package com.galberia.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import com.galberia.R;
import com.galberia.core.AppSession;
import com.galberia.config.ApiConfig;

/**
 * This Content Provider was developed to save the server selection to access
 * the API
 */
public class GalberiaContentProvider extends ContentProvider {
	private AppSession app;
	private ProviderConfig providerConfig = null;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public boolean onCreate() {
		// The cast requires the application class to be AppSession; any other application class
		// makes onCreate throw ClassCastException.
		app = (AppSession) getContext().getApplicationContext();
		providerConfig = new ProviderConfig(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(ProviderConfig.COLUMNS);
		// Authorization is checked before the URI match, so an unauthorized caller gets "Not
		// Authorized" even for an unknown URI.
		if (!isAuthorized(selection)) throw new UnsupportedOperationException("Not Authorized");
		if (Uri.parse(providerConfig.getContentUri()).equals(uri)) {
			addServerUrlRow(cursor);
			return cursor;
		}
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (!isAuthorized(selection)) throw new UnsupportedOperationException("Not Authorized");
		if (Uri.parse(providerConfig.getContentUri()).equals(uri)) {
			applyServerUrlUpdate(values);
			// Returns 0 even after the value has been stored.
			return 0;
		}
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private void addServerUrlRow(MatrixCursor cursor) {
		String encodedServerUrl = encodeBase64(getServerUrl());
		cursor.addRow(new Object[] { 0, encodedServerUrl });
	}

	private void applyServerUrlUpdate(ContentValues values) {
		String decodedServerUrl = decodeBase64(values.getAsString("CONTENT_SERVER"));
		setServerUrl(decodedServerUrl);
		// Clears the session's current activity after every successful store.
		app.setCurrentActivity(null);
	}

	/**
	 * If the first read throws, ApiConfig.init is run to set up the configuration and the read is
	 * tried once more. A second failure propagates to the caller.
	 */
	private String getServerUrl() {
		try {
			return AppSession.getInstance().getPreferences().getString("GALBERIA_ADMIN_URL");
		} catch (Exception ex) {
			if (!AppSession.getInstance().isReleaseBuild()) ex.printStackTrace();
			ApiConfig.init(getContext());
			return AppSession.getInstance().getPreferences().getString("GALBERIA_ADMIN_URL");
		}
	}

	private void setServerUrl(String serverUrl) {
		try {
			AppSession.getInstance().getPreferences().putString("GALBERIA_ADMIN_URL", serverUrl);
		} catch (Exception ex) {
			if (!AppSession.getInstance().isReleaseBuild()) ex.printStackTrace();
		}
	}

	/**
	 * A null or malformed selection makes decoding throw, and the exception is caught here, so
	 * such input returns false rather than crashing the provider.
	 */
	private boolean isAuthorized(String key) {
		try {
			String decodedKey = decodeBase64(key);
			if (decodedKey.equals(getContext().getString(R.string.Backdoor_App_HashKey_Production)))
				return true;
			else if (decodedKey.equals(getContext().getString(R.string.Backdoor_App_HashKey_Debug)))
				return true;
		} catch (Exception ex) {
			if (!AppSession.getInstance().isReleaseBuild()) ex.printStackTrace();
		}
		return false;
	}

	private String encodeBase64(String data) {
		// Uses the platform default charset and the DEFAULT flag, which adds line breaks to the
		// encoded text.
		return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
	}

	private String decodeBase64(String encodedData) {
		return new String(Base64.decode(encodedData, Base64.DEFAULT));
	}

}
