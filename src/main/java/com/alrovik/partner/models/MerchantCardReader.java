/*
 * Card reader record: network address and port, connectivity, a merchant key pair, and terminal,
 * location and serial identifiers.
 */
package com.alrovik.partner.models;

public class MerchantCardReader {
    public String id;
    public String card_reader_id;
    public String ip;
    public String name;
    public String connectivity;
    public String port;
    public String merchant_key;
    public String merchant_secret;

    public String s_terminal_id;
    public String s_location_id;
    public String serial_number;
}
