/*
 * Holds one voucher's code, validity dates, the order types it covers as booleans, and its offer
 * and minimum amounts as floats.
 */
package com.alrovik.partner.models;

public class Voucher {

    public String id;
    public String created;
    public String modified;
    public String status;
    public String voucher_code;
    public String voucher_from;
    public String voucher_to;
    public int multiple_value;
    public boolean delivery_type;
    public boolean dinein_type;
    public boolean pickup_type;
    public String restaurant_id;
    public String type_offer;
    public float offer_value;
    public float minimum_value;
    /**
     * Defaults to all seven days, so a new voucher covers every day unless this is replaced.
     */
    public String day = "monday,tuesday,wednesday,thursday,friday,saturday,sunday";
    public String device_type;
    public String offer_mode;
}
