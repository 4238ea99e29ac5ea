package com.galberia.utils;

import android.content.Context;

import com.galberia.R;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Turns dates between the server's form (yyyy-MM-dd) and the app's display forms. */
public class DateFormatter {
	private final String[] knownPatterns;

	public DateFormatter(Context context) {
		knownPatterns = new String[] {context.getString(R.string.dateFormat1),
				context.getString(R.string.dateFormat2), context.getString(R.string.dateFormat7),
				context.getString(R.string.dateFormat6), context.getString(R.string.dateFormat5)};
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

	// Reading dates back and the expiry rules of offers

	/** How far an offer's end is: PASSED, on this day, within 24 hours, on the next day, within 7 days or later. */
	public enum ExpiryStatus {
		NONE, PASSED, TODAY, WITHIN_24HR, TOMORROW, WITHIN_WEEK, FAR
	}

	/** The known pattern the whole text is written in; the server's date pattern for unknown text. */
	public String getDateFormatPattern(String date) {
		for (String known : knownPatterns) {
			if (parse(date, known) != null) return known;
		}
		return knownPatterns[2];
	}

	/** The date, read in any of the known forms; null for unreadable text. */
	public Date parseDate(Context context, String date) {
		return date == null ? null : parse(date, getDateFormatPattern(date));
	}

	/** The date written again in the pattern (in this device's zone). */
	public String reformatDate(Context context, String date, String pattern) {
		return formatDate(context, date, pattern);
	}

	/** The end date of an offer as its label shows it. */
	public String formatExpiryDate(Context context, String date, String pattern) {
		return formatDate(context, date, pattern);
	}

	/** Whether the date is still ahead; false for unreadable text. */
	public boolean isFutureDate(Context context, String date) {
		Date parsed = parseDate(context, date);
		return parsed != null && parsed.after(new Date());
	}

	public ExpiryStatus getExpiryStatus(Context context, String endDate) {
		Date end = parseDate(context, endDate);
		if (end == null) return ExpiryStatus.NONE;
		Date now = new Date();
		if (end.before(now)) return ExpiryStatus.PASSED;
		Calendar day = Calendar.getInstance();
		Calendar endDay = Calendar.getInstance();
		endDay.setTime(end);
		if (sameDay(day, endDay)) return ExpiryStatus.TODAY;
		long hours = (end.getTime() - now.getTime()) / (60 * 60 * 1000);
		if (hours < 24) return ExpiryStatus.WITHIN_24HR;
		day.add(Calendar.DAY_OF_YEAR, 1);
		if (sameDay(day, endDay)) return ExpiryStatus.TOMORROW;
		return hours <= 7 * 24 ? ExpiryStatus.WITHIN_WEEK : ExpiryStatus.FAR;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** The text read whole in the pattern, or null. */
	private static Date parse(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date parsed = format.parse(date, position);
		return parsed != null && position.getIndex() == date.length() ? parsed : null;
	}
}
