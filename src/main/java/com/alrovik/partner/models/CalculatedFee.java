/*
 * Fee result with net and total as floats, plus a transaction id.
 */
package com.alrovik.partner.models;

public class CalculatedFee {
    public float net_total;
    public float total_fee;
    public String txn_id;
}
