/*
 * Builds the content URI of the provider from the provider_authority string, once per instance,
 * and names the two columns of the row it returns.
 */
package com.galberia.contentprovider;

import android.content.Context;

import com.galberia.R;

/** Where GalberiaContentProvider answers (content://<authority>/server) and the row it returns. */
public class ProviderConfig {
	public static final String[] COLUMNS = {"_id", "CONTENT_SERVER"};
	private final String contentUri;

	public ProviderConfig(Context context) {
		contentUri = "content://" + context.getString(R.string.provider_authority) + "/server";
	}

	public String getContentUri() {
		return contentUri;
	}
}
