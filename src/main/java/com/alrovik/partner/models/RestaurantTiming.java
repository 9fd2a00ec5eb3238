/*
 * Holds a restaurant's pickup opening hours for each weekday. Each day has a status and two open
 * and close time pairs, and the class also carries a working-time setting and a creation date.
 */
package com.alrovik.partner.models;

public class RestaurantTiming {
    public int id;
    public int restaurant_id;
    public String pick_working_time;
    /**
     * Each day repeats one pattern: status, first open and close, then second open and close. The
     * times are strings, so ordering or comparing them needs parsing, and an unset slot is null.
     */
    public String pick_monday_status;
    public String  pick_monday_first_opentime;
    public String  pick_monday_first_closetime;
    public String  pick_monday_second_opentime;
    public String  pick_monday_second_closetime;
    public String pick_tuesday_status;
    public String  pick_tuesday_first_opentime;
    public String  pick_tuesday_first_closetime;
    public String  pick_tuesday_second_opentime;
    public String  pick_tuesday_second_closetime;
    public String pick_wednesday_status;
    public String  pick_wednesday_first_opentime;
    public String  pick_wednesday_first_closetime;
    public String  pick_wednesday_second_opentime;
    public String  pick_wednesday_second_closetime;
    public String pick_thursday_status;
    public String  pick_thursday_first_opentime;
    public String  pick_thursday_first_closetime;
    public String  pick_thursday_second_opentime;
    public String  pick_thursday_second_closetime;
    public String pick_friday_status;
    public String  pick_friday_first_opentime;
    public String  pick_friday_first_closetime;
    public String  pick_friday_second_opentime;
    public String  pick_friday_second_closetime;
    public String pick_saturday_status;
    public String  pick_saturday_first_opentime;
    public String  pick_saturday_first_closetime;
    public String  pick_saturday_second_opentime;
    public String  pick_saturday_second_closetime;
    /**
     * Sunday closes the same five-field pattern, so a new day-level field has to be added to all
     * seven days by hand.
     */
    public String pick_sunday_status;
    public String  pick_sunday_first_opentime;
    public String  pick_sunday_first_closetime;
    public String  pick_sunday_second_opentime;
    public String  pick_sunday_second_closetime;
    public String created_date;
}
