/*
 * Holds one voucher record as mutable fields, filled through a 17-argument constructor or setter
 * by setter, and read back through getters without any checks or conversion. Prices are split
 * across types: price and disamount are Strings while ori_price is a Double, so comparing or
 * subtracting them needs a parse first. city and state have setters but are not constructor
 * parameters, so a constructed voucher carries null for both until they are set.
 */
package com.albeto.user.travelapp;

public class Model_Voucher {

    private String id_product;
    private String name;
    private String short_name;
    private String img_path;
    private String desc;
    private String longdesc;
    private String price;
    private Double ori_price;
    private String disamount;
    private String address;
    /**
     * totgrab, isdealsoftheday and grabs are ints, so they default to 0 under the empty
     * constructor and can never be null.
     */
    private int totgrab;
    private String dealstype;
    /**
     * A String with no parsing here, so any date comparison is left to the caller.
     */
    private String expired;
    private int isdealsoftheday;
    private int grabs;
    private String shoplabel;
    private String image_path_m;
    private String city;
    /**
     * The only field without private, so same-package code can reach it directly as well as
     * through getState and setState.
     */
    String state;

    /**
     * Leaves every String and ori_price null and every int 0, for callers that fill the object
     * through setters.
     */
    public Model_Voucher() {

    }
    /**
     * Positional arguments in an order close to, but not the same as, the field order; many
     * neighbours are Strings, so two swapped arguments still compile. ori_price may arrive null
     * because it is a boxed Double.
     */
    public Model_Voucher(  String id_product, String name,  String short_name, String img_path,
                           String desc,String longdesc, String price, Double ori_price, String disamount,
                           String address, int totgrab, String dealstype, String expired,int isdealsoftheday,
                           int grabs, String shoplabel, String image_path_m) {

        this.id_product = id_product;
        this.name = name;
        this.short_name = short_name;
        this.img_path = img_path;
        this.desc = desc;
        this.longdesc = longdesc;
        this.price = price;
        this.ori_price = ori_price;
        this.disamount = disamount;
        this.address = address;
        this.totgrab = totgrab;
        this.dealstype = dealstype;
        this.expired = expired;
        this.isdealsoftheday = isdealsoftheday;
        this.grabs = grabs;
        this.shoplabel = shoplabel;
        this.image_path_m = image_path_m;
    }

    public String getId_product() {
        return id_product;
    }

    public void setId_product(String id_product) {
        this.id_product = id_product;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLongdesc() {
        return longdesc;
    }

    public void setLongdesc(String longdesc) {
        this.longdesc = longdesc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns the boxed value, which is null when never set; unboxing it to a double would throw
     * in that case.
     */
    public Double getOri_price() {
        return ori_price;
    }

    public void setOri_price(Double ori_price) {
        this.ori_price = ori_price;
    }

    public String getDisamount() {
        return disamount;
    }

    public void setDisamount(String disamount) {
        this.disamount = disamount;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getTotgrab() {
        return totgrab;
    }

    public void setTotgrab(int totgrab) {
        this.totgrab = totgrab;
    }

    public String getDealstype() {
        return dealstype;
    }

    public void setDealstype(String dealstype) {
        this.dealstype = dealstype;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public int getIsdealsoftheday() {
        return isdealsoftheday;
    }

    public void setIsdealsoftheday(int isdealsoftheday) {
        this.isdealsoftheday = isdealsoftheday;
    }

    public int getGrabs() {
        return grabs;
    }

    public void setGrabs(int grabs) {
        this.grabs = grabs;
    }

    public String getShoplabel() {
        return shoplabel;
    }

    public void setShoplabel(String shoplabel) {
        this.shoplabel = shoplabel;
    }

    public String getImage_path_m() {
        return image_path_m;
    }

    public void setImage_path_m(String image_path_m) {
        this.image_path_m = image_path_m;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
