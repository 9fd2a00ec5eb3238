// Stand-in for Payworks mPOS (io.mpos, not served): card schemes.
package io.mpos.transactions;

public enum PaymentDetailsScheme { VISA, MASTERCARD, MAESTRO, AMERICAN_EXPRESS, UNKNOWN }
