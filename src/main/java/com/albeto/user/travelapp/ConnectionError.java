package com.albeto.user.travelapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The alerts shown when a request fails: no connection, or an answer that is not what the
 * screen expected (the text received is shown).
 */
public class ConnectionError {

    public static void connection_alert(Context context) {
        alert(context, "No Internet Connection", "You need to have mobile data or Wifi to access this");
    }

    public static void badurl_alert(String error, Context context) {
        alert(context, "Connection Error", error);
    }

    private static void alert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
