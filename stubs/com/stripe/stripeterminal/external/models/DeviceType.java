// Stand-in for the Stripe Terminal SDK's DeviceType: the kind of reader.
package com.stripe.stripeterminal.external.models;

public enum DeviceType { STRIPE_M2, COTS_DEVICE, STRIPE_S700, UNKNOWN }
