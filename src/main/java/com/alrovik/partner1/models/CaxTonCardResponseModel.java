/*
 * Wraps a card list response whose "data" array fills the pre-initialised list. equals and
 * hashCode use only the int id, which defaults to 0 when missing.
 */
package com.alrovik.partner1.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

public class CaxTonCardResponseModel {
    public String name;
    public String cardNumber;
    public int id;
    @SerializedName("data")
    public ArrayList<CaxTonCardListModel> caxTonCardListModels =new ArrayList<>();
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CaxTonCardResponseModel that = (CaxTonCardResponseModel) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
