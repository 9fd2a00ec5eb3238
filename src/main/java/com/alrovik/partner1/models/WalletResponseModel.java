/*
 * Wraps a wallet-list response. Equality and hashing rest on the int id alone, never on the list.
 */
package com.alrovik.partner1.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

public class WalletResponseModel {

    public int id;

    /**
     * Gson maps the JSON data array here; the field stays null when that key is absent.
     */
    @SerializedName("data")
    public ArrayList<WalletListModel> walletListModels;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WalletResponseModel that = (WalletResponseModel) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
