/*
 * Holds one issued card with its holder and spending controls as nested models. Equality and hash
 * use only the String id.
 */
package com.alrovik.partner1.models;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class IssuingCardListModel {
    public String id;
    /**
     * The JSON key last4 fills card_number and status fills card_state. card_holder and
     * spending_controls fill the two nested models, whose field names differ from those keys.
     */
    @SerializedName("last4")
    public String card_number;
    @SerializedName("status")
    public String card_state;
    public String type;
    public String card_id;
    public String brand;
    @SerializedName("card_holder")
    public IssuingCardHolderModel issuingCardHolderModel;
    @SerializedName("exp_month")
    public String exp_month;
    @SerializedName("exp_year")
    public String exp_year;
    @SerializedName("spending_controls")
    public SpendingLimitResponseModel spendingLimitResponseModel;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IssuingCardListModel issuingCardListModel = (IssuingCardListModel) o;
        return Objects.equals(id, issuingCardListModel.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
