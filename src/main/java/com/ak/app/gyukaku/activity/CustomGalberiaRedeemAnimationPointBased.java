/*
 * Runs the redemption screen for point-based rewards. initViews reads the amount, redeemable id,
 * reward id and kind from the launching intent. redeemPoints then sends them through
 * RedeemManager, whose callback either records the result on the app's user and opens the
 * post-redeem animation, or shows a failure dialog. The activity finishes on every success path
 * and on every button in the dialog, and its lifecycle methods tear down the pending request and
 * the dialog.
 */
package com.ak.app.gyukaku.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.base.RedeemAnimationActivity;
import com.galberia.models.BalanceDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.UserReward;
import com.galberia.requests.ApiRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.RedeemManager;

import java.util.ArrayList;

public class CustomGalberiaRedeemAnimationPointBased extends RedeemAnimationActivity{

    protected BalanceDetails balanceDetails = null;
    protected ApiRequest<ArrayList<RedeemInfo>> redeemInfoRequest;
    private MyApplication application;

    private RedeemManager redeemManager = null;
    private Dialog failureDialog;
    private RedeemInfo redeemInfo;
    /**
     * Defaults to 0 when the intent carries no amount, and a special offer's discount can replace
     * it.
     */
    private Double pointsToRedeem = 0.0D;
    /**
     * Stays 0 unless a special-offer reward is passed.
     */
    private int rewardId = 0;
    private Boolean isFromList = false;
    UserReward reward;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.activity_galberia_animation);
        application = (MyApplication) getApplicationContext();
        // The extras are read here rather than in onCreate, so they are in place before
        // redeemPoints uses them. A missing redeemable id gives -1.
        pointsToRedeem = getIntent().getDoubleExtra("PointsToRedeem", 0.0D);
        redeemableId = getIntent().getIntExtra("RedeemableId", -1);
        isReward = getIntent().getBooleanExtra(getString(R.string.str_reward_intent), false);
        redeemManager = new RedeemManager(this);
        isFromList = getIntent().getBooleanExtra("Is_From_List", false);

        // A special offer passes a whole serialized reward. Its id becomes the reward id, and its
        // discount amount, when it has one, replaces the points from "PointsToRedeem".
        if (getIntent().getBooleanExtra("FROM_SPECIAL_OFFER", false)){
            reward = (UserReward) getIntent().getSerializableExtra("reward");
            if(reward != null) {
                rewardId = (int) reward.getId();
                if (reward.getDiscountAmount() != null)
                    pointsToRedeem = Double.valueOf(reward.getDiscountAmount());
            }
        }


    }

    @Override
    protected void redeemPoints() {

        // All four values set in initViews go to the manager in one call. This assumes initViews
        // has already run.
        redeemManager.redeem(pointsToRedeem,redeemableId,rewardId, isReward,new RedeemManager.RedeemCallback() {

            @Override
            public void onRedeemSuccess(RedeemInfo info) {
                redeemInfo = info;

                // Both branches save the result on the app's user and open the post-redeem screen.
                // Rewards go through completeRedeem, and plain point redemptions do the same steps
                // inline.
                if (!isReward) {
                    application.getUser().setRedeemInfo(info);
                    openPostRedeemScreen(info);
                    finish();
                } else {
                    redeemInfo = info;

                    completeRedeem();

                }
                // This runs after the next screen has been started and finish has been called, so
                // the base class hears of the outcome even though this screen is closing.
                onRedeemFinished(isReward);
            }

            @Override
            public void onRedeemError(int code, String message) {

                // Error 406 gets a view-code button. Every other code gets a help button that
                // writes a support email.
                if (code == 406)
                    showErrorDialog(getString(R.string.str_Error), message, getString(R.string.str_ViewCode), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // With a network, a redemption started outside the list also opens
                            // account history before this screen closes. Without one, a toast is
                            // shown and the screen just closes.
                            if(AppUtils.isNetworkAvailable(CustomGalberiaRedeemAnimationPointBased.this)){
                                if(!isFromList) {
                                    Intent intent = new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY));
                                    startActivity(intent);
                                    failureDialog.dismiss();
                                }

                                finish();
                            }else {
                                Toast.makeText(CustomGalberiaRedeemAnimationPointBased.this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        }
                    });
                else
                    showErrorDialog(getString(R.string.str_Error), message, getString(R.string.str_need_help), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.composeHelpEmail(CustomGalberiaRedeemAnimationPointBased.this);
                            finish();
                        }
                    });
            }

            // The dialog can't be cancelled, so it closes only through its buttons. OK always
            // finishes the activity, and the help button runs the listener given by the caller.
            private void showErrorDialog(String titleText, String contentText, String helpText, View.OnClickListener helpClickListener) {
                failureDialog = new Dialog(CustomGalberiaRedeemAnimationPointBased.this);
                failureDialog.setContentView(R.layout.dialog_redemption_failure);
                failureDialog.setTitle(titleText);
                failureDialog.setCancelable(false);
                Button okButton = (Button) failureDialog
                        .findViewById(R.id.redemption_btn_ok), helpButton = (Button) failureDialog.findViewById(R.id.redemption_btn_help);
                helpButton.setText(helpText);
                TextView contentTextView = (TextView) failureDialog.findViewById(R.id.redemption_tv_errormsg);
                contentTextView.setText(contentText);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                helpButton.setOnClickListener(helpClickListener);
                failureDialog.show();
            }
        });
    }

    /**
     * Cancelling on stop keeps a response from arriving after the user has left this screen.
     */
    @Override
    protected void onStop() {
        if (redeemInfoRequest != null && !redeemInfoRequest.isCanceled())
            redeemInfoRequest.cancel();
        super.onStop();
    }

    /**
     * The dialog is dismissed and the field cleared before the activity is destroyed, so its
     * window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (failureDialog != null) {
            failureDialog.dismiss();
            failureDialog = null;
        }
        super.onDestroy();
    }



    /**
     * Open the activity that animate the points after redeem. Redeeming
     * successful
     *
     * @param redeemInfo result of the redemption
     */
    protected void openPostRedeemScreen(RedeemInfo redeemInfo) {
        // The IS_FROM_REDEEMABLE flag passes through from this screen's own intent unchanged, and
        // it defaults to false.
        Intent postAnimationIntent = new Intent(
                getString(R.string.INTENT_REDEEM_POST_ANIMATION));
        postAnimationIntent.putExtra("IS_FROM_REDEEMABLE", getIntent().getBooleanExtra("IS_FROM_REDEEMABLE", false));
        postAnimationIntent.putExtra(
                getString(R.string.INTENT_Extra_RedeemInfo), redeemInfo);
        startActivity(postAnimationIntent);
        finish();
    }

    /**
     * call post redeem screen
     */
    protected void completeRedeem() {
        // Records the result on the app's user before the post-redeem screen opens.
        application.getUser().setRedeemInfo(redeemInfo);
        openPostRedeemScreen(redeemInfo);
        finish();
    }
}
