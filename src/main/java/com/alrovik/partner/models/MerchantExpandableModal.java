/*
 * Expandable group with a title, total text and a mixed list of transaction objects; the
 * constructor keeps the given list itself, not a copy.
 */
package com.alrovik.partner.models;

import java.util.ArrayList;

public class MerchantExpandableModal {
    public String title;

    public String total;

    public ArrayList<Object> merchantTransactions;

    public MerchantExpandableModal(String title, String total,ArrayList<Object> merchantTransactions) {
        this.title = title;
        this.total = total;
        this.merchantTransactions = merchantTransactions;
    }
}
