/*
 * Turns a JavaScript function name and arguments into call text, quoting strings as JSON literals
 * and writing other values with String.valueOf, and hands such text to a WebView to run.
 */
package com.albeto.user.travelapp;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Builds a JavaScript call and runs it in a WebView.
 */
public class WebViewUtils {

    public static String formatScript(String function, Object... params) {
        StringBuilder builder = new StringBuilder(function).append('(');
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            // For example formatScript("show", "it's", 3) gives show("it's",3).
            builder.append(params[i] instanceof String ? JSONObject.quote((String) params[i]) : String.valueOf(params[i]));
        }
        return builder.append(')').toString();
    }

    public static void callJavaScriptFunction(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }
}
