/*
 * Holds one bank transaction read by Gson, including a nested beneficiary. equals and hashCode
 * compare only id, so list lookups and sets treat records with the same id as one.
 */
package com.alrovik.partner1.models;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class CaxTonBankTransactionModel {
    public String beneficiary_name;
    public String bank_name;
    public String id;
    public String name;
    public String currency;
    public String iban;
    public String account_number;
    public String sortCode;
    public String phone;
    public String email;
    public String swift;
    public String address1;
    public String address2;
    public String country;
    public String notes;
    public String total_balance;
    /**
     * The Java names differ from the JSON keys. buy_amount maps to amount, pay_status to status,
     * created_date to transaction_date, and beneficiary to the nested model.
     */
    @SerializedName("buy_amount")
    public String amount;
    @SerializedName("pay_status")
    public String status;
    @SerializedName("created_date")
    public String transaction_date;
    @SerializedName("beneficiary")
    public CaxTonBeneficiaresModel caxTonBeneficiaresModel;
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CaxTonBankTransactionModel that = (CaxTonBankTransactionModel) o;
        // Objects.equals makes two records whose ids are both null compare equal.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
