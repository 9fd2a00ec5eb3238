package com.alrovik.partner1.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A card's spending_controls; the list stays empty when the key is absent.
 */
public class SpendingLimitResponseModel {
    @SerializedName("spending_limits")
    public ArrayList<IssuingSpendingLimitModel> issuingSpendingLimitModels = new ArrayList<>();
}
