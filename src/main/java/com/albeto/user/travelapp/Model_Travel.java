/*
 * Holds one listing record, with its address parts, contact, map coordinates, pricing, rating and
 * distance, as mutable fields reached through getter and setter pairs. No constructor is declared,
 * so the default one leaves every String null and every number 0. The fields carry no access
 * modifier, so other classes in this package can also read and write them directly without going
 * through the setters.
 */
package com.albeto.user.travelapp;

public class Model_Travel {

    /**
     * Package-private, like every field in this class, unlike the private fields of Model_Product
     * and most of Model_Voucher.
     */
    String cate;
    String merchantid;
    String ctitle;
    String cintro;
    String cstreet;
    String cposcode;
    String ccity;
    String cstate;
    String ccountry;
    String telno;
    String gmap;
    /**
     * A primitive double, so an unset minimum price reads as 0.0 rather than null and cannot be
     * told apart from a real price of zero.
     */
    double min_price;
    String transaction_url;
    String mname;
    String mname_v;
    String sname_v;
    String special_v;
    /**
     * lat and lng default to 0.0, so a record whose coordinates were never set reports latitude 0,
     * longitude 0 instead of signalling that no location is known.
     */
    double lat;
    double lng;
    String pid;
    String post_name;
    /**
     * An int starting at 0; nothing in this class increments it, so it changes only through
     * setCounter or direct field access.
     */
    int counter;
    /**
     * Stored as given; this class does not compute it from lat and lng, so it stays 0.0 until a
     * caller sets it.
     */
    double distance;
    double overall_total_rating;
    /**
     * Holds a string as-is; nothing here parses it or checks that it is JSON.
     */
    String temporary_json;

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public String getCtitle() {
        return ctitle;
    }

    public void setCtitle(String ctitle) {
        this.ctitle = ctitle;
    }

    public String getCintro() {
        return cintro;
    }

    public void setCintro(String cintro) {
        this.cintro = cintro;
    }

    public String getCstreet() {
        return cstreet;
    }

    public void setCstreet(String cstreet) {
        this.cstreet = cstreet;
    }

    public String getCposcode() {
        return cposcode;
    }

    public void setCposcode(String cposcode) {
        this.cposcode = cposcode;
    }

    public String getCcity() {
        return ccity;
    }

    public void setCcity(String ccity) {
        this.ccity = ccity;
    }

    public String getCstate() {
        return cstate;
    }

    public void setCstate(String cstate) {
        this.cstate = cstate;
    }

    public String getCcountry() {
        return ccountry;
    }

    public void setCcountry(String ccountry) {
        this.ccountry = ccountry;
    }

    public String getTelno() {
        return telno;
    }

    public void setTelno(String telno) {
        this.telno = telno;
    }

    public String getGmap() {
        return gmap;
    }

    public void setGmap(String gmap) {
        this.gmap = gmap;
    }

    public double getMin_price() {
        return min_price;
    }

    public void setMin_price(double min_price) {
        this.min_price = min_price;
    }

    public String getTransaction_url() {
        return transaction_url;
    }

    public void setTransaction_url(String transaction_url) {
        this.transaction_url = transaction_url;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMname_v() {
        return mname_v;
    }

    public void setMname_v(String mname_v) {
        this.mname_v = mname_v;
    }

    public String getSname_v() {
        return sname_v;
    }

    public void setSname_v(String sname_v) {
        this.sname_v = sname_v;
    }

    public String getSpecial_v() {
        return special_v;
    }

    public void setSpecial_v(String special_v) {
        this.special_v = special_v;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPost_name() {
        return post_name;
    }

    public void setPost_name(String post_name) {
        this.post_name = post_name;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getOverall_total_rating() {
        return overall_total_rating;
    }

    public void setOverall_total_rating(double overall_total_rating) {
        this.overall_total_rating = overall_total_rating;
    }

    public String getTemporary_json() {
        return temporary_json;
    }

    public void setTemporary_json(String temporary_json) {
        this.temporary_json = temporary_json;
    }
}
