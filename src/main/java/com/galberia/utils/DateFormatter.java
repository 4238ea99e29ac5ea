package com.galberia.utils;

import android.content.Context;

import com.galberia.AppResources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Turns dates between the server's form (yyyy-MM-dd) and the app's display forms. */
public class DateFormatter {
	private final String[] knownPatterns;

	public DateFormatter(Context context) {
		knownPatterns = new String[] {context.getString(AppResources.StringRes.dateFormat7),
				context.getString(AppResources.StringRes.dateFormat6), context.getString(AppResources.StringRes.dateFormat5)};
	}

	/** The date, read in any of the known forms, written in the pattern; unreadable text as it is. */
	public String formatDate(Context context, String date, String pattern) {
		for (String known : knownPatterns) {
			SimpleDateFormat format = new SimpleDateFormat(known, Locale.US);
			format.setLenient(false);
			try {
				Date parsed = format.parse(date);
				return new SimpleDateFormat(pattern, Locale.US).format(parsed);
			} catch (ParseException e) {
				// not in this form: the next is tried
			}
		}
		return date;
	}
}
