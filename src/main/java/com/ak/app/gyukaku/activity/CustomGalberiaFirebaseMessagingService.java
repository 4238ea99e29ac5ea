/*
 * Handles incoming push messages: it picks a notification style from the payload keys, posts a
 * tray notification and tells the rest of the app to refresh. Before a message is shown,
 * loadBadgeCounts fetches unread notification and reward counts, adds them to the inherited
 * badgeCount and then calls onMessageReceived, or calls it straight away when loading fails.
 * onMessageReceived chooses between showNewsNotification and showHomeNotification, and both of
 * them build the notification through showNotification. It shares the AppSession singleton and its
 * preferences with the rest of the app, and it signals screens through ACTION_REFRESH_UI and
 * ACTION_UPDATE_BADGE broadcasts.
 */
package com.ak.app.gyukaku.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.galberia.GalberiaFirebaseMessagingService;
import com.galberia.constants.Constants;
import com.galberia.core.Analytics;
import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserReward;
import com.galberia.requests.BadgeCountLoader;
import com.galberia.utils.BadgeUtils;

import java.util.ArrayList;

public class CustomGalberiaFirebaseMessagingService extends GalberiaFirebaseMessagingService  {

    /**
     * Routes a message on whether the "i" and "t" keys are present. With neither key it posts a
     * news notification only. With "i" and no "t" it also marks the session for refresh and
     * broadcasts a UI refresh. With "t" present it runs the transaction hook, posts a home
     * notification and logs an analytics event, whatever "i" holds. Every path ends with a
     * badge-update broadcast.
     */
    @Override
    protected void onMessageReceived(RemoteMessage remoteMessage, User user) {
        //Retrieve the message and data parts
        String message = remoteMessage.getData().get("payload");
        // A missing key gives null, and showNotification then falls back to the app name for the
        // title; a null subtitle is simply left off.
        String subject = remoteMessage.getData().get("title");
        String subTitle = remoteMessage.getData().get("subtitle");
        String uData = remoteMessage.getData().get("u");
        String iData = remoteMessage.getData().get("i");//notification id
        String tData = remoteMessage.getData().get("t");//transact_id
        String fData = remoteMessage.getData().get("f");
        boolean isForced = false;
        if (fData != null)
            isForced = Boolean.valueOf(fData);
        Context uiContext = getApplicationContext();
        // Example: {"i":"12"} takes the second branch, while {"t":"55"} or {"i":"12","t":"55"}
        // takes the transaction branch.
        if (iData == null && tData == null) {
            // no transaction id and no notification id: news & offers notification
            showNewsNotification(uiContext, message, subject, subTitle);
        } else if (tData == null) {
            // notification id without transaction id: normal push notification shown in the notification tray
            showNewsNotification(uiContext, message, subject, subTitle);
            // The refresh flag is set before the broadcast so that a receiver reading the session
            // already sees it.
            AppSession.getInstance().setRefreshNeeded(true);
            //update the notification list in home page
            sendBroadcast(new Intent(Constants.ACTION_REFRESH_UI));
        } else {
            // The flag is raised before onTransactionReceived runs, so that step and anything it
            // triggers see a session already marked stale.
            AppSession.getInstance().setRefreshNeeded(true);
            //transaction notification, opened in the home screen
            onTransactionReceived(uiContext, tData, uData);
            showHomeNotification(uiContext, message, tData, subject, subTitle);
            //refresh the notifications list
            sendBroadcast(new Intent(Constants.ACTION_REFRESH_UI));
            //send analytics event
            Bundle bundle = new Bundle();
            // The bundle carries one entry, keyed by the event name with the action as its value,
            // and it is logged under the rewards screen name.
            bundle.putString(getString(R.string.ga_event_TransactionPush), getString(R.string.ga_action_TransactionReceived));
            Analytics.logEvent(getString(R.string.ga_Screen_Rewards), bundle);
        }
        //update the badge count
        AppSession.getInstance().setRefreshNeeded(true);
        // This is sent on every branch so the badge shown in the app follows the counts loaded
        // before this method was called.
        sendBroadcast(new Intent(Constants.ACTION_UPDATE_BADGE));
    }

    /**
     * Show news and offers notification
     *
     * @param context
     * @param message  message text
     * @param subject
     * @param subTitle
     */
    @Override
    protected void showNewsNotification(Context context, String message, String subject, String subTitle) {
        // Clicking the notification opens the news screen, and the two flags reuse an open copy of
        // that screen instead of stacking a new one.
        Intent newsOffersIntent = new Intent(context.getString(R.string.INTENT_NEWS_OFFERS)).setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These are stored before the notification is posted, so the news screen can tell that it
        // was reached from a push and which text that push carried.
        AppSession.getInstance().getPreferences().putString(Constants.LAST_READ_SOURCE, getResources().getString(
                R.string.str_read_via_push));
        AppSession.getInstance().getPreferences().putString(Constants.LAST_PUSH_MESSAGE, message);
        // The id is the current time cut down to an int, which can be negative. This gives each
        // news push its own id, so later pushes don't replace earlier ones.
        showNotification(context, message, newsOffersIntent,
                (int) System.currentTimeMillis(), subject, subTitle);
    }

    /**
     * Show transaction notification that opens the home screen
     *
     * @param context
     * @param message  message text
     * @param tData
     * @param subject
     * @param subTitle
     */
    @Override
    protected void showHomeNotification(Context context, String message, String tData, String subject, String subTitle) {
        // Transaction notifications open the home screen, with the same flags as news
        // notifications.
        Intent homeIntent = new Intent(context.getString(R.string.INTENT_HOME)).setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A numeric transaction id becomes the notification id, so a second push for the same
        // transaction replaces the first in the tray. Example: "4821" gives id 4821, while "tx-9"
        // fails to parse and keeps the time-based id.
        int notificationId = (int) System.currentTimeMillis();
        if (tData != null)
            try {
                notificationId = Integer.parseInt(tData);
            } catch (Exception e) {
            }
        showNotification(context, message, homeIntent, notificationId, subject, subTitle);
    }

    /**
     * Display the notification with the given parameters
     *
     * @param context        UI context
     * @param message        notification text
     * @param intentOnClick  intent to fire when clicked
     * @param notificationId notification id
     * @param title          push notification header
     * @param subTitle       sub title
     */
    @Override
    @SuppressLint("NewApi")
    protected void showNotification(Context context, String message, Intent intentOnClick, int notificationId, String title, String subTitle) {
        // API 21 and up uses the platform Notification.Builder, with a channel on API 26 and up.
        // Older releases use NotificationCompat. Both paths set the same title, subtitle, text,
        // icons, click intent and auto-cancel.
        int buildVersion = Build.VERSION.SDK_INT;
        NotificationManager notificationManager = null;

        // An empty or null title falls back to the app name, so a notification never appears
        // without a header.
        if (TextUtils.isEmpty(title))
            title = context.getString(R.string.app_name);
        Notification.Builder builder = null;
        // The channel id and the channel's visible name both come from the same string resource,
        // so every push shares one channel.
        String notificationChannelName = getString(R.string.galberia_app_name), channelId = getString(R.string.galberia_app_name);
        if (buildVersion >= Build.VERSION_CODES.LOLLIPOP) {

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new Notification.Builder(this);
            builder.setWhen(System.currentTimeMillis()).setContentTitle(title);
            if (!TextUtils.isEmpty(subTitle))
                builder.setSubText(subTitle);
            // Request code 0 with flags 0 is used for every push. Auto-cancel removes the
            // notification from the tray once the user taps it.
            builder.setContentText(message).setSmallIcon(R.drawable.notification_icon).
                    setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher)).setContentIntent(
                    PendingIntent.getActivity(context, 0, intentOnClick, 0))
                    .setAutoCancel(true);

            // From API 26 a notification with no valid channel is not shown, so the channel is
            // created before notify. Creating a channel that already exists with the same id does
            // not add a second one.
            if (buildVersion >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(channelId);
            }
            // Heads-up notification, start
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(
                    builder);
            // Big-text style lets the whole message show when the notification is expanded, rather
            // than a single cut-off line.
            bigTextStyle.bigText(message);
            // Heads-up notification, end
            notificationManager.notify(notificationId, bigTextStyle.build());
        } else {
            // Before API 21 the message is also set as ticker text, which older releases show
            // briefly in the status bar.
            final NotificationCompat.Builder builder1 = new NotificationCompat.Builder(
                    context);
            builder1.setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.notification_icon)
                    .setTicker(message)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(title);
            if (!TextUtils.isEmpty(subTitle))
                builder1.setSubText(subTitle);

            builder1.setContentText(message).setContentIntent(PendingIntent.getActivity(context, 0, intentOnClick, 0)).setAutoCancel(true);

            NotificationManager notificationManager1 = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager1.notify(notificationId, builder1.build());
        }
    }

    /**
     * Load unread counts for notifications and rewards
     *
     * @param remoteMessage push data
     * @param user          user object
     */
    @Override
    protected void loadBadgeCounts(RemoteMessage remoteMessage, User user) {
        // Without a signed-in user id nothing is loaded and onMessageReceived is never called, so
        // the message is not shown.
        if (user == null || user.getUserId() == null)
            return;
        // isLoaded[0] marks that rewards have loaded and isLoaded[1] that notifications have
        // loaded. Each callback sets its own flag and checks the other's, so only the second
        // callback to finish goes on to show the message, whichever order they arrive in.
        final boolean[] isLoaded = new boolean[2];
        //load unread counts of notifications and rewards; continue once both are loaded
        new BadgeCountLoader(getApplicationContext(), new BadgeCountLoader.Callback() {
            @Override
            public void onNotificationsLoaded(
                    ArrayList<UserNotification> notifications) {

                // Only notifications with no read time count as unread. Example: 5 notifications,
                // 2 of them read, gives 3.
                int notificationUnreadCount = 0;
                for (UserNotification notification : notifications) {
                    if (notification.getReadAt() == null)
                        ++notificationUnreadCount;
                }

                BadgeUtils.saveNotificationCount(
                        getApplicationContext(), notificationUnreadCount);
                // The total adds to whatever badgeCount already held, and is not reset first.
                CustomGalberiaFirebaseMessagingService.this.badgeCount += notificationUnreadCount;

                isLoaded[1] = true;
                if (isLoaded[0]) {
                    // When the allowBadgeforOtherTab flag is false, the badge is updated with the
                    // combined total before the message is handled. When it is true, only the
                    // message is handled.
                    if (!getApplicationContext().getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
                        updateBadgeCount(remoteMessage, badgeCount);
                        onMessageReceived(remoteMessage, user);
                    } else {
                        onMessageReceived(remoteMessage, user);
                    }
                }
            }

            @Override
            public void onRewardsLoaded(
                    ArrayList<UserReward> userRewards) {
                int rewardUnreadCount;

                // Unread rewards are counted one by one only when the business asks for the badge
                // to go down as rewards are read. Otherwise every reward counts, so 4 rewards with
                // 1 unread gives 4 here, not 1.
                if (AppSession.getInstance() != null && AppSession.getInstance().getBusiness() != null && AppSession.getInstance().getBusiness().decreaseBadgeCount()) {
                    rewardUnreadCount = countUnreadRewards(userRewards);
                } else {
                    rewardUnreadCount = userRewards.size();
                }

                badgeCount += rewardUnreadCount;
                isLoaded[0] = true;
                if (isLoaded[1]) {
                    if (!getApplicationContext().getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
                        updateBadgeCount(remoteMessage, badgeCount);
                        onMessageReceived(remoteMessage, user);
                    } else {
                        onMessageReceived(remoteMessage, user);
                    }
                }
            }

            @Override
            public void onLoadFailed() {
                // The server could not be reached: the message still shows, with the badges as last saved.
                onMessageReceived(remoteMessage, user);
            }
        }).load();
    }

    /**
     * helper method to count unread rewards
     *
     * @param userRewards
     * @return unread reward counts
     */
    @Override
    protected int countUnreadRewards(ArrayList<UserReward> userRewards) {
        // Counts the rewards with no read time. An empty list gives 0.
        int rewardUnreadCount = 0;
        for (UserReward userRewardItem : userRewards)
            if (userRewardItem.getReadAt() == null)
                ++rewardUnreadCount;
        return rewardUnreadCount;
    }

}
