/*
 * Describes one card transaction with its identifiers, status, card details, amounts and fees as
 * text, plus a checked flag. Identity rests only on source_id: equals, hashCode and toString all
 * read it. Two records with the same source_id therefore count as one in sets and maps, whatever
 * their amounts, status or transaction_id.
 */
package com.alrovik.partner.models;

import java.util.Objects;

public class MerchantTransaction {
    public String transaction_id;
    public String transaction_created;
    public String transaction_status;
    public String description;
    public String card_fee;
    public String source_id;
    public String funding;
    public String brand;
    public String last_4_digit;
    public String transaction_fee;
    public String proccessing_fee;
    public String net;
    public String amount;
    /**
     * Selection state only; it is not part of equality, so toggling it never moves an entry within
     * a hash set.
     */
    public boolean checked;

    public String transaction_type;
    public String payment_type;
    public String card_origin;
    public String cvc_check;
    public String created_time;
    public String currency;
    public String exp_month;
    public String exp_year;
    public String is_suspend;
    public String stripe_fee;
    public String failure_message;
    public String status;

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
        // Returns null when source_id is null, since the field is returned directly.
        return source_id;
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals; changing source_id on an object already held in a HashSet
        // or as a HashMap key leaves it in the wrong bucket.
        return Objects.hash(source_id);
    }
}
