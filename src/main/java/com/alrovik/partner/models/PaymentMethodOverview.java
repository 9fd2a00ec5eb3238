/*
 * Groups daily, weekly and monthly snapshots for one payment method; any of them may be null.
 */
package com.alrovik.partner.models;

public class PaymentMethodOverview {
    public OrderCountCashFlowOverview daily;
    public OrderCountCashFlowOverview weekly;
    public OrderCountCashFlowOverview monthly;
}
