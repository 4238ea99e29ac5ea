/*
 * Shows a mixed list of news items and reward offers. getView inflates a new row for every
 * position and hands it to bindNews or bindOffer, depending on isNews. Offers get a colour from
 * their expiry band, a thumbnail loaded through Universal Image Loader and a read badge. News
 * items get an icon chosen by kind, a formatted creation date and a badge that switches to read
 * after a delay, with the item then marked read. removeNotification and insertNotification edit
 * the held list in place and refresh the view.
 */
package com.galberia.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.R;
import com.galberia.core.AppSession;
import com.galberia.utils.DateFormatter;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;

import java.util.ArrayList;

/**
 * Android adapter for displaying news and offers
 */
public class NewsOffersAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference, so removeNotification and insertNotification change
     * the caller's list too.
     */
    protected ArrayList<UserNotificationV2> notifications;
    protected Context context;
    protected LayoutInflater inflater;
    protected ImageLoader imageLoader;
    /**
     * displayOptions caches offer thumbnails in memory and on disk, with icon_default as both the
     * loading and the failure image; badgeDisplayOptions only delays loading by 1500 ms.
     */
    protected DisplayImageOptions displayOptions, badgeDisplayOptions;

    protected DateFormatter dateFormatter = null;

    /**
     * Read from the doShowBadges boolean resource; when it is false, the status icon is hidden on
     * every row.
     */
    private boolean showBadges = false;
    public NewsOffersAdapter(ArrayList < UserNotificationV2 > notifications, Context context){
        super();
        this.notifications = notifications;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.icon_default)
                .showImageOnFail(R.drawable.icon_default)
                .cacheOnDisk(true)
                .build();
        this.badgeDisplayOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(1500)
                .build();
        this.context = context;
        this.showBadges = context.getResources().getBoolean(R.bool.doShowBadges);
        this.dateFormatter = new DateFormatter(context);
    }

	/**
	 * Returns the removed item so a caller can later put it back with insertNotification at the
	 * same position; on a bad position nothing changes and null is returned.
	 */
	public UserNotificationV2 removeNotification(int pos){

        try{

            UserNotificationV2 notification = notifications.get(pos);
            notifications.remove(pos);
            notifyDataSetChanged();

            return notification;
        }catch (Exception e){
            if(!AppSession.getInstance().isReleaseBuild()){
                e.printStackTrace();
            }
            return null;
        }
    }

	/**
	 * pos may equal the current size, which appends; a larger or negative position is caught and
	 * leaves the list unchanged.
	 */
	public void insertNotification(int pos, UserNotificationV2 notification){
        try{

            notifications.add(pos, notification);
            notifyDataSetChanged();

        }catch (Exception e){
            if(!AppSession.getInstance().isReleaseBuild()){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        try{
            return notifications.size();
        }catch (Exception e){
            if(!AppSession.getInstance().isReleaseBuild()){
                e.printStackTrace();
            }
            return 0;
        }
    }

    public UserNotificationV2 getNotification(int pos){
        try{
            return notifications.get(pos);
        }catch (Exception e){
            if(!AppSession.getInstance().isReleaseBuild()){
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public Object getItem(int position) {
        return getNotification(position);
    }

	/**
	 * Every row reports id 0.
	 */
	@Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent){
        try{
            // A new row is inflated on every call and convertView is discarded, which is why
            // bindNews and bindOffer each hide only the views they don't use and never restore the
            // others.
            convertView = inflater.inflate(R.layout.item_news_offers_v2, null);
            ViewHolder holder = new ViewHolder(convertView);

            // A null item from getNotification throws here and is caught below, leaving the row
            // unbound.
            if(getNotification(pos).isNews()){
                bindNews(holder, getNotification(pos).getNotifications(), pos);
            }else{
                bindOffer(holder, getNotification(pos).getOffers());
            }

        }catch (Exception e){
            if(!AppSession.getInstance().isReleaseBuild()){
                e.printStackTrace();
            }
        }
        return convertView;
    }

    protected void bindOffer(ViewHolder holder, UserReward offer){

        holder.newsView.setVisibility(View.GONE);

        holder.arrowView.setVisibility(View.VISIBLE);
        if(holder.overlayView != null){
            holder.overlayView.setVisibility(View.VISIBLE);
        }

        holder.titleView.setText(offer.getName());
        holder.descriptionView.setText(offer.getDescription());

        // The expiry band is compared by identity against the UserReward.Expiry constants.
        ListItemMarker timeFrame = offer.getOfferExpiry();

        // This default colour stays when the band is null, EMPTY or any value not matched below,
        // and in those cases the date keeps its layout colour.
        int expiryColoredView = R.color.NewsV2_offers_olderthanweek;
        boolean applyExpiryColor = false;

        if(timeFrame != null){
            if(timeFrame == UserReward.Expiry.TODAY){
                applyExpiryColor = true;
                expiryColoredView = R.color.NewsV2_offers_today;
            }else if(timeFrame == UserReward.Expiry.TOMORROW){
                applyExpiryColor = true;
                // TOMORROW shares the this-week colour instead of having one of its own.
                expiryColoredView = R.color.NewsV2_offers_thisweek;
            }else if(timeFrame == UserReward.Expiry.THIS_WEEK){
                applyExpiryColor = true;
                expiryColoredView = R.color.NewsV2_offers_thisweek;
            }else if(timeFrame == UserReward.Expiry.OLDER_THAN_WEEK){

                applyExpiryColor = true;
                expiryColoredView = R.color.NewsV2_offers_olderthanweek;
            }else if(timeFrame == UserReward.Expiry.EMPTY){

                expiryColoredView = R.color.NewsV2_offers_olderthanweek;
            }
        }else{
            expiryColoredView = R.color.NewsV2_offers_olderthanweek;
        }

        // isUnuseableOffer is always true here, so an offer's badge depends only on getReadAt.
        setReadStatusIcon(holder.statusView, true, offer);

        // A null or empty expiry date shows as blank text.
        String validDate = (!TextUtils.isEmpty(offer.getExpiryDate()) ? offer.getExpiryDate() : "");

        applyExpiryColors(holder, expiryColoredView, applyExpiryColor);

        holder.dateTimeView.setText(validDate);

        String imagePath = (!TextUtils.isEmpty(offer.getThumbnail()) ? offer.getThumbnail() : "");

        imageLoader.displayImage(imagePath, holder.imageView, displayOptions);

    }

    protected void setReadStatusIcon(ImageView readStatusView, boolean isUnuseableOffer,
                                     UserReward offer){
        if( showBadges ){
            // For example, an offer whose readAt is null shows notification_unread, while any
            // non-null readAt, even an empty string, shows notification_read.
            boolean isUnread = isUnuseableOffer && offer.getReadAt() == null;
            if (isUnread){
                readStatusView.setImageResource(R.drawable.notification_unread);
            }else{
                readStatusView.setImageResource(R.drawable.notification_read);
            }
        }else{
            readStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * The same resource id is used as a background resource for the coloured strip and resolved to
     * a colour for the title; the date gets that colour only when the third argument is true.
     */
    protected void applyExpiryColors(ViewHolder holder, int coloredViewResourceId, boolean applyTitleAndDateColor){
        holder.coloredView.setBackgroundResource(coloredViewResourceId);
        holder.titleView.setTextColor(context.getResources().getColor(coloredViewResourceId));
        if(applyTitleAndDateColor){
            holder.dateTimeView.setTextColor(context.getResources().getColor(coloredViewResourceId));
        }
    }

    protected void bindNews(ViewHolder holder, UserNotification notification, int position){

        // The kind is read from the list item at this position, not from the inner notification;
        // SYSTEM, CAMPAIGN and NEWS each get their own icon, and any other kind falls back to the
        // news icon.
        if(getNotification(position).getKind() == UserNotificationV2.Kind.SYSTEM) {
            holder.imageView.setImageResource(R.drawable.icon_system_notification);
        } else if(getNotification(position).getKind() == UserNotificationV2.Kind.CAMPAIGN) {
            holder.imageView.setImageResource(R.drawable.icon_campaign);
        } else if(getNotification(position).getKind() == UserNotificationV2.Kind.NEWS) {
            holder.imageView.setImageResource(R.drawable.icon_news);
        } else {
            holder.imageView.setImageResource(R.drawable.icon_news);
        }
        holder.coloredView.setBackgroundResource(R.color.news_colored_view_bg);
        holder.titleView.setVisibility(View.GONE);
        holder.descriptionView.setVisibility(View.GONE);
        holder.arrowView.setVisibility(View.GONE);

        holder.newsView.setText(notification.getMessage());

        if(holder.overlayView != null) {
            holder.overlayView.setVisibility(View.GONE);
        }

        // A date that fails to format leaves the date view with its layout text instead of
        // breaking the row.
        try{
            holder.dateTimeView.setText(this.dateFormatter.formatDate(this.context, notification.getCreatedAt(),
                    this.context.getResources().getString(R.string.date_UserNotificationFormat)));
        }catch (Exception e){
            if(!AppSession.getInstance().isReleaseBuild()){
                e.printStackTrace();
            }
        }

        if( showBadges ){

            // On first display an unread item shows the unread badge at once, then the image
            // loader swaps in the read badge after the 1500 ms delay; setting readAt to an empty
            // string makes later binds of the same item take the read branch.
            if (notification.getReadAt() == null){
                // unread
                holder.statusView.setImageResource(R.drawable.notification_unread);
                this.imageLoader.displayImage("drawable://" + R.drawable.notification_read, holder.statusView, badgeDisplayOptions);
                // mark as read locally
                notification.setReadAt("");

            }else{
                holder.statusView.setImageResource(R.drawable.notification_read);
            }

        }else{
            holder.statusView.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay image is optional in the layout, so overlayView stays null when the row has
     * none, which is why both binders check it.
     */
    public class ViewHolder{
        public TextView newsView, titleView, descriptionView, dateTimeView;
        public ImageView imageView, statusView, overlayView;
        public View coloredView, arrowView;
        public ViewHolder(View view){
            coloredView = view.findViewById(R.id.item_notification_coloredView);
            arrowView = view.findViewById(R.id.item_notification_arrow);
            titleView = (TextView)view.findViewById(R.id.item_notification_offer_title);
            descriptionView = (TextView)view.findViewById(R.id.item_notification_offer_desc);
            newsView = (TextView)view.findViewById(R.id.item_notification_news);
            dateTimeView = (TextView)view.findViewById(R.id.item_notification_tv_date_time);
            imageView = (ImageView)view.findViewById(R.id.item_notification_image);
            statusView = (ImageView)view.findViewById(R.id.item_notification_status);

            if (view.findViewById(R.id.item_notification_image_overlay) != null){
                overlayView = (ImageView)view.findViewById(R.id.item_notification_image_overlay);
            }
            view.setTag(this);
        }
    }
}
