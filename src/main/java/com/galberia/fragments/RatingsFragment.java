/*
 * Shows a rating bar for one profile field and passes each change to the hosting activity through
 * OfferActionCallback.onSuccess as a whole-number string. onAttach must store the activity as the
 * callback before onCreateView wires the bar, because the change listener calls it. In edit mode
 * the bar starts from the user's saved answer for the field at the position given in the INDEX
 * argument.
 */
package com.galberia.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import com.galberia.R;
import com.galberia.core.AppSession;

public class RatingsFragment extends Fragment {

	private View rootView = null;
	private OfferActionCallback listener = null;
	private RatingBar ratingBar = null;
	private boolean inEditMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ratings, container, false);

		ratingBar = (RatingBar) rootView.findViewById(R.id.addition_profile_ratings);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The cast drops the fraction, so 3.5 is sent as "3". fromUser is not checked, so
				// the setRating call below also reports the restored value.
				String value = (int) rating + "";
				listener.onSuccess(value);
			}
		});
		Bundle bundle = getArguments();
		int index = bundle.getInt("INDEX", 0);
		inEditMode = bundle.getBoolean(getString(R.string.INTENT_Extra_inEditMode));
		if (inEditMode) {
			// INDEX picks one of the business's profile fields, and that field's code is the key
			// into the user's answers. A missing answer leaves the bar at its default.
			String value = AppSession.getInstance().getUser().getProfileFieldAnswers().get(AppSession.getInstance().getBusiness().getArrPrfileFields().get(index).getCode());
			if (value != null) ratingBar.setRating(Float.parseFloat(value));
		}

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OfferActionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onDataPass");
		}
	}
}
