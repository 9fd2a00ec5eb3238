/*
 * Holds one wallet entry read from a response. Equality and hashing use only id, so two entries
 * with null ids are equal to each other.
 */
package com.alrovik.partner1.models;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class WalletListModel {

    public String id;

    public String name;

    public String number;

    public String balance;

    public String cardNumber;

    public String issuing_balance;

    /**
     * Gson reads and writes this field under the JSON name cvc, not cvv.
     */
    @SerializedName("cvc")
    public String cvv;

    public String wallet_id;

    public String use_limit;

    public String message;

    /**
     * Starts false; Gson leaves it that way unless the JSON has an isShowPassword key.
     */
    public boolean isShowPassword = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WalletListModel that = (WalletListModel) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

}
