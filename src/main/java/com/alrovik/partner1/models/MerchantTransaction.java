/*
 * Holds one merchant card transaction record, with each value kept as a string or a flag. Identity
 * rests on source_id alone: equals, hashCode and toString all read only that field. Two records
 * with the same source_id therefore count as one element in a set, or as one map key, even when
 * their other fields differ.
 */
package com.alrovik.partner1.models;

import java.util.Objects;

public class MerchantTransaction {

    
    public String source_id;
    
    
    public boolean checked;

    
    public String card_fee;
    
    public String card_origin;
    
    public String transaction_status;
    
    public String cvc_check;
    
    public String currency;
    
    public String funding;
    
    public String transaction_type;
    
    public String exp_month;
    
    public String exp_year;
    
    public String stripe_fee;
    
    public String payment_type;
    
    public String brand;
    
    public String is_suspend;
    
    public String status;
    
    public String last_4_digit;
    
    public String description;
    
    public String transaction_fee;
    
    public String proccessing_fee;
    
    public String failure_message;
    
    public String created_time;
    
    public String transaction_created;
    
    public String transaction_id;
    
    public String net;
    
    public String amount;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MerchantTransaction that = (MerchantTransaction) o;
        // Two null source_ids are equal; a null and a non-null one are not.
        return Objects.equals(source_id, that.source_id);
    }

    @Override
    public String toString() {
        // Returns null when source_id is null, not a placeholder text.
        return source_id;
    }

    
    
    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal records land in the same
        // bucket; a null source_id hashes to 31.
        return Objects.hash(source_id);
    }
}
