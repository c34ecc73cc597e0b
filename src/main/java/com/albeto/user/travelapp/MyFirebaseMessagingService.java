/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * HomePage_Travel_Update when tapped. onMessageReceived takes the title and body from the
 * notification payload and the "result" entry from the data map, then hands all three to
 * readMessage. readMessage tries to parse the result as JSON to pick a page, builds a
 * PendingIntent, and posts the notification through the builder that matches the device's API
 * level. Every page branch builds the same Intent, so the parsed page does not change where a tap
 * leads.
 */
package com.albeto.user.travelapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    /**
     * Declares API 21 because the builders below call setColor, which Notification.Builder only
     * has from Lollipop on; the annotation guides lint and does not block calls at run time.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.d(TAG, "From: " + message.getFrom());
        // getNotification() is null for data-only messages, so body and title stay null for those.
        RemoteMessage.Notification notif = message.getNotification();
        String body = notif != null ? notif.getBody() : null;
        String title = notif != null ? notif.getTitle() : null;
        Log.d(TAG, "Notification Message Body: " + body);

        // Map's toString gives a readable key=value dump for the log line below.
        String dataExtra=message.getData().toString();
        System.out.println("from FIREBASE "+dataExtra);

        //if message not contain data will turn to null data
        if(message.getData().containsKey("result")){
            String data=message.getData().get("result");
            readMessage(body,title,data);
        }else{
            System.out.println("from FIREBASE hereee "+dataExtra);
            // The literal string "null" is four characters long and fails readMessage's length
            // check, so no JSON parsing is tried for messages without a result entry.
            readMessage(body,title,"null");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void readMessage (String message, String title, String data){

        // Stays "none" unless the try block reaches its final assignment; a missing "page" key or
        // any JSONException leaves it unchanged.
        String page="none";
        final Intent emptyIntent;
        PendingIntent pendingIntent;
        // Strings of five characters or fewer skip parsing; for example, "null" (4) or "{}" (2) go
        // straight to the default intent.
        if(data.length()>5) {
            try {
                JSONObject jsonObj = new JSONObject(data);

                if(jsonObj.has("page")) {
                    String received = jsonObj.getString("page");
                    // getJSONObject throws JSONException when "data" is missing or is not an
                    // object, and the catch below absorbs it.
                    JSONObject obj= jsonObj.getJSONObject("data");
                    // the lookups only check that the expected keys are present
                    if (received.equals("review")) {
                       obj.getString("review_id");
                       obj.getString("post_id");}

                    if (received.equals("chat")) {
                        obj.getString("convo_id");
                        obj.getString("type");}
                    else if (received.equals("post")) {
                        obj.getString("post_id");}
                    else {
                        received = "none";}
                    // Reached only if every lookup above succeeded, so a failed getString leaves
                    // page at its earlier value.
                    page = received;
                }
            }catch(JSONException e){
                Log.e("error","cannot fetch data 0"+e);
            }
            if (page.equals("review")) {
                    emptyIntent = new Intent(this, HomePage_Travel_Update.class);
                    // Casting the millisecond time to int truncates it, but each call still gets
                    // its own request code, so a new PendingIntent is made rather than a match for
                    // an earlier one with the same Intent.
                    pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), emptyIntent, 0);
            } else if (page.equals("post")){

                emptyIntent = new Intent(this, HomePage_Travel_Update.class);
                pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), emptyIntent, 0);
            }
            else if (page.equals("chat")){
                emptyIntent = new Intent(this, HomePage_Travel_Update.class);
                pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), emptyIntent, 0);

            }else {
                emptyIntent = new Intent(this, HomePage_Travel_Update.class);
                pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), emptyIntent, 0);
            }
        }else {
            emptyIntent = new Intent(this, HomePage_Travel_Update.class);
            pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), emptyIntent, 0);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            System.out.println("HEREEEEEEEEEEEEEEE A ");
            NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(),"notify_001");
            notification.setContentTitle(title);
            notification.setContentText(message);
            notification.setSmallIcon(R.drawable.notification_icon);
            notification.setColor(getResources().getColor(R.color.colorAccent));
            notification.setPriority(Notification.PRIORITY_DEFAULT);
            notification.setContentIntent(pendingIntent);
            notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            notification.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26 and up the channel must exist before notify, or the notification is not
            // shown; creating a channel whose ID already exists does not make a second one.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "notify_001",
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
               notificationManager.createNotificationChannel(channel);}

            // Fixed ID 0, used by every branch here, so a later message replaces this notification
            // instead of appearing beside it.
            notificationManager.notify(0/* ID of notification */, notification.build());

        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

            // BigTextStyle lets the expanded notification show a body longer than one line; the
            // branch below the KitKat check leaves it out.
            Notification notifications =new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(getResources().getColor(R.color.colorAccent))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .build();


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notifications);

        }else{

            Notification notification =new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(getResources().getColor(R.color.colorAccent))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notification);
        }
    }

}
