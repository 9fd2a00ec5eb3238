// Stand-in for the Stripe Terminal SDK's ReaderEvent: a card inserted into or removed from a reader.
package com.stripe.stripeterminal.external.models;

public enum ReaderEvent { CARD_INSERTED, CARD_REMOVED }
