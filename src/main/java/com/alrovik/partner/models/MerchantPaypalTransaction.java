/*
 * PayPal sale record with amounts, fees and refund figures as floats, state text, refund and
 * domestic flags, creation times as text and a checked flag.
 */
package com.alrovik.partner.models;

public class MerchantPaypalTransaction {
    public String id;
    public String sale_id;
    public String payer_country;
    public String email;
    public boolean non_domestic;
    public String payment_id;
    public String type;
    public String currency;
    public String state;
    public float refunded_amount;
    public String capture_id;
    public boolean refunded;
    public float transaction_amount;
    public String sale_state;
    public float transaction_fee;
    public String created_at;
    public String refund_created_at;
    public String sale_created_at;
    public boolean checked;
}
