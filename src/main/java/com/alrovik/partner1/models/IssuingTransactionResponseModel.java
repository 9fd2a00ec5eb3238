/*
 * Wraps the authorizations that Gson fills from the JSON data array. Equality and hash use only
 * the int id.
 */
package com.alrovik.partner1.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

public class IssuingTransactionResponseModel {
    /**
     * Despite its name, the list holds IssuingAuthorizationModel items, the same type
     * ViewIssuingTransaction displays. It stays empty when the JSON has no data key.
     */
    @SerializedName("data")
    public ArrayList<IssuingAuthorizationModel> issuingTransactionListModels =new ArrayList<>();
    public int id;
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IssuingTransactionResponseModel responseModel = (IssuingTransactionResponseModel) o;
        return id == responseModel.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
