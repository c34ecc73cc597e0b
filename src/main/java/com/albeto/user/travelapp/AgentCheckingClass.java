package com.albeto.user.travelapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that the travel session ("agent") stored at sign-in is still the one the server holds
 * for the user's access key, asking the same hotelaccess request the login screen uses. When the
 * server no longer knows it, the user is signed out the way the drawer's sign-out does and the
 * home screen is opened.
 */
public class AgentCheckingClass {

    public void checkingAgentStatus(final Activity activity) {
        final SharedPreferences login_pref = activity.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        final String aKey = login_pref.getString("aKey", "");
        final String agent = login_pref.getString("agent", "");

        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... args) {
                try {
                    URL url = new URL("https://booking.example/hotelbookingdev/hotelaccess/mobile.php?form=travel");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes("&travel_id=" + aKey);
                    wr.close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    JSONObject result = new JSONObject(sb.toString());
                    if (result.has("success")) {
                        return result.getJSONObject("result").getString("agent");
                    }
                    return "";
                } catch (Exception e) {
                    // No answer: the session is kept until the next check.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String server_agent) {
                if (server_agent == null || server_agent.equals(agent) || activity.isFinishing()) {
                    return;
                }
                new Login_Page_Activity_Travel().setPreferences(activity, "status", "0");
                login_pref.edit().clear().commit();
                Intent intent = new Intent(activity, HomePage_Travel_Update.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        }.execute();
    }
}
