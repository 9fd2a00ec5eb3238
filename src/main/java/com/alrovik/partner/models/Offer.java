/*
 * Describes a restaurant offer: its price and percentage figures, validity window as text, mode,
 * status, and which of delivery, dine-in and pickup orders it covers.
 */
package com.alrovik.partner.models;

/**
 * POJO model for offer
 */

public class Offer {

    public String id;
    public String resid;
    public String normal;
    public float normal_price;
    public float normal_percentage;
    public int free_price;
    public int free_percentage;
    public String first_user;
    public String offer_mode;
    public boolean status;
    public String offer_from;
    public String offer_to;
    public boolean delivery_type;
    public boolean dinein_type;
    public boolean pickup_type;
}
