// Stand-in for the Stripe Terminal SDK's PaymentStatus: what the connected reader is doing.
package com.stripe.stripeterminal.external.models;

public enum PaymentStatus { NOT_READY, READY, WAITING_FOR_INPUT, PROCESSING }
