package com.galberia.l;

import android.content.Context;

import com.galberia.utils.AppUtils;

/** The upload notification's check on every tick: an upload goes on while there is a network. */
public class p {

	public static boolean a(Context context) {
		return AppUtils.isNetworkAvailable(context);
	}
}
