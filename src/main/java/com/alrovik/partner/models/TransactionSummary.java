/*
 * Holds a report's transaction counts as Strings and amounts as floats. Annotated fields read
 * snake_case keys, while totalFailedTransactions, totalPendingTransactions, totalFailed and
 * totalPending match only keys spelled exactly like those field names.
 */
package com.alrovik.partner.models;

import com.google.gson.annotations.SerializedName;

public class TransactionSummary {

    public String date_range;
    @SerializedName("total_transactions")
    public String totalTransaction;

    // Transactions
    @SerializedName("total_successful_transactions")
    public String totalSuccessfulTransactions;

    @SerializedName("total_refund_transactions")
    public String totalRefundTransactions;

    public String totalFailedTransactions;

    public String totalPendingTransactions;

    // Amount
    @SerializedName("total_successful_amount")
    public float totalSuccessfulAmount;

    @SerializedName("total_refund_amount")
    public float totalRefundAmount;

    public float totalFailed;

    public float totalPending;

}
