/*
 * Holds one issuing authorization parsed from JSON. ViewIssuingTransaction reads its txn_id,
 * status, merchant_name and created (in seconds). The same view checks transaction to choose which
 * id to show and whether disputes are offered. Equality uses only the String id.
 */
package com.alrovik.partner1.models;

import java.util.Objects;

public class IssuingAuthorizationModel {
    public  String id;
    public  String txn_id;
    public  String amount;
    public  String request_history;
    public  String created;
    public  String status;
    public  String approved;
    public  IssuingTransactionListModel transaction;
    public  String merchant_name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IssuingAuthorizationModel issuingAuthorizationModel = (IssuingAuthorizationModel) o;
        return Objects.equals(id, issuingAuthorizationModel.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
