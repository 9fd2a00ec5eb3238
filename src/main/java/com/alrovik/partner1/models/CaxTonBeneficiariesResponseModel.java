/*
 * Wraps a beneficiary list response in which "data" maps to the pre-initialised list, which stays
 * empty when the key is absent. Equality uses the int id only, so responses without an id (all 0)
 * are equal.
 */
package com.alrovik.partner1.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

public class CaxTonBeneficiariesResponseModel {
    public String name;
    public String cardNumber;
    public int id;
    @SerializedName("data")
    public ArrayList<CaxTonBeneficiaresModel> caxTonBeneficiaresModels =new ArrayList<>();
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CaxTonBeneficiariesResponseModel that = (CaxTonBeneficiariesResponseModel) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
