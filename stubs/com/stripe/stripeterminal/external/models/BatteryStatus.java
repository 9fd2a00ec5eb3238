// Stand-in for the Stripe Terminal SDK's BatteryStatus: a reader's battery band.
package com.stripe.stripeterminal.external.models;

public enum BatteryStatus { UNKNOWN, CRITICAL, LOW, NOMINAL }
