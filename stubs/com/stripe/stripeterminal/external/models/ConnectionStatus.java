// Stand-in for the Stripe Terminal SDK's ConnectionStatus: whether a reader is connected.
package com.stripe.stripeterminal.external.models;

public enum ConnectionStatus { NOT_CONNECTED, CONNECTING, CONNECTED }
