/*
 * Shows the member's total credits as a whole number of points in the balance_points text, and
 * clears itself when there are no details or no total.
 */
package com.galberia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.BalanceDetails;
import com.galberia.utils.AppUtils;

/** The drawer screens' balance header: the member's points, or nothing when signed out. */
public class BalanceView extends TextView {

	public BalanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBalanceDetails(BalanceDetails balanceDetails) {
		if (balanceDetails == null || balanceDetails.getTotalCredits() == null) {
			setText("");
		} else {
			// A total of "12.75" shows as 12, and text that is no number shows 0.
			setText(getContext().getString(R.string.balance_points,
					(int) AppUtils.parseAmount(balanceDetails.getTotalCredits())));
		}
	}
}
