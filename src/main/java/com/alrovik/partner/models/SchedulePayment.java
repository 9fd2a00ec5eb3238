/*
 * One payout schedule entry: a title, the week range it covers and its date, all text.
 */
package com.alrovik.partner.models;

public class SchedulePayment {
    public String title;
    public String weekFrom;
    public String weekTo;
    public String scheduleDate;
}
