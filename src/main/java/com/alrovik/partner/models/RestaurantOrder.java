/*
 * Summarises one order for a list view: number, customer, type, table, delivery slot, payment
 * fields and totals. Only orderDate is a Date; created and the delivery date and time stay
 * strings, and nothing here keeps orderDate in step with them.
 */
package com.alrovik.partner.models;

import java.util.Date;

public class RestaurantOrder
{
    public Date orderDate;
    public String order_number;
    public String payment_wallet;
    public String delivery_date;
    public String delivery_time;
    public String address;
    public String assoonas;
    public String no_of_guest;
    public String customer_name;
    public String customer_phone;
    public String id;
    public String status;
    public float charity_amount;
    public String payment_status;
    public String payment_method;
    public String split_payment;
    public String order_type;
    public float order_grand_total;
    public float wallet_amount;
    public String table_no;
    public String preparation;
    public String created;
}
