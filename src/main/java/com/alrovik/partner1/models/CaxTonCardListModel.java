/*
 * Holds one card's wallet id, state, number, expiry and holder name as strings. Equality and hash
 * use only the String id, so cards whose ids are both null also compare equal.
 */
package com.alrovik.partner1.models;

import java.util.Objects;

public class CaxTonCardListModel {
    public String id;
    public String wallet_id;
    public String card_state;
    public String card_number;
    public String expiry;
    public String card_holder_name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CaxTonCardListModel caxTonCardListModel = (CaxTonCardListModel) o;
        return Objects.equals(id, caxTonCardListModel.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
