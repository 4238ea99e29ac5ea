package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.galberia.fragments.NewsOfferDetailFragment;
import com.galberia.models.UserReward;

import java.util.ArrayList;

/**
 * Pages through offers (extras Extra_UserReward_List, opened at Extra_UserReward_Index) with next
 * and previous; a confirmed Redeem starts the redemption of the offer.
 */
public abstract class BaseNewsOffersDetailActivity extends BaseActivity implements NewsOfferDetailFragment.OnRedeemListener {
	protected ArrayList<UserReward> rewards;
	protected int currentPosition;
	protected ViewPager viewPager;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenMode(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_offers_v2_detail);
		viewPager = (ViewPager) findViewById(R.id.NewsV2_detail_pager);
		initData();
		setupViewPager();
		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		});
		findViewById(R.id.btnPrevious).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			}
		});
	}

	/** Reads the offers and the one to open from the intent. */
	@SuppressWarnings("unchecked")
	protected void initData() {
		rewards = (ArrayList<UserReward>) getIntent().getSerializableExtra(getString(R.string.Extra_UserReward_List));
		currentPosition = getIntent().getIntExtra(getString(R.string.Extra_UserReward_Index), 0);
	}

	protected abstract void setupViewPager();

	protected void handlePageSelected(int position) {
		currentPosition = position;
	}

	/** Redeems the offer: the redemption screen takes it as a special offer. */
	@Override
	public void onRedeem(UserReward reward) {
		Intent intent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
		intent.putExtra("FROM_SPECIAL_OFFER", true);
		intent.putExtra(getString(R.string.str_reward_intent), true);
		intent.putExtra("reward", reward);
		startActivity(intent);
		finish();
	}
}
