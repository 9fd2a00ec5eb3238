// Stand-in for the Stripe Terminal SDK's PaymentIntentStatus: a payment intent's state.
package com.stripe.stripeterminal.external.models;

public enum PaymentIntentStatus { REQUIRES_PAYMENT_METHOD, REQUIRES_CONFIRMATION, REQUIRES_ACTION, PROCESSING, REQUIRES_CAPTURE, CANCELED, SUCCEEDED }
