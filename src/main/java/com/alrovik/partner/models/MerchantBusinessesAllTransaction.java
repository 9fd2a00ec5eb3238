/*
 * Bundles card, PayPal and order transactions; a new instance starts with three empty lists rather
 * than nulls, so callers can add to them at once.
 */
package com.alrovik.partner.models;

import java.util.ArrayList;

public class MerchantBusinessesAllTransaction {
    public ArrayList<MerchantCardTransaction> card_transactions;
    public ArrayList<MerchantPaypalTransaction> paypal_transactions;
    public ArrayList<MerchantOrderTransaction> order_transactions;

    public MerchantBusinessesAllTransaction() {
        card_transactions = new ArrayList<>();
        paypal_transactions = new ArrayList<>();
        order_transactions = new ArrayList<>();
    }
}
