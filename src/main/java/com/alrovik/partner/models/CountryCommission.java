/*
 * Room entity of per-country fee rates for a business, with separate paypal and stripe fixed and
 * percentage ints; id is the supplied primary key.
 */
package com.alrovik.partner.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class CountryCommission {
    public String currency_code;
    public int paypal_fixed;
    public int paypal_percentage;
    public String created_at;
    public boolean other;
    public int business_id;
    public String name;
    public int stripe_fixed;
    public String iso;

    public int stripe_percentage;
    public int country_id;
    @PrimaryKey
    public int id;
}
