package com.alrovik.partner1.models;

/**
 * The transaction an authorization settled into; dispute holds the id of a dispute filed on it.
 */
public class IssuingTransactionListModel {
    public String id;
    public String txn_id;
    public String dispute;
}
