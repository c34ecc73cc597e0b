package com.albeto.user.travelapp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells whether a server answer is JSON (an object or an array) rather than an error page.
 */
public class jsonCheck {

    public static boolean isJSONValid(String text) {
        try {
            new JSONObject(text);
        } catch (JSONException | NullPointerException ex) {
            try {
                new JSONArray(text);
            } catch (JSONException | NullPointerException ex1) {
                return false;
            }
        }
        return true;
    }
}
