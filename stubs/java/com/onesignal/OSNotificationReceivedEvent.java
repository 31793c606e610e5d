package com.onesignal;

import java.util.function.Consumer;

/**
 * Stand-in for OneSignal's receipt event: complete() hands the notification to show, or null to
 * show none, to the next step; only the first call counts.
 */
public class OSNotificationReceivedEvent {
    private final OSNotification notification;
    private Consumer<OSNotification> next;

    OSNotificationReceivedEvent(OSNotification notification, Consumer<OSNotification> next) {
        this.notification = notification;
        this.next = next;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public synchronized void complete(OSNotification notification) {
        if (next != null) {
            Consumer<OSNotification> step = next;
            next = null;
            step.accept(notification);
        }
    }
}
