/*
 * Pairs a notification with an enabled flag that starts false; the notification may also be set
 * later through its public field.
 */
package com.ak.app.gyukaku.activity.notification;

import com.galberia.models.UserNotificationV2;

public class UserNotificationHolder {
    public UserNotificationV2 notification;
    public boolean enabled = false;

    public UserNotificationHolder(){

    }
    public UserNotificationHolder(UserNotificationV2 notification) {
        this.notification = notification;
    }
}
