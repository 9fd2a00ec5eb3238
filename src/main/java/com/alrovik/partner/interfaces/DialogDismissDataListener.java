package com.alrovik.partner.interfaces;

public interface DialogDismissDataListener {
    /**
     * Passes a payload plus from and to strings when a dialog closes, and whether a payment was
     * declined or cancelled.
     */
    void onDialogDismiss(Object data, String from, String to, boolean isDeclined, boolean isCanceled);

    /**
     * Told on every close of a payment dialog, after any onDialogDismiss.
     */
    default void onDialogDismissPaymentFailed() {
    }
}
