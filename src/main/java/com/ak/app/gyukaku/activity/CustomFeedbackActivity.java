/*
 * Feedback screen where the user rates a visit with up to five face icons, some hidden depending
 * on the maximum rating from the last check-in. A tapped icon maps to a rating value scaled to
 * that maximum, so the hidden icons leave no gaps in the values. The two highest icons reveal
 * social sharing options and tick the share boxes; lower icons hide the options and untick them.
 * resetRatings clears every icon and flag before each new choice, and back dismisses the feedback.
 */
package com.ak.app.gyukaku.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galberia.base.BaseActivity;
import com.galberia.core.AppSession;

public class CustomFeedbackActivity extends BaseActivity {
    private View socialPermissionLayout;

    @Override
    protected void initViews() {

        super.initViews();

        socialPermissionLayout = findViewById(R.id.layout_social_permision);
        // Both share boxes start unticked until a high rating is chosen.
        facebookCheckBox.setChecked(false);
        shareCheckBox.setChecked(false);
    }


    @Override
    public void onRate(View view) {
        // Each branch acts only when its icon is not already selected, so tapping the current
        // choice again changes nothing.
        int id = view.getId();
        if (id == R.id.rate_1) {
            if (!ratingSelected[0]) {
                resetRatings();
                rate1View.setBackgroundResource(R.drawable.rate_poor);
                ratingSelected[0] = true;
                selectedRating = 1;

                socialPermissionLayout.setVisibility(View.GONE);
                facebookCheckBox.setChecked(false);
                shareCheckBox.setChecked(false);
            }

        } else if (id == R.id.rate_2) {
            if (!ratingSelected[1]) {
                resetRatings();
                ratingSelected[1] = true;
                rate2View.setBackgroundResource(R.drawable.rate_bad);
                selectedRating = 2;

                socialPermissionLayout.setVisibility(View.GONE);
                facebookCheckBox.setChecked(false);
                shareCheckBox.setChecked(false);
            }

        } else if (id == R.id.rate_3) {
            if (!ratingSelected[2]) {
                resetRatings();
                ratingSelected[2] = true;
                rate3View.setBackgroundResource(R.drawable.rate_good);

                // With maxRating 3 the visible icons are 1, 3 and 5, giving 1, 2 and 3; with 4
                // only icon 2 is hidden, so icons 1, 3, 4 and 5 give 1, 2, 3 and 4.
                if (maxRating == 3 || maxRating == 4) {
                    selectedRating = 2;
                } else {
                    selectedRating = 3;
                }

                socialPermissionLayout.setVisibility(View.GONE);
                facebookCheckBox.setChecked(false);
                shareCheckBox.setChecked(false);
            }

        } else if (id == R.id.rate_4) {
            if (!ratingSelected[3]) {
                resetRatings();
                ratingSelected[3] = true;
                rate4View.setBackgroundResource(R.drawable.rate_vgood);

                if (maxRating == 4) {
                    selectedRating = 3;
                } else {
                    selectedRating = 4;
                }

                // The top two icons show the sharing options; the Facebook box follows the
                // business sharing setting, and the share box is always ticked.
                socialPermissionLayout.setVisibility(View.VISIBLE);
                if (AppSession.getInstance().getBusiness().isFacebookSharing()){
                    facebookCheckBox.setChecked(true);
                }else{
                    facebookCheckBox.setChecked(false);
                }
                shareCheckBox.setChecked(true);
            }

        } else if (id == R.id.rate_5) {
            if (!ratingSelected[4]) {
                resetRatings();
                ratingSelected[4] = true;
                rate5View.setBackgroundResource(R.drawable.rate_excellent);

                // With maxRating 2 only icons 1 and 5 are visible, so the top icon gives 2.
                if (maxRating == 2) {
                    selectedRating = 2;
                } else if (maxRating == 3) {
                    selectedRating = 3;
                } else if (maxRating == 4) {
                    selectedRating = 4;
                } else {
                    selectedRating = 5;
                }

                socialPermissionLayout.setVisibility(View.VISIBLE);
                if (AppSession.getInstance().getBusiness().isFacebookSharing()){
                    facebookCheckBox.setChecked(true);
                }else{
                    facebookCheckBox.setChecked(false);
                }
                shareCheckBox.setChecked(true);
            }
        }


    }

    /**
     * Icons 2 to 5 are null-checked but icon 1 is expected to exist; selectedRating returns to 0
     * until a branch in onRate sets it.
     */
    private void resetRatings() {
        selectedRating = 0;
        if (rate5View != null) {
            rate5View.setBackgroundResource(R.drawable.unrate_excellent);
        }
        if (rate4View != null) {
            rate4View.setBackgroundResource(R.drawable.unrate_vgood);
        }
        if (rate3View != null) {
            rate3View.setBackgroundResource(R.drawable.unrate_good);
        }
        if (rate2View != null) {
            rate2View.setBackgroundResource(R.drawable.unrate_bad);
        }
        rate1View.setBackgroundResource(R.drawable.unrate_poor);
        ratingSelected[4] = false;
        ratingSelected[3] = false;
        ratingSelected[2] = false;
        ratingSelected[1] = false;
        ratingSelected[0] = false;
    }

    @Override
    protected void initRatingViews() {
        ratingLayout = (LinearLayout) findViewById(R.id.Rating_Layout);
        // The rating row appears only when the last check-in allows rating.
        if (AppSession.getInstance().getUser().getLastCheckinDetails().isRatingAllowed()) {
            ratingLayout.setVisibility(View.VISIBLE);

            emoticonsLayout = (LinearLayout) findViewById(R.id.ll_emoticons);
            starEmoticonsLayout = (LinearLayout) findViewById(R.id.ll_star_emoticons);




            rate1View = (ImageView) findViewById(R.id.rate_1);
            rate2View = (ImageView) findViewById(R.id.rate_2);
            rate3View = (ImageView) findViewById(R.id.rate_3);
            rate4View = (ImageView) findViewById(R.id.rate_4);
            rate5View = (ImageView) findViewById(R.id.rate_5);

            maxRating = AppSession.getInstance().getUser().getLastCheckinDetails().getMaxRating();

            // Maximums of 0, 1, 5 or above 10 show all five icons; 6 to 10 match no branch, so
            // neither layout's visibility changes here.
            if (maxRating == 0 || maxRating == 1 || maxRating > 10) {
                emoticonsLayout.setVisibility(View.VISIBLE);
               starEmoticonsLayout.setVisibility(View.GONE);
            } else if (maxRating == 2) {
                emoticonsLayout.setVisibility(View.VISIBLE);
                starEmoticonsLayout.setVisibility(View.GONE);
                rate2View.setVisibility(View.GONE);
                rate3View.setVisibility(View.GONE);
                rate4View.setVisibility(View.GONE);

            } else if (maxRating == 3) {
                emoticonsLayout.setVisibility(View.VISIBLE);
                starEmoticonsLayout.setVisibility(View.GONE);
                rate2View.setVisibility(View.GONE);
                rate4View.setVisibility(View.GONE);
            } else if (maxRating == 4) {
                emoticonsLayout.setVisibility(View.VISIBLE);
                starEmoticonsLayout.setVisibility(View.GONE);
                rate2View.setVisibility(View.GONE);

            } else if (maxRating <=5) {
                emoticonsLayout.setVisibility(View.VISIBLE);
                starEmoticonsLayout.setVisibility(View.GONE);
            }

        } else {
            ratingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back dismisses the feedback instead of using the default back behaviour.
        dismissFeedback();
    }
}
