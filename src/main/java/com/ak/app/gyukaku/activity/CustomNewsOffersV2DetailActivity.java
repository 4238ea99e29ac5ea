/*
 * Shows a user's rewards one per page, each page holding an OfferDetailFragment. initData removes
 * expired rewards from the inherited list in place. It then stores the list and this activity in
 * static fields that outside code can reach. onStateChanged moves the pager one page forward or
 * back. setupViewPager keeps the previous/next arrows' images and alpha in step with the page. It
 * passes the page to handlePageSelected unless the screen was opened with fromRedeemabales.
 */
package com.ak.app.gyukaku.activity;

import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ak.app.gyukaku.activity.common.BooleanCallback;
import com.ak.app.gyukaku.activity.tutorial.OfferDetailFragment;
import com.galberia.BaseNewsOffersDetailActivity;
import com.galberia.models.UserReward;
import com.galberia.utils.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomNewsOffersV2DetailActivity extends BaseNewsOffersDetailActivity implements BooleanCallback {

    /**
     * Static, so it stays set beyond this instance's view. It is assigned in initData and cleared
     * in onDestroy.
     */
    public static BooleanCallback sharedListener;
    public static ArrayList<UserReward> sharedRewards;
    protected RewardPagerAdapter pagerAdapter;
    protected ArrayList<UserReward> expiredRewards = new ArrayList<UserReward>();

    @Override
    protected void initData() {
        super.initData();
        // filterRewards edits the list in place, so sharedRewards below refers to the already
        // filtered list.
        if (rewards != null && rewards.size() > 0) {
            filterRewards(rewards);
        }
        sharedRewards = rewards;
        sharedListener = this;

        if (getIntent().getBooleanExtra("fromRedeemabales", false)) {
            TextView tvHeader = (TextView) findViewById(R.id.NewsV2_detail_header);
            tvHeader.setText(getString(R.string.str_rewards_redeem));
        }
    }


    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so destroying an older instance does not remove a
        // newer instance's listener.
        if (sharedListener == this) sharedListener = null;
        super.onDestroy();
    }

    @Override
    protected void setupViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // With 3 rewards, position 2 disables next and enables previous, and position 0
                // disables previous and enables next. A middle position enables both arrows.
                if (position == rewards.size() - 1) {
                    ((ImageButton) findViewById(R.id.btnNext)).setImageResource(R.drawable.down_arrow_disable);
                    findViewById(R.id.btnNext).setAlpha(0.5f);
                }
                if (position > 0) {
                    ((ImageButton) findViewById(R.id.btnPrevious)).setImageResource(R.drawable.up_arrow);
                    findViewById(R.id.btnPrevious).setAlpha(1f);
                }
                if (position == 0) {
                    ((ImageButton) findViewById(R.id.btnPrevious)).setImageResource(R.drawable.up_arrow_disable);
                    findViewById(R.id.btnPrevious).setAlpha(0.5f);
                }
                if (rewards.size() - 1 > position) {
                    ((ImageButton) findViewById(R.id.btnNext)).setImageResource(R.drawable.down_arrow);
                    findViewById(R.id.btnNext).setAlpha(1f);
                }
                // handlePageSelected is reached from both scrolling and selection, so it can run
                // many times during one swipe.
                if (!getIntent().getBooleanExtra("fromRedeemabales", false)) {
                    handlePageSelected(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (!getIntent().getBooleanExtra("fromRedeemabales", false)) {
                    handlePageSelected(position);
                }
            }
        });
        pagerAdapter = new RewardPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // Opens on the page index already held in currentPosition.
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Filters rewads
     *
     * @param rewardsList-rewards
     */
    protected void filterRewards(ArrayList<UserReward> rewardsList) {
        // The end date is formatted and then reparsed with the offers expiry format. Both dates
        // are compared at that format's precision. A reward with a null or empty end date is never
        // treated as expired.
        if (expiredRewards != null && expiredRewards.size() > 0) expiredRewards.clear();
        DateFormatter dateFormatter = new DateFormatter(this);
        for (int i = 0; i < rewardsList.size(); i++) {
            Date expiryDate = null, today = null;
            UserReward reward = rewardsList.get(i);
            if (reward != null && reward.getEndDateTZ() != null && !reward.getEndDateTZ().isEmpty()) {
                String strDate = dateFormatter.formatDate(this, reward.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
                SimpleDateFormat offersDateFormat = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
                try {
                    expiryDate = offersDateFormat.parse(strDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String sysCurrDate = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat)).format(new Date());
                offersDateFormat = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
                try {
                    today = offersDateFormat.parse(sysCurrDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The after check is strict, so a reward whose formatted expiry equals today is
                // kept.
                if (today.after(expiryDate)) {
                    expiredRewards.add(reward);
                }
            }
        }

        // Remove every reward whose expiry date matches one collected above
        for (int j = 0; j < expiredRewards.size(); j++) {
            // Matching is by parsed end date, not by object. Every reward sharing an expired
            // reward's date is removed.
            for (int k = 0; k < rewardsList.size(); k++) {
                SimpleDateFormat offersDateFormat = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
                Date rewardDate = null, activeDate = null;
                UserReward reward = rewardsList.get(k);
                if (reward != null) {
                    try {
                        rewardDate = offersDateFormat.parse(dateFormatter.formatDate(this, reward.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat)));
                        activeDate = offersDateFormat.parse(dateFormatter.formatDate(this, expiredRewards.get(j).getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (rewardDate != null && activeDate != null) {
                        if (rewardDate.compareTo(activeDate) == 0) {
                            rewardsList.remove(k);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStateChanged(boolean b) {
        // true moves to the next page and false to the previous one. Each direction is
        // bounds-checked, so nothing happens at the first or last page.
        if (b) {
            try {
                if (rewards.size() - 1 > currentPosition) {
                    ++currentPosition;
                    viewPager.setCurrentItem(currentPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (currentPosition > 0) {
                    --currentPosition;
                    viewPager.setCurrentItem(currentPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class RewardPagerAdapter extends FragmentPagerAdapter {
        public RewardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position indexes the filtered rewards list.
            return OfferDetailFragment.newInstance(rewards.get(position), position);
        }

        @Override
        public int getCount() {
            // If reading the size throws, for example when rewards is null, the pager reports zero
            // pages.
            try {
                return rewards.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

}
