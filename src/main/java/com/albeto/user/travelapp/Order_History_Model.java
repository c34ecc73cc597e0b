/*
 * Holds the fields of one order line in the order history: order and product identifiers, merchant
 * and shipping details, prices, and numeric status values. All access goes through plain getters
 * and setters with no checks or conversions, so any value a caller sets, including null or a
 * negative number, is stored and returned as given.
 */
package com.albeto.user.travelapp;

public class Order_History_Model {

    /**
     * The identifiers are kept as strings, not numbers. Comparing two of them therefore needs
     * equals rather than ==.
     */
    String id_order, fid;
    /**
     * These int fields default to 0 until set. A model whose setters are never called reports
     * quantity 0 and status 0, not an unknown value.
     */
    int status, product_quantity;
    /**
     * These string fields default to null until set. Code that reads them, for example to show
     * tracking or merchant details, has to handle null when the data had no such value.
     */
    String ship_date, tracking_number, merchant_address, merchant_city, merchant_state, carrier_name, merchant_name;
    String product_name, product_id, date_check_in, feature_img;
    String date_add;

    /**
     * Both tax-excluded and tax-included amounts are stored as given, and nothing here derives one
     * from the other. These doubles are binary floating point, so a value such as 0.1 is not
     * exact. Display code has to round or format it.
     */
    double unit_price_tax_excl, unit_price_tax_incl, total_price_tax_excl, total_price_tax_incl, shipping_price, product_price;
    /**
     * Stored as given, with no range check. Nothing in this class applies it to any price field.
     */
    double reduction_percent;

    /**
     * These are plain ints that default to 0. Any meaning given to non-zero values is decided by
     * the code that sets and reads them, not here.
     */
    int is_replace, is_refund, allow_review, replace_quantity;
    String id_order_detail, id_merchant;
    /**
     * Kept as a string, so it may hold null, empty or an id. Callers choose which of these means
     * no review exists.
     */
    String review_id;

    /**
     * Any string is accepted. Code that branches on this value must compare it by content with
     * equals.
     */
    String product_type;

    public String getId_order() {
        return id_order;
    }

    public void setId_order(String id_order) {
        this.id_order = id_order;
    }

    public String getId_order_detail() {
        return id_order_detail;
    }

    public void setId_order_detail(String id_order_detail) {
        this.id_order_detail = id_order_detail;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getFeature_img() {
        return feature_img;
    }

    public void setFeature_img(String feature_img) {
        this.feature_img = feature_img;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getProduct_quantity() {
        return product_quantity;
    }

    public void setProduct_quantity(int product_quantity) {
        this.product_quantity = product_quantity;
    }

    /**
     * Stored apart from product_quantity. Nothing here checks that one does not exceed the other.
     */
    public int getReplace_quantity() {
        return replace_quantity;
    }

    public void setReplace_quantity(int replace_quantity) {
        this.replace_quantity = replace_quantity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIs_replace() {
        return is_replace;
    }

    public void setIs_replace(int is_replace) {
        this.is_replace = is_replace;
    }

    public int getIs_refund() {
        return is_refund;
    }

    public void setIs_refund(int is_refund) {
        this.is_refund = is_refund;
    }

    public String getTracking_number() {
        return tracking_number;
    }

    public void setTracking_number(String tracking_number) {
        this.tracking_number = tracking_number;
    }

    public String getMerchant_state() {
        return merchant_state;
    }

    public void setMerchant_state(String merchant_state) {
        this.merchant_state = merchant_state;
    }

    public String getShip_date() {
        return ship_date;
    }

    public void setShip_date(String ship_date) {
        this.ship_date = ship_date;
    }

    public String getId_merchant() {
        return id_merchant;
    }

    public void setId_merchant(String id_merchant) {
        this.id_merchant = id_merchant;
    }

    public String getCarrier_name() {
        return carrier_name;
    }

    public void setCarrier_name(String carrier_name) {
        this.carrier_name = carrier_name;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getMerchant_address() {
        return merchant_address;
    }

    public void setMerchant_address(String merchant_address) {
        this.merchant_address = merchant_address;
    }

    public String getMerchant_city() {
        return merchant_city;
    }

    public void setMerchant_city(String merchant_city) {
        this.merchant_city = merchant_city;
    }

    public int getAllow_review() {
        return allow_review;
    }

    public void setAllow_review(int allow_review) {
        this.allow_review = allow_review;
    }

    public String getReview_id() {
        return review_id;
    }

    public void setReview_id(String review_id) {
        this.review_id = review_id;
    }

    public String getDate_add() {
        return date_add;
    }

    public void setDate_add(String date_add) {
        this.date_add = date_add;
    }

    public double getUnit_price_tax_incl() {
        return unit_price_tax_incl;
    }

    public void setUnit_price_tax_incl(double unit_price_tax_incl) {
        this.unit_price_tax_incl = unit_price_tax_incl;
    }

    public double getUnit_price_tax_excl() {
        return unit_price_tax_excl;
    }

    public void setUnit_price_tax_excl(double unit_price_tax_excl) {
        this.unit_price_tax_excl = unit_price_tax_excl;
    }

    public double getTotal_price_tax_incl() {
        return total_price_tax_incl;
    }

    public void setTotal_price_tax_incl(double total_price_tax_incl) {
        this.total_price_tax_incl = total_price_tax_incl;
    }

    public double getTotal_price_tax_excl() {
        return total_price_tax_excl;
    }

    public void setTotal_price_tax_excl(double total_price_tax_excl) {
        this.total_price_tax_excl = total_price_tax_excl;
    }

    public double getShipping_price() {
        return shipping_price;
    }

    public void setShipping_price(double shipping_price) {
        this.shipping_price = shipping_price;
    }

    public double getProduct_price() {
        return product_price;
    }

    public void setProduct_price(double product_price) {
        this.product_price = product_price;
    }

    public double getReduction_percent() {
        return reduction_percent;
    }

    public void setReduction_percent(double reduction_percent) {
        this.reduction_percent = reduction_percent;
    }

    public String getDate_check_in() {
        return date_check_in;
    }

    public void setDate_check_in(String date_check_in) {
        this.date_check_in = date_check_in;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }
}
