/*
 * Shows an upload-progress notification whose percentage advances on a timer, saving the count in
 * shared preferences so a restarted service resumes where it stopped. onCreate builds the
 * notification and loads the saved count; each start command then runs a background loop that
 * updates and re-posts it about every 200 ms, starts DownloadService at 80, and ends at 100. The
 * static running flag, counter and notification are shared by the loop threads and by the nested
 * receiver, which the notification's cancel button triggers to stop both this service and
 * DownloadService. Losing the network, finishing or being destroyed resets the saved count to
 * zero.
 */
package com.ak.app.gyukaku.activity.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.ak.app.gyukaku.activity.R;
import com.galberia.services.DownloadService;
import com.galberia.utils.AppUtils;

public class CustomAmazonNotificationService extends Service {

    private IBinder binder = new LocalBinder();
    private static Notification notification;
    private static NotificationManager notificationManager;

    /**
     * Static so the cancel receiver can end every loop thread; each thread checks it before its
     * next step.
     */
    private static boolean running = true;
    private static int uploadCount = 0;
    private SharedPreferences prefs;

    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Notification Service", "onCreate");
        startUploadNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startProgressThread();
        // START_STICKY lets the system recreate the service after killing it, and onCreate then
        // resumes from the saved count.
        return START_STICKY;
    }

    private void startUploadNotification() {
        context = getApplicationContext();

        prefs = context.getSharedPreferences("NotificationCount", MODE_PRIVATE);
        // Resumes from the last saved step: a saved 40 makes the notification open at 40%.
        uploadCount = prefs.getInt("mCount", 0);

        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        long when = java.lang.System.currentTimeMillis();

        notification = new Notification(getNotificationIcon(), "", when);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        String contentText = context.getString(R.string.str_uploading) + uploadCount % 100 + "%";

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.status_icon, R.drawable.launcher);
        contentView.setTextViewText(R.id.status_text, contentText);
        contentView.setProgressBar(R.id.status_progress, 100, uploadCount, false);

        notification.contentView = contentView;
        // Id 1 is the one the loop and the cancel receiver also use to re-post and cancel this
        // notification.
        notificationManager.notify(1, notification);
        // The cancel click intent is added after the first post, so it reaches the shown
        // notification once the loop re-posts it.
        setCancelIntent(contentView);

        Log.e("mCount ", "==========" + uploadCount);
        // Resets a flag that a previous cancel or finish may have cleared; left false, the next
        // loop would exit at once.
        running = true;
    }

    private int getNotificationIcon() {
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.notification_icon : R.drawable.launcher;
    }

    private void setCancelIntent(RemoteViews contentView) {
        Intent cancelUploadIntent = new Intent("AmazonUploadCancelReceiver");
        contentView.setOnClickPendingIntent(R.id.imageButton,
                PendingIntent.getBroadcast(context, 0, cancelUploadIntent, 0));
    }

    /**
     * Every start command spawns another loop thread. The thread stops on cancel, on reaching 100,
     * or when the network is gone.
     */
    private void startProgressThread() {

        new Thread(new Runnable() {
            public void run() {

                while (running) {
                    if (!AppUtils.isNetworkAvailable(CustomAmazonNotificationService.this)) {
                        notificationManager.cancel(1);
                        prefs = context.getSharedPreferences("NotificationCount", MODE_PRIVATE);
                        prefs.edit().putInt("mCount", 0).commit();
                        stopSelf();
                        return;
                    }
                    uploadCount++;
                    // Each step takes at least 200 ms, so a run from 0 to 100 lasts about 20
                    // seconds.
                    SystemClock.sleep(200);
                    final String message = context.getString(R.string.str_uploading) + uploadCount % 100 + "%";
                    notification.contentView.setTextViewText(R.id.status_text, message);
                    notification.contentView.setProgressBar(R.id.status_progress, 100, uploadCount % 100, false);

                    // Exact equality starts DownloadService once per run, and not at all when a
                    // run resumes from above 80.
                    if (uploadCount == 80)
                    {
                        Intent intent = new Intent(CustomAmazonNotificationService.this, DownloadService.class);
                        startService(intent);
                    }

                    if (uploadCount == 100) {
                        running = false;
                        prefs.edit().putInt("mCount", 0).commit();
                        notificationManager.cancel(1);
                        stopSelf();
                    }
                    // Skipped after the finish so the zero just saved is not overwritten;
                    // otherwise each step is saved for resuming.
                    if (running) {
                        prefs.edit().putInt("mCount", uploadCount).commit();
                        notificationManager.notify(1, notification);
                    }
                }
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.e("Notification Service", "onDestroy");
        // Clears the saved count so the next start after a normal stop begins at zero.
        prefs = context.getSharedPreferences("NotificationCount", MODE_PRIVATE);
        prefs.edit().putInt("mCount", 0).commit();
        super.onDestroy();
    }

    public class LocalBinder extends Binder {

    }

    public static class AmazonUploadCancelReceiver extends BroadcastReceiver {

        private void cancelNotification(Context context, int notifyId) {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
            nMgr.cancel(notifyId);
        }

        /**
         * Looks for a running service whose class name equals the given class's name.
         */
        private boolean isServiceRunning(Context context, Class<?> serviceClass) {

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Integer.MAX_VALUE asks for all services, so the DownloadService lookup cannot be cut
            // short by the limit.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the shared flag first so loop threads stop on their next check before the
            // notification and services are torn down.
            running = false;

            cancelNotification(context, 1);
            Intent uploadServiceIntent = new Intent(context, CustomAmazonNotificationService.class);
            context.stopService(uploadServiceIntent);

            if(isServiceRunning(context, DownloadService.class)) {
                Intent downloadServiceIntent = new Intent(context, DownloadService.class);
                context.stopService(downloadServiceIntent);
            }
        }
    }
}
