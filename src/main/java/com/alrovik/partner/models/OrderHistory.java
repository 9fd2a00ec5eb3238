/*
 * Summarises one past order for a list: ids, customer, phone, payment method, card number text and
 * grand total.
 */
package com.alrovik.partner.models;

public class OrderHistory {
    public String order_id;
    public String order_number;
    public String customer_id;
    public String customer_name;
    public String phone_number;
    public String payment_method;
    public float order_grand_total;
    public String card_number;
}
