// Stand-in for Firebase Cloud Messaging: not the real SDK; a push message built from the Bundle of
// extras a push would carry. Keys starting with "gcm.notification." make up the notification
// part (title in "gcm.notification.title", body in "gcm.notification.body"); a Bundle without
// such keys is a data-only message.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

public class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle bundle;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
        for (String key : this.bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                notification = new Notification(this.bundle.getString(NOTIFICATION_PREFIX + "title"),
                        this.bundle.getString(NOTIFICATION_PREFIX + "body"));
                break;
            }
        }
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    /** An Intent carrying all the message's extras. */
    public Intent toIntent() {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
