/*
 * Holds one store's profile and settings as public fields filled from a keyed record, with the
 * Gson annotation mapping the one key that cannot be a Java name. Scalar values, including prices,
 * flags and times, are kept as Strings, while delivery fees, opening timings and payment methods
 * arrive as lists of other model objects. Nothing here validates or converts values, and every
 * field starts null until it is read or assigned.
 */
package com.alrovik.partner.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoreDetails {

    /**
     * Unannotated fields match keys by their exact field name, so renaming any field here means it
     * is no longer filled from its key.
     */
    public String id;
    public String user_id;
    public String restaurant_name;
    public String restaurant_phone;
    public String restaurant_logo;
    public String restaurant_about;
    public String restaurant_cuisine;
    public String restaurant_delivery;
    public String restaurant_pickup;
    public String contact_name;
    public String contact_phone;
    public String contact_email;
    public String contact_address;
    public String location_id;
    public String city_id;
    public String state_id;
    public String country_id;
    public String zipcode;
    /**
     * Coordinates are kept as text, so any arithmetic on them needs parsing first.
     */
    public String sourcelatitude;
    public String sourcelongitude;
    public String estimate_time;
    public String pickup_estimate_time;
    public String logo_name;
    public String restaurant_booktable;
    public String status;
    public String email_order;
    public String order_email;
    public String created;
    public String modified;
    public String username;
    /**
     * Charges, minimums and tax are Strings too; Gson stores a JSON number here as its text, so
     * 2.5 is read as "2.5".
     */
    public String delivery_charge;
    public String minimum_order;
    public String gratuity;
    public String is_featured;
    public String paypal_charge;
    public String country_name;
    public String restaurant_tax;
    public String restaurant_commission;
    public String wallet_payment;
    public String paypal_minimum_order;
    public String checkout_message;
    public String smart_mps_id;
    public String timezone;
    public String currency_code;
    public String currency;
    public String paypal_charge_type;
    public String cash_charge_type;
    public String card_charge_type;
    public String cash_charge;
    public String card_charge;
    public String servicecharge_delivery;
    public String servicecharge_picked;
    public String service_charge_type;
    public String service_charge;
    public String free_delivery;
    public String sms_option;
    public String sms_phonenumber;
    public String type;
    public String restaurant_dispatch;
    public String device_id;
    public String device_name;
    public String qr_code;
    public String dine_in;
    public String booking_status;
    public String dinein_service_charge;
    public String dinein_service_charge_type;
    public String stripe_description;
    public String stripe_descriptor;
    public String fb_page_id;
    public String restaurant_visibility;
    public String notification_status;
    public String seo_url;
    public String meta_title;
    public String meta_description;
    public String meta_keyword;
    public String otp;
    public String working_time;
    public String verify_email;
    public String map_mode;
    public String image_type;
    public String bring_your_alcahol;
    public String soft_drink;
    public String alcahol_not_available;
    public String alcahol_available;
    public String invoice_period;
    public String payment_plan;
    public String plan_name;
    public String booking_start;
    public String booking_end;
    public String driver_tip;
    public String is_logged;
    public String order_charge_type;
    public String per_order_charge;
    public String food_rating;
    /**
     * "new" is a Java keyword and cannot be a field name, so this annotation reads the key new
     * into newRestaurant.
     */
    @SerializedName("new")
    public String newRestaurant;
    public String google_login;
    public String facebook_login;
    public String twitter_login;
    public String apple_login;
    public String response_status;
    /**
     * Gson matches keys case-sensitively, so this field is filled only by a key spelled exactly
     * RTC.
     */
    public String RTC;
    /**
     * These three lists stay null rather than empty when their keys are absent, so code that
     * iterates them must check for null first.
     */
    public ArrayList<DeliveryFee> delivery_settings;
    public ArrayList<RestaurantTiming> restaurant_timings;
    public ArrayList<RestaurantPaymentMethod> restaurant_payments;
    /**
     * Each weekday repeats the same six fields: two open/close pairs that allow a split day, a
     * status and an estimate time. All are unparsed strings and are separate keys, not derived
     * from the restaurant_timings list.
     */
    public String monday_first_opentime;
    public String monday_first_closetime;
    public String monday_second_opentime;
    public String monday_second_closetime;
    public String monday_status;
    public String monday_estimate_time;
    public String tuesday_first_opentime;
    public String tuesday_first_closetime;
    public String tuesday_second_opentime;
    public String tuesday_second_closetime;
    public String tuesday_status;
    public String tuesday_estimate_time;
    public String wednesday_first_opentime;
    public String wednesday_first_closetime;
    public String wednesday_second_opentime;
    public String wednesday_second_closetime;
    public String wednesday_status;
    public String wednesday_estimate_time;
    public String thursday_first_opentime;
    public String thursday_first_closetime;
    public String thursday_second_opentime;
    public String thursday_second_closetime;
    public String thursday_status;
    public String thursday_estimate_time;
    public String friday_first_opentime;
    public String friday_first_closetime;
    public String friday_second_opentime;
    public String friday_second_closetime;
    public String friday_status;
    public String friday_estimate_time;
    public String saturday_first_opentime;
    public String saturday_first_closetime;
    public String saturday_second_opentime;
    public String saturday_second_closetime;
    public String saturday_status;
    public String saturday_estimate_time;
    public String sunday_first_opentime;
    public String sunday_first_closetime;
    public String sunday_second_opentime;
    public String sunday_second_closetime;
    public String sunday_status;
    public String sunday_estimate_time;
    public String delete_status;
    public String close;
    public String reward_option;
    public String online_order;

    /**
     * These dine-in fields are separate keys from wallet_payment, restaurant_commission and the
     * stripe fields above, so a missing dine-in value stays null instead of taking the general
     * one.
     */
    public String dinein_wallet_payment;
    public String dinein_restaurant_commission;
    public String street_address;
    public String dinein_stripe_description;
    public String dinein_stripe_descriptor;
}
