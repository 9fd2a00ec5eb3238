/*
 * Describes one table booking: ids, guest count, date and time, contact details, instructions,
 * cancel reason and status, with every value except the int id held as text.
 */
package com.alrovik.partner.models;

public class Reservation {
    public int id;
    public String booking_id;
    public String type;
    public String guest_count;
    public String booking_date;
    public String booking_time;
    public String customer_name;
    public String booking_email;
    public String cancel_reason;
    public String booking_instruction;
    public String booking_phone;
    public String customer_id;
    public String restaurant_id;
    public String status;
    public String created;
    public String updated;
}
