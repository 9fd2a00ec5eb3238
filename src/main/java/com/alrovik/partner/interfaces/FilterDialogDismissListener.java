/*
 * Dialog result callbacks: an id and name with an optional flag, or a date range.
 */
package com.alrovik.partner.interfaces;

import java.util.Date;

public interface FilterDialogDismissListener {
    void onDialogDismiss(String id, String name);

    void onDialogDismiss(String id, String name, String flag);

    void onDialogDismiss(Date fromDate, Date toDate);
}
