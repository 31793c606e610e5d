package com.onesignal;

/** Stand-in for OneSignal's tap action: a tap on the notification or on one of its buttons. */
public class OSNotificationAction {
    public enum ActionType {
        Opened, ActionTaken
    }

    private final String actionId;

    OSNotificationAction(String actionId) {
        this.actionId = actionId;
    }

    public ActionType getType() {
        return actionId == null ? ActionType.Opened : ActionType.ActionTaken;
    }

    public String getActionId() {
        return actionId;
    }
}
