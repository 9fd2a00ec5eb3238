// Stand-in for the Stripe Terminal SDK's SimulateReaderUpdate: which software update a simulated
// reader reports.
package com.stripe.stripeterminal.external.models;

public enum SimulateReaderUpdate { AVAILABLE, NONE, REQUIRED, RANDOM }
