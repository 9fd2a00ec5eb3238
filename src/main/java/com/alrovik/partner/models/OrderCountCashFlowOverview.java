/*
 * Holds one period's order count and price as text, with the previous count and percentage as
 * floats.
 */
package com.alrovik.partner.models;

public class OrderCountCashFlowOverview {
    public String count;
    public float previous_count;
    public String price;
    public float previous_percentage;
}
