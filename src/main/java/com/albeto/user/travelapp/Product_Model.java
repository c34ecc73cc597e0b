/*
 * A plain mutable holder for the fields of one product or cart line, such as prices, images,
 * descriptions, delivery and tax values and merchant details, with no logic beyond get and set. It
 * has two constructors. The no-argument one leaves every reference field null and every int field
 * 0. The long one fills 24 fields in one call. The remaining fields (the delivery and order
 * addresses, expiry, zone, tax amount, discount text, merchant fields, attribute value, child and
 * city) are filled only through their setters.
 */
package com.albeto.user.travelapp;

public class Product_Model {

    private String id_product;
    private String name, id_image, img_path;
    /**
     * Boxed Doubles may be null, for example after the no-argument constructor or a null setter
     * argument. Unboxing one in arithmetic then throws NullPointerException, so readers must check
     * for null first.
     */
    private Double original_price, after_discount, dis_amount, save;
    private String desc_short;
    /**
     * Kept as Integer, but the long constructor takes an int for it, so an object built that way
     * never holds null here. setNobought can still store null.
     */
    private Integer nobought;
    private String desc,address_confirmOrder;
    /**
     * allow_self_collect comes in as an int through the long constructor, so only the setter can
     * make it null. new_product is passed as Integer and may be null from either path.
     */
    private Integer allow_self_collect, new_product;
    private String address,address_delivery;
    private Double totaltax, ship_price;
    private Integer cart_quantity, is_virtual, is_refund, limit_area;
    private String limit_area_remark, id_image_path,expiry;
    private String id_zone;
    /**
     * Being a primitive, taxamt reads as 0 until set, unlike totaltax, which stays null. The two
     * fields are stored independently and neither is derived from the other.
     */
    private int taxamt;
    /**
     * The discount is kept as text here, separately from the numeric dis_amount. Nothing in this
     * class converts between the two or keeps them in step.
     */
    private String discount_amt;
    private int freebies;
    private String reduc_type;
    private int merchant;
    private String merchant_name;
    private String merchant_city;

    public String getAttribute_value() {
        return attribute_value;
    }

    public void setAttribute_value(String attribute_value) {
        this.attribute_value = attribute_value;
    }

    /**
     * Declared below its accessors, which Java allows. It is one of the fields the long
     * constructor leaves null.
     */
    private String attribute_value;

    public String getChild() {
        return child;
    }

    public void setChild(String child) {
        this.child = child;
    }

    private String child;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private String city;

    public String getMerchant_city() {
        return merchant_city;
    }

    public void setMerchant_city(String merchant_city) {
        this.merchant_city = merchant_city;
    }

    /**
     * Every reference field starts null and every int field 0, so each value a caller needs must
     * be set afterwards.
     */
    public Product_Model() {
    }

    public String getAddress_confirmOrder() {
        return address_confirmOrder;
    }

    public void setAddress_confirmOrder(String address_confirmOrder) {
        this.address_confirmOrder = address_confirmOrder;
    }



    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public int getMerchant() {
        return merchant;
    }

    public void setMerchant(int merchant) {
        this.merchant = merchant;
    }

    public String getDiscount_amt() {
        return discount_amt;
    }

    public void setDiscount_amt(String discount_amt) {
        this.discount_amt = discount_amt;
    }

    public String getAddress_delivery() {
        return address_delivery;
    }

    public void setAddress_delivery(String address_delivery) {
        this.address_delivery = address_delivery;
    }

    public String getReduc_type() {
        return reduc_type;
    }

    public void setReduc_type(String reduc_type) {
        this.reduc_type = reduc_type;
    }

    public int getFreebies() {
        return freebies;
    }

    public void setFreebies(int freebies) {
        this.freebies = freebies;
    }



    /**
     * Arguments are positional and their order differs from the field order. For example,
     * id_product is the 13th argument and is_refund comes before is_virtual. Swapping two
     * neighbours of the same type, such as the prices or is_refund and is_virtual, still compiles
     * and silently stores the wrong values.
     */
    public Product_Model(String name, String id_image, String img_path, Double original_price, Double after_discount, Double dis_amount, Double save, String id_image_path, String desc_short, int nobought, int allow_self_collect, String desc, String id_product, Integer new_product, String address, Double totaltax, Double ship_price, Integer cart_quantity, Integer is_refund, Integer is_virtual, Integer limit_area, String limit_area_remark, int freebies, String reduc_type) {

        this.new_product = new_product;
        this.id_product = id_product;
        this.name = name;
        this.original_price = original_price;
        this.after_discount = after_discount;
        this.dis_amount = dis_amount;
        this.save = save;
        this.id_image = id_image;
        this.img_path = img_path;
        this.id_image_path = id_image_path;
        this.desc_short = desc_short;
        this.nobought = nobought;
        this.desc = desc;
        this.allow_self_collect = allow_self_collect;
        this.address = address;
        this.totaltax = totaltax;
        this.ship_price = ship_price;
        this.cart_quantity = cart_quantity;
        this.is_refund = is_refund;
        this.is_virtual = is_virtual;
        this.limit_area = limit_area;
        this.limit_area_remark = limit_area_remark;
        this.freebies = freebies;
        this.reduc_type = reduc_type;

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

    public String getId_image() {
        return id_image;
    }

    public void setId_image(String id_image) {
        this.id_image = id_image;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public Double getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(Double original_price) {
        this.original_price = original_price;
    }

    public Double getAfter_discount() {
        return after_discount;
    }

    public void setAfter_discount(Double after_discount) {
        this.after_discount = after_discount;
    }

    public Double getDis_amount() {
        return dis_amount;
    }

    public void setDis_amount(Double dis_amount) {
        this.dis_amount = dis_amount;
    }

    public Double getSave() {
        return save;
    }

    public void setSave(Double save) {
        this.save = save;
    }

    public String getDesc_short() {
        return desc_short;
    }

    public void setDesc_short(String desc_short) {
        this.desc_short = desc_short;
    }

    public Integer getNobought() {
        return nobought;
    }

    public void setNobought(Integer nobought) {
        this.nobought = nobought;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getAllow_self_collect() {
        return allow_self_collect;
    }

    public void setAllow_self_collect(Integer allow_self_collect) {
        this.allow_self_collect = allow_self_collect;
    }

    public Integer getNew_product() {
        return new_product;
    }

    public void setNew_product(Integer new_product) {
        this.new_product = new_product;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getTotaltax() {
        return totaltax;
    }

    public void setTotaltax(Double totaltax) {
        this.totaltax = totaltax;
    }

    public Double getShip_price() {
        return ship_price;
    }

    public void setShip_price(Double ship_price) {
        this.ship_price = ship_price;
    }

    public Integer getCart_quantity() {
        return cart_quantity;
    }

    public void setCart_quantity(Integer cart_quantity) {
        this.cart_quantity = cart_quantity;
    }

    public Integer getIs_virtual() {
        return is_virtual;
    }

    public void setIs_virtual(Integer is_virtual) {
        this.is_virtual = is_virtual;
    }

    public Integer getIs_refund() {
        return is_refund;
    }

    public void setIs_refund(Integer is_refund) {
        this.is_refund = is_refund;
    }

    public Integer getLimit_area() {
        return limit_area;
    }

    public void setLimit_area(Integer limit_area) {
        this.limit_area = limit_area;
    }

    public String getLimit_area_remark() {
        return limit_area_remark;
    }

    public void setLimit_area_remark(String limit_area_remark) {
        this.limit_area_remark = limit_area_remark;

    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getId_zone() {
        return id_zone;
    }

    public void setId_zone(String id_zone) {
        this.id_zone = id_zone;
    }

    /**
     * Returns 0, not null, when no tax amount was ever set.
     */
    public int getTaxamt() {
        return taxamt;
    }

    public void setTaxamt(int taxamt) {
        this.taxamt = taxamt;
    }
}
