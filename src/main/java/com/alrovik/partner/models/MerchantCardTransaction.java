/*
 * Card payment record with amount, net, currency, card details, status and service, plus a checked
 * flag. amount is a float but net is an int, and dates are kept as text in several fields.
 */
package com.alrovik.partner.models;

public class MerchantCardTransaction {
    public String id;
    public String object;
    public String type;
    public float amount;
    public int net;
    public String currency;
    public boolean refunded;
    public String created;
    public String created_at;
    public String source;
    public String reporting_category;
    public String mode;
    public String card_brand;
    public String card_number;
    public String card_type;
    public String status;
    public String description;
    public String email;
    public String service;
    public String transaction_date_time;
    public boolean checked;
}
