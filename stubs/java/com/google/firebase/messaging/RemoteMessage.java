/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): Maven Central serves no
 * firebase-messaging build for android.support (17.x is not there).
 * Built from a Bundle: "from" is the sender, an optional Bundle under "notification" holds "title"
 * and "body", and every other String value is a data pair.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static final String KEY_FROM = "from";
    public static final String KEY_NOTIFICATION = "notification";

    private final String from;
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString(KEY_FROM);
        Bundle notificationBundle = bundle.getBundle(KEY_NOTIFICATION);
        notification = notificationBundle == null ? null : new Notification(
                notificationBundle.getString("title"), notificationBundle.getString("body"));
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!key.equals(KEY_FROM) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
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
