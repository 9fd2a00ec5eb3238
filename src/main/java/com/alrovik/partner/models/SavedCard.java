/*
 * Describes one stored payment card of a customer: Stripe customer and token ids, card number as
 * text, expiry as ints, brand, type, country and a status flag.
 */
package com.alrovik.partner.models;

public class SavedCard {
    public int id;
    public int customer_id;
    public String customer_name;
    public String stripe_customer_id;
    public String client_ip;
    public String card_type;
    public String card_number;
    public int exp_month;
    public int exp_year;
    public String stripe_token_id;
    public String card_id;
    public String card_brand;
    public String service_type;
    public boolean status;
    public String country;
    public String created;
    public String modified;
}
