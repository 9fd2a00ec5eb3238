/*
 * Holds a restaurant account's profile, contact data, feature switches, fees, payment settings and
 * opening hours as one flat record of public fields. Nested objects carry payment methods, pickup
 * timing, bank detail, delivery fees and site settings. Almost every scalar is a String, including
 * ids, money values and flags, so callers parse and compare the text themselves. Gson annotations
 * rename two fields, and by default Gson matches the others by their own names.
 */
package com.alrovik.partner.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RestaurantUser {
    /**
     * Text, while RestaurantTiming.restaurant_id is an int, so matching the two needs a
     * conversion.
     */
    public String id;
    public String restaurant_name;
    public String restaurant_phone;
    public String storename;
    public  String address;
    public  String email;
    public  String twitter_login;
    public  String apple_login;
    public  String google_login;
    public  String facebook_login;
    public  String status;
    public  String device_id;
    public  String qr_code;
    public  String contact_name;
    public  String contact_address;
    public  String contact_phone;
    public  String country_id;
    public  String state_id;
    public  String city_id;
    public  String user_id;
    public  String restaurant_dispatch;
    public  String created;
    public  String invoice_period;
    public  String plan_name;
    public  String response_status;
    public  String username;
    public  String location_id;
    public  String type;
    public  String online_order;
    public  String image_type;
    public  String customer_id;
    public  String is_logged;
    public  String delete_status;
    public  String email_order;
    public  String sms_phonenumber;
    public  String otp;
    public  String sms_option;
    public  String notification_status;
    public  String restaurant_visibility;
    public  String contact_email;
    public  String app_setting;
    public  String restaurant_pickup;
    public  String restaurant_delivery;
    public  String restaurant_cuisine;
    public  String restaurant_commission;
    public  String restaurant_booktable;
    public  String restaurant_about;
    public  String modified;
    public  String name;
    public  String timezone;
    public  String free_delivery;
    public  String sourcelatitude;
    public  String sourcelongitude;
    public  String fb_page_id;
    public  String currency_code;
    public  String restaurant_tax;
    public  String stripe_description;
    public  String verify_email;
    public  String country_name;
    public  String currency;
    public  String dine_in;
    /**
     * Dine-in has its own commission, service charge, Stripe texts and wallet flag in these
     * dinein_ fields, separate from the general ones.
     */
    public String dinein_restaurant_commission;
    public String dinein_service_charge;
    public String dinein_stripe_description;
    public String dinein_stripe_descriptor;
    public String dinein_wallet_payment;
    public String bring_your_alcahol;
    public String alcahol_available;
    public String alcahol_not_available;
    public String soft_drink;
    /**
     * Gson reads and writes this field under the JSON key restaurant_logo rather than its own
     * name.
     */
    @SerializedName("restaurant_logo")
    public String logo_name;
    /**
     * The key new is a Java keyword and cannot be a field name, so the annotation maps it to
     * newRestaurant.
     */
    @SerializedName("new")
    public String newRestaurant;
    public String payment_plan;
    public String booking_status;
    public String booking_start;
    public String booking_end;
    public String dinein_service_charge_type;
    public String service_charge_status;
    public String driver_tip;
    public String reward_option;
    public String stripe_descriptor;
    public String servicecharge_delivery;
    public String servicecharge_picked;
    /**
     * Nested per-method settings, each with its own platform statuses; null when absent rather
     * than empty.
     */
    public ArrayList<RestaurantPaymentMethod> payment_methods;
    /**
     * Holds the pickup hours. The flat monday_ to sunday_ fields below hold a second set of hours
     * with an estimate time per day, and nothing here keeps the two in step.
     */
    public RestaurantTiming restaurant_timing;
    public String working_time;

    /**
     * Minimum order, charges and estimates arrive as text, so callers parse them and handle null
     * or non-numeric values.
     */
    public String minimum_order;
    public String delivery_charge;
    public String estimate_time;
    public String pickup_estimate_time;
    public String meta_keyword;
    public String meta_title;
    public String meta_description;
    public String seo_url;
    public String service_charge;
    public String service_charge_type;
    public String order_charge_type;
    /**
     * Each charge has a paired type field: service_charge with service_charge_type, cash_charge
     * with cash_charge_type, card_charge with card_charge_type and paypal_charge with
     * paypal_charge_type. In the same way, per_order_charge pairs with order_charge_type.
     */
    public String cash_charge_type;
    public String card_charge_type;
    public String paypal_minimum_order;
    public String paypal_charge_type;
    public String cash_charge;
    public String card_charge;
    public String per_order_charge;
    public String paypal_charge;
    /**
     * The bank, delivery fee and site setting objects are each null when not supplied.
     */
    public BankDetail bank_detail;
    public ArrayList<DeliveryFee> delivery_setting;
    public String checkout_message;
    public SiteSettings site_setting;

    public String map_mode;
    public String order_email;
    public String smart_mps_id;

    public String RTC;
    public String close;
    public String device_name;
    public String food_rating;
    public String gratuity;
    public String is_featured;
    public String phone;
    public String street_address;
    public String wallet_payment;
    public String zipcode;

    /**
     * The same five-field day pattern as the pickup timing, plus an estimate time, repeated for
     * all seven days.
     */
    public String monday_status;
    public String monday_first_opentime;
    public String monday_first_closetime;
    public String monday_second_opentime;
    public String monday_second_closetime;
    public String monday_estimate_time;
    public String tuesday_status;
    public String tuesday_first_opentime;
    public String tuesday_first_closetime;
    public String tuesday_second_opentime;
    public String tuesday_second_closetime;
    public String tuesday_estimate_time;
    public String wednesday_status;
    public String wednesday_first_opentime;
    public String wednesday_first_closetime;
    public String wednesday_second_opentime;
    public String wednesday_second_closetime;
    public String wednesday_estimate_time;
    public String thursday_status;
    public String thursday_first_opentime;
    public String thursday_first_closetime;
    public String thursday_second_opentime;
    public String thursday_second_closetime;
    public String thursday_estimate_time;
    public String friday_status;
    public String friday_first_opentime;
    public String friday_first_closetime;
    public String friday_second_opentime;
    public String friday_second_closetime;
    public String friday_estimate_time;
    public String saturday_status;
    public String saturday_first_opentime;
    public String saturday_first_closetime;
    public String saturday_second_opentime;
    public String saturday_second_closetime;
    public String saturday_estimate_time;
    public String sunday_status;
    public String sunday_first_opentime;
    public String sunday_first_closetime;
    public String sunday_second_opentime;
    public String sunday_second_closetime;
    public String sunday_estimate_time;
}
