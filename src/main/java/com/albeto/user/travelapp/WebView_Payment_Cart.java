package com.albeto.user.travelapp;

import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Online payment of the stored cart (credit card or online banking), opened by the cart summary.
 * A paid cart is replaced by the cart id the result names, as after a token payment, and the
 * order history opens.
 */
public class WebView_Payment_Cart extends WebView_Payment_MOL {

    @Override
    void loadPayment() {
        SharedPreferences login = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
        myWebView.loadUrl("https://shop.example/ios/epayment.php?action=cart&aKey=" + login.getString("aKey", null)
                + "&cartid=" + login.getString("cartid", null));
    }

    @Override
    void paid(JSONObject result) {
        if (result.has("cartid")) {
            getSharedPreferences("LoginPreferences", MODE_PRIVATE).edit().putString("cartid", result.optString("cartid")).commit();
        }
        startActivity(new Intent(this, Order_History_Main.class));
        finish();
    }
}
