/*
 * Holds a single printer name as a public mutable field, with no behaviour of its own.
 */
package com.alrovik.partner.models;

public class MerchantStaticPrinter {
    public String name;
}
