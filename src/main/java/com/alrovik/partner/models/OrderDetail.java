/*
 * Holds one order's full detail: customer, type and table, and the money breakdown from sub total
 * through charges, discounts, tax, tips and wallet to grand total. Delivery data, payment state,
 * the saved card and the cart lines are also carried here. Amounts are floats and flags are
 * strings, and nothing here computes or checks the totals.
 */
package com.alrovik.partner.models;

import java.util.ArrayList;

public class OrderDetail {
    public String id;
    public String order_number;
    public int customer_id;
    public String customer_name;
    public String customer_phone;
    public String type;
    public String order_type;
    public String table_no;
    public String preparation;
    public String no_of_guest;
    public float order_sub_total;
    public float order_grand_total;
    public float delivery_charge;
    public float service_charge;
    /**
     * Percentages sit beside the matching amounts such as voucher_amount and offer_amount, and
     * this class derives neither from the other.
     */
    public float voucherPercentage;
    public float offerPercentage;
    public float voucher_amount;
    public float offer_amount;
    public float tax;
    public float taxPercentage;
    public float reward_offer;
    public String reward_offer_percentage;
    public String assoonas;
    public String delivery_date;
    public String delivery_time;
    public String address;
    public String doorNo;
    public String delivery_instruction;
    public String Distancevalue;
    public String payment_status;
    public String payment_method;
    public String status;
    public float tipAmount;
    public String failed_reason;
    public float charity_amount;
    public String charity_message;
    public String dont_cutlery;
    public String dont_bell;
    public String mail;
    public float wallet_amount;
    public float gratuity;
    public float driver_tip;
    public String payment_wallet;
    public String split_payment;
    public String order_description;

    public SavedCard card_view;
    /**
     * Null when no cart was set, so check before iterating.
     */
    public ArrayList<OrderProductDetail> cart_view;
    public String is_favourite;
    public String email_verify;
    public String phone_verify;
    public String created;

    public String dinein_service_charge_status;
}
