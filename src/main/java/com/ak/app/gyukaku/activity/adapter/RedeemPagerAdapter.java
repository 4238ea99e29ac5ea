/*
 * Supplies a fixed set of five pages to a view pager with an icon indicator. Each page is a new
 * TutorialFragment that gets its position as the "index" argument, and every indicator icon uses
 * the same selector drawable.
 */
package com.ak.app.gyukaku.activity.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ak.app.gyukaku.activity.R;
import com.ak.app.gyukaku.activity.tutorial.TutorialFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class RedeemPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {


	public RedeemPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		TutorialFragment f = new TutorialFragment();
		Bundle args = new Bundle();
		args.putInt("index", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public int getCount() {
		// With a count of five, getItem is asked for positions 0 through 4 only.
		return 5;
	}

	@Override
	public int getIconResId(int arg0) {
		return R.drawable.icon_indicator_selector;
	}
}
