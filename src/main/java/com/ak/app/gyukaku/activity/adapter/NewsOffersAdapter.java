/*
 * Shows one list of offers followed by news, with three row layouts: enabled offer (type 0, with a
 * redeem listener), disabled offer (type 1) and news (type 2). Position 0 gets the "Offers"
 * header, and the row whose position equals offerCount gets the "News" header, so the headers only
 * land right when every offer comes before every news item. For offer rows, the enabled flag is
 * read from the holders list at the same position as the notification. Redeem and delete clicks
 * are cast to CustomNewsRewardsActivity, so the context has to be that activity.
 */
package com.ak.app.gyukaku.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ak.app.gyukaku.activity.CustomNewsRewardsActivity;
import com.ak.app.gyukaku.activity.R;
import com.ak.app.gyukaku.activity.notification.UserNotificationHolder;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;

import java.util.ArrayList;

public class NewsOffersAdapter extends com.galberia.adapters.NewsOffersAdapter {

    /**
     * Read at the same position as notifications for offer rows, so it has to cover at least every
     * offer position.
     */
    ArrayList<UserNotificationHolder> items = new ArrayList<>();
    /**
     * Number of non-news items. When offers come first, this is also the position of the first
     * news row. For example, with 3 offers, rows 0 to 2 are offers and the News header goes on row
     * 3.
     */
    int offerCount;
    /**
     * Controls whether news rows show a delete button. It takes effect only on rows bound after it
     * changes.
     */
    private boolean editMode = false;

    public NewsOffersAdapter(ArrayList<UserNotificationV2> notifications, ArrayList<UserNotificationHolder> holders, Context context) {
        super(notifications, context);
        offerCount = 0;
        items = holders;
        // Shows the default icon while loading and when loading fails, and caches images in memory
        // and on disk.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.icon_default)
                .showImageOnFail(R.drawable.icon_default).cacheOnDisk(true).build();
        if (notifications.size() > 0) {
            for (int i = 0; i < notifications.size(); i++) {
                if (!notifications.get(i).isNews()) {
                    offerCount++;
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // News is tested first, so the holders list is never read for news rows.
        if (getNotification(position).isNews()) {
            return 2;
        } else if (items.get(position).enabled) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values getItemViewType returns, so the list keeps a separate recycle
        // pool for each layout and a convertView always has the matching layout and holder.
        return 3;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recounted before super notifies, so rows rebound after a data change place the News
        // header with the new count.
        offerCount=0;
        if (notifications.size() > 0) {
            for (int i = 0; i < notifications.size(); i++) {
                if (!notifications.get(i).isNews()) {
                    offerCount++;
                }
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        int viewType = getItemViewType(position);
        // Each case reuses the tagged holder or inflates its own layout. The declared view types
        // make the cast of a recycled tag safe.
        switch (viewType) {
            case 0:
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();

                } else {
                    view = inflater.inflate(R.layout.item_news_offers_v2_selected, null);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                }
                break;
            case 1:
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();

                } else {
                    view = inflater.inflate(R.layout.item_news_offers_v2, null);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                }
                break;
            case 2:
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();

                } else {
                    view = inflater.inflate(R.layout.item_news, null);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                }
                break;
        }
        if (getItemViewType(position) < 2) {
            //offer tab
            if (getItemViewType(position) == 0) {
                //item enable case selected toggle
                view.findViewById(R.id.btnRedeem).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserReward reward = new UserReward();
                        reward.setId(notifications.get(position).getOffers().getId());
                        reward.setDiscountAmount(notifications.get(position).getOffers().getDiscountAmount());
                        reward.setMaxPoints(notifications.get(position).getOffers().getMaxPoints());
                        reward.setStartDate(notifications.get(position).getOffers().getStartDate());
                        reward.setEndDate(notifications.get(position).getOffers().getEndDate());
                        reward.setRedeemableId(notifications.get(position).getOffers().getRedeemableId());
                        reward.setStartDateTZ(notifications.get(position).getOffers().getStartDateTZ());
                        reward.setEndDateTZ(notifications.get(position).getOffers().getEndDateTZ());
                        ((CustomNewsRewardsActivity) context).redeemReward(reward);
                    }
                });
            }

            // Only the first row shows the Offers header; other rows hide it so recycled views
            // lose a leftover header.
            if (position == 0) {
                view.findViewById(R.id.offer_news_tag).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.offer_news_text)).setText(R.string.str_offers);
            } else {
                view.findViewById(R.id.offer_news_tag).setVisibility(View.GONE);
            }

            view.findViewById(R.id.frame).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_notification_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_notification_coloredView).setVisibility(View.VISIBLE);
            // News rows hide these views and may be recycled, so offer rows make them visible
            // again.
            view.findViewById(R.id.item_notification_offer_title).setVisibility(View.VISIBLE);

            bindOffer(holder, getNotification(position).getOffers());
            view.findViewById(R.id.item_notification_status).setVisibility(View.GONE);

            // Checked after bindOffer has filled the date text, so an offer with no date hides the
            // empty field.
            if (TextUtils.isEmpty(((TextView) view.findViewById(R.id.item_notification_tv_date_time)).getText().toString()))
                view.findViewById(R.id.item_notification_tv_date_time).setVisibility(View.GONE);
            else
                view.findViewById(R.id.item_notification_tv_date_time).setVisibility(View.VISIBLE);

            // The arrow shows only for disabled offers; it is set last so it overrides the VISIBLE
            // set above.
            if (items.get(position).enabled) {
                view.findViewById(R.id.item_notification_arrow).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.item_notification_arrow).setVisibility(View.VISIBLE);
            }

        } else {
            //news tab
            if (offerCount == position) {
                view.findViewById(R.id.offer_news_tag).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.offer_news_text)).setText(R.string.str_news);
            } else {
                view.findViewById(R.id.offer_news_tag).setVisibility(View.GONE);
            }


            // In edit mode each news row shows a delete button that passes its position to the
            // activity. The listener is replaced on every bind so it never points at a stale
            // position.
            if (editMode){
                view.findViewById(R.id.ib_icon_delete).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ib_icon_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CustomNewsRewardsActivity)context).deleteNotification(position);
                    }
                });
            }
            else {
                view.findViewById(R.id.ib_icon_delete).setVisibility(View.GONE);
            }

            bindNews(holder, getNotification(position).getNotifications(), position);
            // Padding values are in pixels, not dp, so the on-screen indent varies with screen
            // density.
            view.findViewById(R.id.item_notification_news).setPadding(20, 0, 0, 0);
            view.findViewById(R.id.item_notification_tv_date_time).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_notification_tv_date_time).setPadding(20, 0, 0, 0);
            // Hides the offer-only parts that the news layout also contains, including any left
            // visible from an earlier bind.
            view.findViewById(R.id.frame).setVisibility(View.GONE);
            view.findViewById(R.id.item_notification_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.item_notification_coloredView).setVisibility(View.GONE);
            view.findViewById(R.id.item_notification_offer_title).setVisibility(View.GONE);

        }
        return view;
    }

    @Override
    protected void applyExpiryColors(ViewHolder holder, int color, boolean applyDateColor) {
        // color is a resource id. The background uses it directly, while the text color resolves
        // it through getColor. When applyDateColor is false, the text color is left as it
        // was.
        holder.coloredView.setBackgroundResource(color);
        if (applyDateColor) {
            holder.dateTimeView.setTextColor(context.getResources().getColor(color));
        }
    }

    /**
     * Only stores the flag; visible rows change after the caller triggers a rebind, for example
     * through notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
