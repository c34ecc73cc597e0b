/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): Maven Central serves no
 * firebase-messaging build for android.support (17.x is not there).
 * A message arrives as the extras of the intent that starts the service (action
 * com.google.firebase.MESSAGING_EVENT); see RemoteMessage for their layout.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
