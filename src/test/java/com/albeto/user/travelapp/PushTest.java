/*
 * Checks that the push messaging service turns an incoming message into a posted notification
 * whose tap opens the home screen. deliver wraps a message Bundle in a messaging-event Intent and
 * runs the service through one start command. notifications reads posted notifications back from
 * the shadow NotificationManager. Each test builds its message, calls deliver, then inspects the
 * single notification expected.
 */
package com.albeto.user.travelapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push message arriving at MyFirebaseMessagingService, as the messaging library hands it on. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static void deliver(Bundle message) {
        // The message keys become Intent extras under the action the messaging library's service
        // handles, so the service reads them as a delivered message.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message);
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void notificationMessageIsShownAndOpensHome() {
        Bundle notification = new Bundle();
        // The nested notification bundle carries the visible title and body, expected back as the
        // title and text extras.
        notification.putString("title", "Booking confirmed");
        notification.putString("body", "Your stay at Seri Ampang Hotel is confirmed");
        Bundle message = new Bundle();
        message.putString("from", "sender-1");
        message.putBundle("notification", notification);
        deliver(message);

        assertEquals(1, notifications().size());
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("Booking confirmed", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your stay at Seri Ampang Hotel is confirmed", shown.extras.getString(Notification.EXTRA_TEXT));
        // The PendingIntent shadow keeps the Intent it wraps, so its component shows the screen a
        // tap opens.
        assertEquals(HomePage_Travel_Update.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageIsShownAndOpensHome() {
        Bundle message = new Bundle();
        message.putString("from", "sender-1");
        // Only data keys here, a JSON string under result and no notification bundle, yet one
        // notification is still expected.
        message.putString("result", "{\"page\":\"post\",\"data\":{\"post_id\":\"7\"}}");

        deliver(message);
        assertEquals(1, notifications().size());
        assertEquals(HomePage_Travel_Update.class.getName(), shadowOf(notifications().getAllNotifications().get(0)
                .contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
