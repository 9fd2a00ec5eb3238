/*
 * Groups an id with a set of supervisor settings, one String per feature such as archive, refunds,
 * tips, printing, reports and fee views, held as public fields with no logic.
 */
package com.alrovik.partner.models;

public class MerchantSupervisor {
    public String id;
    /**
     * Every setting is text, not a boolean, so callers compare the stored string themselves, and
     * an unset one stays null.
     */
    public String supervisor_archive_transactions;
    public String supervisor_stripe;
    public String supervisor_paypal;
    public String supervisor_moto_service;
    public String supervisor_payworks;
    public String supervisor_print;
    public String supervisor_refund;
    public String supervisor_proccessing_fee;
    public String supervisor_transaction_fee;
    public String supervisor_report;
    public String supervisor_tips;
    public String supervisor_archive_list;
    public String show_supervisor_refund_report;
    public String supervisor_stripe_connect;
    public String supervisor_net;
}
