/*
 * Lists the rewards that can be redeemed with loyalty points and opens the reward detail screen
 * for a tapped reward the user can afford. onCreate builds one display row per eligible item and,
 * in the same order, a separate list of only the affordable rewards. That second list is what the
 * detail screen receives. affordableBefore turns a row position into an index in that list, and
 * the static userCredits balance is the threshold used everywhere. The redeem button asks for
 * confirmation and then starts the redeem animation screen.
 */
package com.ak.app.gyukaku.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ak.app.gyukaku.activity.adapter.RedeemableAdapter;
import com.ak.app.gyukaku.activity.adapter.RedeemableList;
import com.galberia.core.AppSession;
import com.galberia.utils.AppUtils;
import com.galberia.models.RedeemableItem;
import com.galberia.models.UserReward;

import java.util.ArrayList;

public class RedeemptionChooserActivity extends AppCompatActivity {
  /**
   * Static, so affordableBefore can read it. It is overwritten on every onCreate with the
   * session's total credits.
   */
  public static float userCredits;
  private ListView redeemableList;
  private RedeemableAdapter redeemableAdapter;
  private ArrayList<UserReward> userRewards;
  private TextView pointsText;
  private String pointsToRedeem;
  private String redeemableId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_redeemption);
    pointsText = (TextView) findViewById(R.id.txt_points);
    // The double extra is cut to an int for display, so 125.7 shows as 125; a missing extra shows
    // 0.
    int points = (int) getIntent().getDoubleExtra("redeemablePoint", 0);
    pointsText.setText(getString(R.string.redeemable_points, "" + points));
    userCredits = (float) AppUtils.parseAmount(AppSession.getInstance().getBalance().getTotalCredits());

    redeemableList = (ListView) findViewById(R.id.LL_Redeemable);

    final ArrayList<RedeemableList> tempRedeemableList = new ArrayList<>();
    final ArrayList<RedeemableItem> redeemable =
        AppSession.getInstance().getRedeemableData().getRedeemables();
    userRewards = new ArrayList<>();
    // Each item flagged for loyalty redemption becomes a one-item row, starting as not available.
    // Items whose max points are within the user's credits are also copied into userRewards. Max
    // points and id must parse as numbers, or this throws.
    for (int i = 0; i < redeemable.size(); i++) {
      if (redeemable.get(i).getApplicableAsLoyaltyRedemption()) {
        ArrayList<RedeemableItem> mRedeemableItemArrayList = new ArrayList<>();
        mRedeemableItemArrayList.add(redeemable.get(i));

        tempRedeemableList.add(new RedeemableList(mRedeemableItemArrayList, false));

        if (Float.parseFloat(redeemable.get(i).getMaxPoints()) <= userCredits) {
          UserReward mUserReward = new UserReward();
          mUserReward.setId(Integer.valueOf(redeemable.get(i).getId()));
          mUserReward.setDescription(redeemable.get(i).getDescription());
          mUserReward.setImage(redeemable.get(i).getImage());
          mUserReward.setThumbnail(redeemable.get(i).getThumbImage());
          mUserReward.setName(redeemable.get(i).getName());
          mUserReward.setMaxPoints(redeemable.get(i).getMaxPoints());
          userRewards.add(mUserReward);
        }
      }
    }

    redeemableAdapter = new RedeemableAdapter(tempRedeemableList, this);
    redeemableList.setAdapter(redeemableAdapter);
    redeemableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row other than the tapped one gets available set to false. The tapped row opens
        // the detail screen only if it is affordable; otherwise the tap does nothing.
        for (int i = 0; i < tempRedeemableList.size(); i++) {
          if (i == position) {
            if (Float.parseFloat(tempRedeemableList.get(i).getRewards().get(0).getMaxPoints())
                <= userCredits) {

              Intent intent = new Intent(getString(R.string.INTENT_NEWSOFFERS_DETAIL));
              intent.putExtra(getString(R.string.Extra_UserReward_List), userRewards);
              // Example: rows cost 50, 200 and 80 with 100 credits, so userRewards holds the 50
              // and 80 items. Tapping row 2 counts one affordable row before it, giving index 1,
              // which is the 80 item.
              intent.putExtra(getString(R.string.Extra_UserReward_Index),
                  affordableBefore(tempRedeemableList, position));
              intent.putExtra("fromRedeemabales", true);
              startActivity(intent);
            }
          } else {
            tempRedeemableList.get(i).available = false;
          }
        }
      }
    });

    findViewById(R.id.btnRedeem).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Redeeming needs a non-empty redeemable id and point amount, and the points must not
        // exceed the user's credits. The null check comes before parseFloat.
        if (pointsToRedeem != null && !(Float.parseFloat(pointsToRedeem) > userCredits) && !TextUtils.isEmpty(redeemableId)
            && !TextUtils.isEmpty(pointsToRedeem)) {
          confirmRedeem(redeemableId, pointsToRedeem);
        }
      }
    });
  }

  protected void confirmRedeem(final String redeemableId, final String points) {
    // The dialog cannot be dismissed by tapping outside it. Cancel only closes it.
    AlertDialog.Builder builder =
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialog));
    builder.setMessage(getResources().getString(R.string.reddem_confirmation_msg))
        .setCancelable(false)
        .setTitle(getString(R.string.str_redeem_header))
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Both values are parsed only when OK is pressed, then passed as typed extras to the
            // animation screen. That screen replaces this one.
            int rId = Integer.parseInt(redeemableId);
            double rPoints = Double.parseDouble(points);

            Intent intent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
            intent.putExtra("RedeemableId", rId);
            intent.putExtra("PointsToRedeem", rPoints);
            startActivity(intent);
            finish();
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });
    builder.create().show();
  }

  /** The row's place among the affordable rewards, which userRewards keeps in list order. */
  private static int affordableBefore(ArrayList<RedeemableList> rows, int position) {
    int index = 0;
    // Counts the affordable rows strictly before the position, using the same rule as the loop in
    // onCreate. This keeps the index lined up with userRewards.
    for (int i = 0; i < position; i++) {
      if (Float.parseFloat(rows.get(i).getRewards().get(0).getMaxPoints()) <= userCredits) index++;
    }
    return index;
  }
}
