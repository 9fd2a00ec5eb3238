package com.alrovik.partner.models;

public class PaymentLink {
    public String id;
    /**
     * amount is a float, so decimal amounts may not be exact.
     */
    public float amount;
    public String name;
    public String phone;
    public String email;
    public String created;
    public String status;
    public String descriptor;
    public String description;
    public String action;
    public String stripeSecreteKey;
    public String stripePrivateKey;
    /** The payment page's address, which a QR payment shows as its code. */
    public String link;
}
