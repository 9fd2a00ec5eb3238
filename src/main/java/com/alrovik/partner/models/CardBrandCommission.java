package com.alrovik.partner.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * stripe_fixed and stripe_percentage are ints; other is a boolean flag.
 */
@Entity
public class CardBrandCommission {
    public String brand_name;

    public String created_at;
    public int business_id;
    public int card_brand_id;

    @PrimaryKey
    public int id;

    public boolean other;
    public int stripe_fixed;
    public int stripe_percentage;
}
