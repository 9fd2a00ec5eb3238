package com.alrovik.partner.interfaces;

public interface DialogDismissDataListener {
    /**
     * Passes a payload plus from and to strings when a dialog closes.
     */
    void onDialogDismiss(Object data, String from, String to);
}
