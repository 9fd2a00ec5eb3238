/*
 * Declares a shared Amount constant of 5001 in currency usd.
 */
package com.stripe.core.currency

val QUICK_EMV_AMOUNT: Amount = Amount(5001L, "usd")
