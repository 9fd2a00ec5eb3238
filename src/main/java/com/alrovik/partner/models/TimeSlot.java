/*
 * Mutable slot record: id, day offset, label, date and time, set after the empty constructor.
 */
package com.alrovik.partner.models;

public class TimeSlot {

    public int id;
    public int plusDay;
    public String name;
    public String date;
    public String time;

    public TimeSlot() {
    }

}
