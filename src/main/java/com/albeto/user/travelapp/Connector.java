package com.albeto.user.travelapp;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a GET connection; on failure it returns a text starting with "Error" instead, which the
 * callers check before they cast the result.
 */
public class Connector {

    public static Object connect(String urlAddress) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(urlAddress).openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            con.setDoInput(true);
            return con;
        } catch (Exception e) {
            return "Error " + e.getMessage();
        }
    }
}
