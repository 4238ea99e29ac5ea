/*
 * Binds a list of AccountHistory records to recycled list rows. getView takes a row's ViewHolder
 * from its tag, or inflates a new row, then colours it through applyColors, fills eight text
 * fields through bindText and finally calls the onItemBound hook. The records list is held by
 * reference rather than copied, so edits the caller makes to it appear once the list view redraws.
 * Every record lookup goes through getAccountHistory. Any exception during counting or binding is
 * swallowed, and its stack trace is printed only when AppSession reports a non-release build.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.core.AppSession;
import com.galberia.utils.DateFormatter;
import com.galberia.models.AccountHistory;

import java.util.ArrayList;

/**
 * Adapter for account history records
 */

public class AccountHistoryAdapter extends BaseAdapter {

    /**
     * The caller's own list; a null list makes getCount report 0 instead of failing.
     */
    protected ArrayList<AccountHistory> accountHistories;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Created once per adapter and reused for the date column of every row.
     */
    protected DateFormatter dateFormatter = null;

    public AccountHistoryAdapter(ArrayList<AccountHistory> accountHistories, Context context){
        super();
        this.accountHistories = accountHistories;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.dateFormatter = new DateFormatter(context);
    }

    @Override
    public int getCount() {
        // A null list throws inside size(), which is caught here so the list view sees an empty
        // adapter.
        try{
            return accountHistories.size();
        }catch (Exception e){
            if(!AppSession.getInstance().isReleaseBuild()){
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Returns null for an out-of-range position or a null list, so callers must expect null;
     * getView relies on its own try block to absorb the failure that follows.
     */
    public AccountHistory getAccountHistory(int pos){
        try{
            return accountHistories.get(pos);
        }catch (Exception e){
            if(!AppSession.getInstance().isReleaseBuild()){
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public Object getItem(int position) {
        return getAccountHistory(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent){

        try{
            ViewHolder holder;
            // A non-null convertView was produced by this method earlier, so its tag is the
            // ViewHolder that the ViewHolder constructor stored there.
            if(convertView != null){
                holder = (ViewHolder)convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_account_history, null);
                holder = new ViewHolder(convertView);
            }

            // Colours are applied before text, and applyColors sets every coloured property in
            // both of its branches, so a recycled row never keeps the colours of the record it
            // showed before.
            applyColors(holder, getAccountHistory(pos));

            // bindText writes an empty string for null values, which likewise clears text left
            // over from a reused row.
            bindText(getAccountHistory(pos).getTitle(), holder.titleView);
            bindText(getAccountHistory(pos).getDescription(), holder.messageView);
            bindText(getAccountHistory(pos).getProcessedValue(), holder.pointsView);
            bindText(getAccountHistory(pos).getSubValue(), holder.secondaryPointsView);
            bindText(getAccountHistory(pos).getBarColumnFirst(), holder.footerPointsView);
            bindText(getAccountHistory(pos).getBarColumnSecond(), holder.rewardsView);
            bindText(getAccountHistory(pos).getBarColumnThird(), holder.itemsView);
            // The date is formatted with the pattern held in the date_UserNotificationFormat
            // string resource.
            bindText(this.dateFormatter.formatDate(context, getAccountHistory(pos).getDate(),
                    context.getResources().getString(R.string.date_UserNotificationFormat)), holder.dateView);
            // Runs last, so a subclass override sees a fully bound row and can change anything set
            // above.
            onItemBound(pos, holder);
        }catch (Exception e){
            if(!AppSession.getInstance().isReleaseBuild()){
                e.printStackTrace();
            }
        }

        // If binding fails part-way, the row comes back as far as it got; if inflation itself
        // failed, convertView can still be null here.
        return convertView;
    }

    protected void bindText(String value, TextView view){
        bindTextWithAffixes(value, view, "", "");
    }

    /**
     * For example, value "120" with prefix "+" and suffix " pts" shows "+120 pts"; a null value
     * shows nothing, affixes included.
     */
    protected void bindTextWithAffixes(String value, TextView view, String prefix, String suffix){
        if(value != null){
            view.setText(prefix + value + suffix);
        }else{
            view.setText("");
        }
    }

    /**
     * Pending records get the pending palette whatever their event name; otherwise the points
     * colour depends on whether the event name contains "Redemption".
     */
    protected void applyColors(ViewHolder holder, AccountHistory record){

        if(record.isPendingRefresh()){
            holder.bodyView.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_body_pending));
            holder.footerView.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_footer_pending));
            holder.itemsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text_pending));
            holder.rewardsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text_pending));
            holder.footerPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text_pending));
            holder.pointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_pending));
            holder.secondaryPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_pending));
        }else{
            holder.bodyView.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_body));
            holder.footerView.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_footer));
            holder.itemsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text));
            holder.rewardsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text));
            holder.footerPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text));
            // The match is a case-sensitive substring test: "PointsRedemption" counts,
            // "redemption" does not.
            if (record.getEventName().contains("Redemption")){
                holder.pointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_positive));
                holder.secondaryPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_positive));
            }else {
                holder.pointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_negative));
                holder.secondaryPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_negative));
            }
        }

        // The details arrow shows only for redemption events that carry details; its visibility is
        // set on every call so that reused rows are reset.
        if (record.getEventName().contains("Redemption")){
            if (record.getEventDeatils() == null){
                holder.detailsArrow.setVisibility(View.INVISIBLE);
            }else {
                holder.detailsArrow.setVisibility(View.VISIBLE);
            }
        }else {
            holder.detailsArrow.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Empty hook for subclasses, called at the end of getView for each row that binds without
     * error.
     */
    protected void onItemBound(int pos, ViewHolder holder){

    }

    /**
     * Looks up the row's child views once and stores itself as the row's tag, which getView reads
     * back when the row is reused.
     */
    public class ViewHolder{
        public TextView titleView, messageView, pointsView, secondaryPointsView,
                dateView, footerPointsView, itemsView,
                rewardsView;
        public View bodyView, footerView, detailsArrow;

        public ViewHolder(View view){

            bodyView = view.findViewById(R.id.AccountHistory_body);
            footerView = view.findViewById(R.id.AccountHistory_footer);

            pointsView = (TextView)view.findViewById(R.id.AccountHistory_body_points);
            titleView = (TextView)view.findViewById(R.id.AccountHistory_body_title);
            dateView = (TextView)view.findViewById(R.id.AccountHistory_body_date);
            secondaryPointsView = (TextView)view.findViewById(R.id.AccountHistory_body_points_secondary);
            messageView = (TextView)view.findViewById(R.id.AccountHistory_body_message);
            rewardsView = (TextView)view.findViewById(R.id.AccountHistory_footer_Rewards);
            footerPointsView = (TextView)view.findViewById(R.id.AccountHistory_footer_points);
            itemsView = (TextView)view.findViewById(R.id.AccountHistory_footer_items);

            detailsArrow = view.findViewById(R.id.AccountHistory_deatils_arrow);

            view.setTag(this);
        }
    }
}
