/*
 * Statement summary for a transaction type over a from and to date range.
 */
package com.alrovik.partner.models;

public class MerchantStatement {
    public String id;
    public String transaction_type;
    public float net_total;
    public String from_date;
    public String to_date;
}
