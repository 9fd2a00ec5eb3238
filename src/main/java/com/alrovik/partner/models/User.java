/*
 * Holds a user account: login and password fields, contact and device details, points and counts,
 * and a nested UserDetails record with notification flags and a wallet amount. Several values
 * appear twice under different spellings, such as firstName and first_name or customerId and
 * customer_id. These are independent fields, and nothing here copies one into the other.
 */
package com.alrovik.partner.models;

public class User {
    public int customerId;
    public String success;
    public String message;
    public String username;
    public String email;

    public String first_user;
    public String firstName;
    public String lastName;

    /**
     * Set only by a "name" key or an explicit assignment; getName falls back to the first and last
     * names, which are read when it is called rather than when the object is constructed.
     */
    public String name;

    /**
     * Only firstName and lastName feed the fallback, not first_name or last_name. A null part is
     * concatenated as the text null, so firstName "Sam" with no lastName gives "Sam null".
     */
    public String getName() {
        return name != null ? name : firstName + " " + lastName;
    }

    public String password;

    public String oldPassword;
    public String currentPassword;

    public String customerPhone;

    public String device_name;
    public String device_id;
    public String phone;

    public String action;
    public String points;
    public String referral_code;
    public String Restaurants_path_logo;
    public String image_url;

    public int is_social;

    public String page;
    public String orderDetailsCount;
    public String bookingDetailsCount;

    public String image;
    public String cover_image;

    public UserDetails customerDetails;
    public String customer_id;
    public String customer_image_path;
    public String phone_number;
    public String last_name;
    public String first_name;

    /**
     * Because this is a non-static inner class, code can create a UserDetails only through an
     * existing User, as user.new UserDetails().
     */
    public class UserDetails {
        public int id;
        public int role_id;
        public String username;
        public String password;
        public String first_name;
        public String last_name;
        public String phone_number;
        public String address;
        public String image;
        public String cover_image;
        public String otp;
        public String status;
        public String device_id;
        public String ip_address;
        public String created;
        public String modified;
        public String device_type;
        public String referral_code;
        public String referred_by;

        public String phone_verify;
        public String deleted_status;
        public String email_verify;
        public String newsletter;
        public String social_id;

        public String order_place;
        public String order_accept;
        public String order_reject;

        public String important_update;
        public String order_delivered;
        public String book_status;
        public String book_table;
        public String sms_permissions;
        public String permissions;

        /**
         * A float that defaults to 0, so an absent amount cannot be told apart from a zero
         * balance.
         */
        public float wallet_amount;

    }

}
