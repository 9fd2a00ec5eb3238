/*
 * Fee settings in two sets, merchant and connect, each pairing a card auth fee and a processing
 * fee with a type string.
 */
package com.alrovik.partner.models;

public class BusinessCommission {
    public String merchant_card_auth_fee_type;
    public float merchant_card_auth_fee;
    public float merchant_card_processing_fee;
    public String merchant_card_processing_fee_type;

    public String connect_card_auth_fee_type;

    public float connect_card_auth_fee;
    public float connect_card_processing_fee;
    public String connect_card_processing_fee_type;
}
