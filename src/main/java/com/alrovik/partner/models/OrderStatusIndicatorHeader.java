package com.alrovik.partner.models;

/**
 * Pojo model for order status indicator header text
 */

public class OrderStatusIndicatorHeader {
    public String title;

    /**
     * Declaring this constructor removes the implicit no-argument one, so a title must always be
     * passed.
     */
    public OrderStatusIndicatorHeader(String title) {
        this.title = title;
    }
}
