/*
 * Holds one transaction row with a nested beneficiary and wallet, taken from the JSON keys
 * "beneficiary" and "wallet". Amounts and dates stay as text, while no_of_transactions is an int
 * that reads 0 when absent. Equality and hash use the String id only.
 */
package com.alrovik.partner1.models;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class CaxTonTransactionListModel {
    public String description;
    public String amount;
    public String created_at;
    public int no_of_transactions;
    public String id;
    public String transaction_date;
    public String credit_amount;
    public String debit_amount;
    public String status;
    public String transaction_category;
    @SerializedName("beneficiary")
    public CaxTonBeneficiaresModel caxTonBeneficiaresModel;
    @SerializedName("wallet")
    public WalletListModel walletListModel;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CaxTonTransactionListModel that = (CaxTonTransactionListModel) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
