/*
 * Listens for posted and removed status-bar notifications and for the listener connecting, passing
 * each callback only to the base NotificationListenerService implementation, which adds no
 * handling of its own.
 */
package com.quaviro.privacy.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class BingoNotificationService extends NotificationListenerService {
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }
}
