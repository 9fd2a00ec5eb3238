// Stand-in for Payworks mPOS (io.mpos, not served): how the cardholder was verified.
package io.mpos.transactions;

public enum PaymentDetailsCustomerVerification { PIN, SIGNATURE, NONE }
