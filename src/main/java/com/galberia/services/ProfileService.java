package com.galberia.services;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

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
}
