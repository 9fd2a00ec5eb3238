/*
 * Dashboard counters as ints, with success and message kept as text.
 */
package com.alrovik.partner.models;

public class Counts {
    public int delay_orders;
    public String success;
    public String message;
    public int pending_bookings;
    public int new_reviews;
    public int unread_chat;
    public int pending_orders;
}
