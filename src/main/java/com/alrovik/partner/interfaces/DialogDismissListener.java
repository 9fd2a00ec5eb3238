/*
 * Callback that carries one untyped result object when a dialog closes.
 */
package com.alrovik.partner.interfaces;

public interface DialogDismissListener {
    void onDialogDismiss(Object object);
}
