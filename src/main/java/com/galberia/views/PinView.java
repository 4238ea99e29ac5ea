/*
 * A digits-only field capped at six characters. Its constructor sets the number input type and
 * replaces any filters with a length filter of 6.
 */
package com.galberia.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/** The field for a six-digit verification code. */
public class PinView extends EditText {

	public PinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
	}
}
