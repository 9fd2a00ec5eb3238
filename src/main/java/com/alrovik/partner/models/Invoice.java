/*
 * Invoice for a restaurant over a start and end date, with a float grand total.
 */
package com.alrovik.partner.models;

public class Invoice {
    public String id;
    public String restaurant_id;

    public String start_date;
    public String end_date;
    public String created;
    public float grand_total;
}
