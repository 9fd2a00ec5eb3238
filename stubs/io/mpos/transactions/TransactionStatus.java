// Stand-in for Payworks mPOS (io.mpos, not served): a transaction's outcome.
package io.mpos.transactions;

public enum TransactionStatus { APPROVED, DECLINED, ABORTED, ERROR }
