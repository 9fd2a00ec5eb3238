// Stand-in for the Stripe Terminal SDK's ReaderDisplayMessage: a prompt for the cardholder.
package com.stripe.stripeterminal.external.models;

public enum ReaderDisplayMessage { RETRY_CARD, INSERT_CARD, INSERT_OR_SWIPE_CARD, SWIPE_CARD, REMOVE_CARD, MULTIPLE_CONTACTLESS_CARDS_DETECTED, TRY_ANOTHER_READ_METHOD, TRY_ANOTHER_CARD, CARD_REMOVED_TOO_EARLY }
