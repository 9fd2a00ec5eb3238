// Stand-in for Payworks mPOS (io.mpos, not served): transaction currencies.
package io.mpos.transactions;

public enum Currency { GBP, EUR, USD }
