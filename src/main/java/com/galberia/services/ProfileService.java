package com.galberia.services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.utils.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The checks of the profile forms. */
public class ProfileService {

	/** True when any of the fields holds nothing but blanks. */
	public boolean hasEmptyField(TextView... fields) {
		for (TextView field : fields) {
			if (TextUtils.isEmpty(field.getText().toString().trim())) return true;
		}
		return false;
	}

	/** Letters, with blanks, dots, apostrophes and hyphens between them. */
	public static boolean isValidName(String name) {
		return name.trim().matches("\\p{L}+([ .'-]*\\p{L}+)*\\.?");
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * An anniversary is valid when empty, or a real date not before the birthday. Both texts may be
	 * in the form's pattern or any other form DateFormatter reads.
	 */
	public static boolean isValidAnniversary(Context context, String anniversary, String birthday, String pattern) {
		if (TextUtils.isEmpty(anniversary.trim())) return true;
		Date date = parse(context, anniversary);
		Date born = parse(context, birthday);
		return date != null && (born == null || !date.before(born));
	}

	private static Date parse(Context context, String text) {
		String serverForm = context.getString(R.string.dateFormat7);
		SimpleDateFormat format = new SimpleDateFormat(serverForm, Locale.US);
		format.setLenient(false);
		try {
			return format.parse(new DateFormatter(context).formatDate(context, text.trim(), serverForm));
		} catch (ParseException e) {
			return null;
		}
	}
}
