package com.albeto.user.travelapp;

/**
 * Payment page of a hotel booking whose hotel takes payment through eGHL: the same page as
 * WebView_Payment_MOL, since the order request already answers with that gateway's form.
 */
public class WebView_Payment_EGHL extends WebView_Payment_MOL {
}
