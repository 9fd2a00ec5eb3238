package com.alrovik.partner.models;

/**
 * POJO model for a payment method
 */

public class PaymentMethod {

    public String payment_method_name;
    public String payment_method_image;
    /**
     * An int, so an unset status reads as 0.
     */
    public int status;
}
