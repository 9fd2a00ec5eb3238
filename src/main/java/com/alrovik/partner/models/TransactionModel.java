/*
 * Holds one transaction with amounts and dates as strings, plus a checked flag that starts false
 * until set.
 */
package com.alrovik.partner.models;

public class TransactionModel {
    public String id;
    public String payment_method;
    public String total;
    public String status;
    public String created;
    public String payment_type;
    public String card_number;
    public String payment_date;
    public String order_grand_total;
    public String brand;
    public String card_brand;
    public boolean checked;
}
