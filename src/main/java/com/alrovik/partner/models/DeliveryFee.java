/*
 * Delivery fee kept as text; getDelivery_charge parses it and throws on null or non-numeric
 * values.
 */
package com.alrovik.partner.models;

public class DeliveryFee {
    public String delivery_charge;
    public String delivery_miles;

    public float getDelivery_charge() {
        return Float.parseFloat(delivery_charge);
    }
}
