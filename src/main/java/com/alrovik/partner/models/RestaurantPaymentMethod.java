/*
 * Links one payment method to a restaurant, with separate status strings for the payment, each
 * mobile platform and the dine-in variant on each platform.
 */
package com.alrovik.partner.models;

public class RestaurantPaymentMethod {
    public int id;
    public String restaurant_id;
    public String payment_method_name;
    public String payment_id;
    public String payment_status;
    public String ios_status;
    public String android_status;
    public String dinein_ios_status;
    public String dinein_android_status;
    public String modified;
    public String created;
}
