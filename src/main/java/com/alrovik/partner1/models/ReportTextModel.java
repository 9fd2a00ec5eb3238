/*
 * Holds one row of a text report. A row has a title plus either a value and count or an order
 * count and total price, with flags marking header and payment-section rows. Each constructor sets
 * only its own fields and leaves the rest null or false.
 */
package com.alrovik.partner1.models;

public class ReportTextModel {

    public String title;

    public String value;

    public String count;

    public boolean isHeader;

    public String orderCount;

    public String totalPrice;

    public boolean isPaymentSection = false;

    public ReportTextModel() {

    }

    public ReportTextModel(String title, String orderCount, String totalPrice) {
        this.title = title;
        this.orderCount = orderCount;
        this.totalPrice = totalPrice;
    }

    public ReportTextModel(String title, String value, String count, boolean isHeader) {
        this.title = title;
        this.value = value;
        this.count = count;
        this.isHeader = isHeader;
    }

    /**
     * The only constructor that sets isPaymentSection; every other one leaves it false.
     */
    public ReportTextModel(String title, String orderCount, String totalPrice, boolean isHeader, boolean isPaymentSection) {
        this.title = title;
        this.isHeader = isHeader;
        this.isPaymentSection = isPaymentSection;
        this.orderCount = orderCount;
        this.totalPrice = totalPrice;
    }

    public ReportTextModel(String title, String value, boolean isHeader) {
        this.title = title;
        this.value = value;
        this.isHeader = isHeader;
    }
}
