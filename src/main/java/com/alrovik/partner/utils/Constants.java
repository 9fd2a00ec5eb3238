/*
 * Holds shared static values: string keys and broadcast actions, request codes, sort filter ids
 * with their display labels, and merchant role levels, all read by name from elsewhere.
 */
package com.alrovik.partner.utils;

public class Constants {
	public static String KP80 = "kp80";
	public static String KP_80 = "kp-80";
	public static String ORDER_STATUS_CHANGE = "order_status_change";
	public static String LOGIN_UPDATE = "login_update";
	public static String NET_UPDATE = "net_update";
	public static String CART_UPDATE = "cart_update";
	/**
	 * Action of the local broadcast that carries the polled counts from AlrovikPartnerService.
	 */
	public static String NOTIFICATION = "notification";
	public static String CARD_READER_MESSAGE = "card_reader_status";
	public static String TAPTOPAY = "TAPTOPAY";
	public static String IS_TAP2_PAY = "is_tap2_pay";
	public static String TOTAL_AMOUNT_FOR_ARGUMENT = "total_amount_for_argument";

	/**
	 * Only this code is final, which makes it a compile-time constant usable as a switch case
	 * label; every other static field here can be reassigned at run time.
	 */
	public final static int PERMISSION_CODE_LOCATION = 99;
	public static int CODE_GOOGLE_LOGIN = 11;
	public static int CODE_WEBVIEW_INTENT = 14;
	public static int CODE_PAYPAL = 10;
 	public static int CODE_REFRESH = 5;
 	public static int CODE_IMAGE_PICKER = 15;
 	public static int CODE_FILE_PICKER = 15;
 	public static int PERMISSION_CODE_STORAGE = 100;


	/**
	 * Each label string pairs with the int id below it; ids run 1 to 7, with -1 clearing the
	 * filter and 0 meaning none.
	 */
	public static String FILTER_POPULAR_STRING = "Most Popular";
	public static int FILTER_POPULAR = 1;
	public static String FILTER_DISTANCE_LOW_HIGH_STRING = "Distance";
	public static int FILTER_DISTANCE_LOW_HIGH = 2;
	public static String FILTER_DISTANCE_HIGH_LOW_STRING = "Distance: Far to Near";
	public static int FILTER_DISTANCE_HIGH_LOW = 3;
	public static String FILTER_RATING_HIGH_LOW_STRING = "Rating";
	public static int FILTER_RATING_HIGH_LOW = 4;
	public static String FILTER_RATING_LOW_HIGH_STRING = "Rating: Low to High";
	public static int FILTER_RATING_LOW_HIGH = 5;
	public static String FILTER_MIN_ORDER_LOW_HIGH_STRING = "Minimum order: Low to High";
	public static int FILTER_MIN_ORDER_LOW_HIGH = 6;
	public static String FILTER_MIN_ORDER_HIGH_LOW_STRING = "Minimum order: High to Low";
	public static int FILTER_MIN_ORDER_HIGH_LOW = 7;
	public static int FILTER_CLEAR = -1;
	public static int FILTER_NONE = 0;

    /**
     * Role levels rise from user (0) through supervisor (1) to admin (2).
     */
    public static int ROLE_MERCHANT_USER = 0;
    public static int ROLE_MERCHANT_SUPERVISOR = 1;
    public static int ROLE_MERCHANT_ADMIN = 2;


}
