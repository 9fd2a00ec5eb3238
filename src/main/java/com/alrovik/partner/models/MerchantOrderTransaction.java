/*
 * Order payment record. Sub total, delivery charge, tips, charity, service charge and voucher are
 * floats; status, type and method are text; calculated fees are nested.
 */
package com.alrovik.partner.models;

public class MerchantOrderTransaction {
    public String id;
    public String order_id;
    public String restaurant_id;
    public String business_id;
    public String order_status;
    public float sub_total;
    public String order_type;
    public String txn_id;
    public float delivery_charge;
    public boolean checked;
    public float grand_total;
    public float gratuity_tip;
    public CalculatedFee calculated_fees;
    public float charity_amount;
    public float driver_tip;
    public float user_service_charge;
    public String payment_method;
    public String order_date;
    public float voucher_amount;
}
