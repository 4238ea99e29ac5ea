/*
 * Customizes the library's account-history screen by supplying its own list adapter and by opening
 * the post-redemption animation through an intent. The adapter builds or reuses each row, colors
 * the point texts by event state, binds the entry's text fields, then calls onItemBound, which
 * blanks the points text when the processed value is zero. Row colors and the details arrow both
 * depend on whether the event name contains "Redemption".
 */
package com.ak.app.gyukaku.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galberia.AccountHistoryActivity;
import com.galberia.models.AccountHistory;
import com.galberia.models.RedeemInfo;

import java.util.ArrayList;

public class CustomAccountHistoryActivity extends AccountHistoryActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected com.galberia.adapters.AccountHistoryAdapter createAdapter(ArrayList<AccountHistory> displayItems) {
		// The inner adapter is non-static, so it is created through this activity instance, which
		// also serves as its context.
		return new CustomAccountHistoryAdapter(displayItems, CustomAccountHistoryActivity.this);
	}

	@Override
	protected void openRedeemAnimation(RedeemInfo info){
		// The action comes from a string resource, so the target screen is found by intent
		// matching; the extras mark the redemption as coming from the history list.
		Intent animationIntent=new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
		animationIntent.putExtra(getString(R.string.INTENT_Extra_isFromRedemptionList), true);
		animationIntent.putExtra(getString(R.string.INTENT_Extra_RedeemInfo), info);
		animationIntent.putExtra("FromAccountHistory", true);
		startActivity(animationIntent);


	}
	public class CustomAccountHistoryAdapter extends com.galberia.adapters.AccountHistoryAdapter {

		public CustomAccountHistoryAdapter(ArrayList<AccountHistory> accountHistoryList, Context context) {
			super(accountHistoryList, context);
		}

		@Override
		protected void applyColors(ViewHolder holder,
				AccountHistory accountHistory) {
			// A pending refresh takes priority over the event name, so a pending redemption gets
			// the pending color, not the positive one.
			if (accountHistory.isPendingRefresh()) {
				holder.pointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_pending));
				holder.secondaryPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_pending));
			}
			else if(accountHistory.getEventName().contains("Redemption")){
				holder.pointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_positive));
				holder.secondaryPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_positive));
			}
			else {
				holder.pointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_negative));
				holder.secondaryPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_negative));
			}
			// The details arrow shows only for redemption events that carry details; other rows
			// hide it but keep its space in the layout.
			if(accountHistory.getEventName().contains("Redemption")){
				if(accountHistory.getEventDeatils() == null){
					holder.detailsArrow.setVisibility(View.INVISIBLE);
				}else {
					holder.detailsArrow.setVisibility(View.VISIBLE);
				}
			}
			else
				holder.detailsArrow.setVisibility(View.INVISIBLE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// A recycled row carries its holder in its tag; a new row is inflated without a
				// parent and given a new holder.
				if(convertView != null){
					holder=(ViewHolder)convertView.getTag();
				}
				else{
					convertView=this.inflater.inflate(R.layout.item_account_history, null);
					holder=new ViewHolder(convertView);
				}


				// Colors are set before text, and onItemBound runs last so it can overwrite the
				// points text bound here.
				applyColors(holder, getAccountHistory(position));

				bindText(getAccountHistory(position).getTitle(), holder.titleView);
				bindText(getAccountHistory(position).getDescription(), holder.messageView);
				bindText(getAccountHistory(position).getProcessedValue(), holder.pointsView);
				bindText(getAccountHistory(position).getSubValue(), holder.secondaryPointsView);
				bindText(getAccountHistory(position).getBarColumnFirst(), holder.footerPointsView);
				bindText(getAccountHistory(position).getBarColumnSecond(), holder.rewardsView);
				bindText(getAccountHistory(position).getBarColumnThird(), holder.itemsView);
				bindText(dateFormatter.formatDate(context, getAccountHistory(position).getDate(), context.getResources().getString(R.string.date_UserNotificationFormat)), holder.dateView);
				onItemBound(position, holder);
				
			} catch (Exception e) {
				// A binding failure is only logged, and the row is still returned, possibly only
				// partly bound.
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		protected void onItemBound(int position, com.galberia.adapters.AccountHistoryAdapter.ViewHolder holder) {
			if(!TextUtils.isEmpty(getAccountHistory(position).getProcessedValue())){
				try {
					// Strips parentheses and signs, so "(+25)" becomes "25" and "-0" becomes "0".
					// A result of 0 clears the text, while text with other characters throws and
					// stays as shown.
					String processedValue=getAccountHistory(position).getProcessedValue().replace(")", "").replace("(", "").replace("+", "").replace("-", "");
					int processedPoints=Integer.parseInt(processedValue);
					if(processedPoints<=0)
						holder.pointsView.setText("");//Setting empty processed value when points are zero.
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
		}
		


	}
}
