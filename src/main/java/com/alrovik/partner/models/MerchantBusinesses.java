/*
 * Holds one business's profile, payout, service and payment-provider settings. Most values are
 * kept as strings. The class also nests commission rates, admin and supervisor permissions and the
 * linked card readers.
 */
package com.alrovik.partner.models;

import java.util.ArrayList;

public class MerchantBusinesses {
    public String id;
    public String name;
    public String email;
    public String address;
    /**
     * The balance is kept as text, so parse it before any arithmetic.
     */
    public String balance;
    public String restaurant_id;
    public String created_at;
    public String joining_date;
    public String door_no;
    public String country_id;
    public String city;
    public String s_account_id;
    public String s_location_id;
    public String thumb_url;
    public String contact_numbers;
    public String state;
    public String payout_comment;
    public String bank_detail_id;
    public String type;
    public String header_a;
    public String footer_a;

    public String db_name;
    public String footer_b;
    public String payout_method;
    public String image_url;

    public String payout_mode;
    public String default_paypal_detail;

    public String default_bank_detail;



    /**
     * The four service switches and the tip flag are real booleans, unlike the text-valued
     * visibility and archive settings below.
     */
    public boolean merchant_service;
    public boolean online_service;
    public boolean epos_service;
    public boolean connect_service;
    public boolean tip;
    public String paypal_detail_id;

    /**
     * Mode is a string; each provider keeps separate test and live key pairs below.
     */
    public String paypal_mode;

    public String paypal_public_key_test;
    public String paypal_private_key_test;
    public String paypal_public_key_live;
    public String paypal_private_key_live;
    public String online_paypal_description;
    public String database_server_id;

    public String android_restaurant_app_version;
    public String ios_restaurant_app_version;
    public String archived_payout_method;
    public String archived_payout_mode;
    public String gallery_image_visible;
    public String gallery_video_visible;
    public String auto_archive;
    public String domain;
    public String stripe_mode;
    public String online_statement_descriptor;
    public String online_statement_description;
    public String statement_descriptor;
    public String statement_description;

    public String stripe_public_key_test;
    public String stripe_private_key_test;
    public String stripe_public_key_live;
    public String stripe_private_key_live;


    public String epos_device_allow;
    public String connect_stripe_public_key;
    public String connect_stripe_private_key;
    public String image;
    public String postcode;
    /**
     * Commission rates for this business, as merchant and connect fee pairs.
     */
    public BusinessCommission business_commissions;
    public String domain_valid_till;
    /**
     * Admin and supervisor permissions share one type, with a password field for each role below.
     */
    public MerchantUserPermission admin_permissions;
    public MerchantUserPermission supervisor_permissions;
    public String admin_password;
    public String supervisor_password;

    public String header_b;
    /** Whether the business may take QR payments. */
    public boolean qr_permission;

    /**
     * Readers linked to this business, the same type that MerchantApp lists as cardReaderInfo.
     */
    public ArrayList<MerchantCardReader> card_readers;
}
