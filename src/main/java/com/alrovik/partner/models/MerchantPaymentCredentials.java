/*
 * Payment and card reader settings: key pairs, statement text, reader address and port, and a live
 * flag. cardreader_type is explicitly set to 0 by default.
 */
package com.alrovik.partner.models;

public class MerchantPaymentCredentials {

    public String merchant_id;
    public String merchant_key;
    public String merchant_secret;
    public String statement_descriptor;
    public String statement_description;
    public String cardreader_merchant_id;
    public String cardreader_merchant_secret;
    public int cardreader_type = 0;
    public String cardreader_ip;
    public int cardreader_port;
    public boolean isLive ;
}
