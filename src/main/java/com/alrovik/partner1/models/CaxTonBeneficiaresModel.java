/*
 * Holds one beneficiary or transfer request, filled from JSON or set in code. Equality and hash
 * use id only, and toString returns name so views that render items through toString show the
 * name.
 */
package com.alrovik.partner1.models;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.util.Objects;

public class CaxTonBeneficiaresModel {
    public String id;
    public String user_id;
    public String name;
    public String iban;
    public String iban_number;
    public String address;
    public String address1;
    public String address2;
    public String bank_name;
    public String country;
    public String account_name;
    public String email;
    public String phone;
    public String swift;
    public String swift_code;
    public String account_number;
    /**
     * Gson matches field names exactly, so sortCode and sortcode are separate keys. The same holds
     * for iban/iban_number and swift/swift_code; a response may fill either one of a pair.
     */
    public String sortCode;
    public String beneficiary_id;
    public String sortcode;
    public String transaction_reason;
    public String payment_date;
    public String otp;
    public String amount;
    public String notes;
    public String currency;
    /**
     * Amounts kept as BigDecimal for exact decimal arithmetic, unlike the String amount and fee
     * fields.
     */
    public BigDecimal trasferChargeBig;
    public BigDecimal etAmountEnteredByUser;
    public BigDecimal etFeesAmountBigDecimal;
    public BigDecimal minimumTransferCharge;
    public String transferCharger;
    public String fee;
    public String beneficiary_type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CaxTonBeneficiaresModel that = (CaxTonBeneficiaresModel) o;
        return Objects.equals(id, that.id);
    }
    @NonNull
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
