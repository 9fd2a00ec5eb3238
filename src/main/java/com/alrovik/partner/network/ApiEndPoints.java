/*
 * Builds server addresses by joining a base URL with fixed paths. The base comes from the
 * alrovik.api.base system property, with a built-in default, and the helper methods re-read it on
 * each call. The static String fields are computed once, when the class is first loaded, so the
 * property must be set before any of them is touched; later changes reach only the methods.
 */
package com.alrovik.partner.network;

public class ApiEndPoints {
    /**
     * This field is a fixed literal and ignores the system property. It shares its name with the
     * MERCHANT_BASE_URL() method below, which the merchant paths in this class use.
     */
    public static String MERCHANT_BASE_URL = "https://merchant-systems.example/systemsApi/merchantService/";
    public static boolean ubsidiBuild = false;

    public static String UBSIDI_BASE_URL() {
        // A setting (system property) points the app at another server, such as the stand-in.
        return System.getProperty("alrovik.api.base", "https://www.partner-api.example/api/public/");
    }

    /**
     * Appends merchant/ to the current base, so MERCHANT_LOGIN is base + merchant/login. The base
     * must end in a slash for these joins to form valid paths.
     */
    public static String MERCHANT_BASE_URL() {
        return  UBSIDI_BASE_URL() + "merchant/";
    }

    /**
     * Curly-brace segments such as {business_id}, {id} and {device_id} are not filled here; each
     * string is stored with its braces intact.
     */
    public static String MERCHANT_REPORT_SUMMARY = MERCHANT_BASE_URL() + "businesses/{business_id}/report-summary/";
    public static String MERCHANT_BUSINESSES = MERCHANT_BASE_URL() + "businesses/";
    public static String MERCHANT_DEVICE_REGISTRATION = MERCHANT_BASE_URL() + "businesses/{business_id}/device-registrations";
    public static String devices = MERCHANT_BASE_URL() + "businesses/{business_id}/device-registrations/validate/{device_id}";
    public static String MERCHANT_LOGIN = MERCHANT_BASE_URL() + "login";
    public static String MERCHANT_BUSINESSES_TRANSACTIONS = MERCHANT_BASE_URL() + "businesses/{business_id}/card-transactions";
    public static String MERCHANT_BUSINESSES_ALL_TRANSACTIONS = MERCHANT_BASE_URL() + "businesses/{business_id}/all-transactions";
    public static String MERCHANT_BUSINESS_TRANSACTIONS_ARCHIVE = MERCHANT_BASE_URL() + "businesses/{business_id}/card-transactions/archive";
    public static String MERCHANT_BUSINESS_ALL_TRANSACTIONS_ARCHIVE = MERCHANT_BASE_URL() + "businesses/{business_id}/all-transactions/archive";
    public static String MERCHANT_BUSINESS_TRANSACTIONS_UNARCHIVE = MERCHANT_BASE_URL() + "businesses/{business_id}/card-transactions/unarchive";
    public static String MERCHANT_BUSINESS_ALL_TRANSACTIONS_UNARCHIVE = MERCHANT_BASE_URL() + "businesses/{business_id}/all-transactions/unarchive";
    public static String MERCHANT_REFUND_TRANSACTIONS = MERCHANT_BASE_URL() + "businesses/{business_id}/card-transactions/{id}/refund";
    public static String MERCHANT_REFUND_PAYPAL_TRANSACTIONS = MERCHANT_BASE_URL() + "businesses/{business_id}/paypal-transactions/{id}/refund";
    public static String MERCHANT_BUSINESSES_STATEMENT = MERCHANT_BASE_URL() + "businesses/{business_id}/statements/";

    /**
     * Payment-gateway paths sit directly under the base in api/pg/, not under merchant/ or
     * alrovik/. CARD_READER_PAYMENT is the exception and has no api/ segment.
     */
    public static String PAYMENT_INTENT = UBSIDI_BASE_URL() + "api/pg/payment-intent";
    public static String CARD_READER_PAYMENT = UBSIDI_BASE_URL() + "card-reader-payment";
    public static String CARD_READER_TOKEN = UBSIDI_BASE_URL() + "api/pg/card-reader-connection-token";
    public static String CAPTURE_PAYMENT_INTENT = UBSIDI_BASE_URL() + "api/pg/payment-intent-capture";
    public static String APPLICATION_FEE = UBSIDI_BASE_URL() + "api/pg/calculate-application-fee";

    /**
     * Both helpers recompute from the base on every call, unlike the fields built from them, which
     * keep the value they had at class load.
     */
    public static String BASE_URL_WITH_ALROVIK() {
        return UBSIDI_BASE_URL() + "alrovik/";
    }
    public static String BASE_URL_WITH_ALROVIK_API() {
        return UBSIDI_BASE_URL() + "api/";
    }
    /**
     * Each of these paths is base + alrovik/ + its own suffix. Some suffixes end in a slash and
     * some do not, which decides whether more text can be appended directly.
     */
    public static String overview = BASE_URL_WITH_ALROVIK() + "dashboard/overview/";
    public static String chat_count = BASE_URL_WITH_ALROVIK() + "chat/chat-all-count";
    public static String forgot_password = BASE_URL_WITH_ALROVIK() + "users/forgot-password";
    public static String restaurants = BASE_URL_WITH_ALROVIK() + "restaurants/";
    public static String orders = BASE_URL_WITH_ALROVIK() + "orders/";
    public static String orders_help = BASE_URL_WITH_ALROVIK() + "order-help/";
    public static String partner_message = BASE_URL_WITH_ALROVIK() + "partner-messages/";
    public static String payment_overview = BASE_URL_WITH_ALROVIK() + "dashboard/payment-overview/";
    public static String payment_message = BASE_URL_WITH_ALROVIK() + "payment-message";
    public static String payment_transactions = BASE_URL_WITH_ALROVIK() + "payment-transactions/";
    public static String bookings = BASE_URL_WITH_ALROVIK() + "bookings";
    public static String reviews = BASE_URL_WITH_ALROVIK() + "reviews/";
    public static String offers = BASE_URL_WITH_ALROVIK() + "offers/";
    public static String app_feedback = BASE_URL_WITH_ALROVIK() + "app-feedback";
    public static String restaurants_vouchers = BASE_URL_WITH_ALROVIK() + "restaurant-vouchers";
    /**
     * Uses the api/ helper, so this resolves to base + api/businesses rather than an alrovik path.
     */
    public static String businesses = BASE_URL_WITH_ALROVIK_API() + "businesses";
    public static String GET_PIN = UBSIDI_BASE_URL() + "api/finance/get-pin/";
    /**
     * CARD_UNBLOCK, BUSINESS_CARD_BALANCE and CARD_BLOCK hold the same api/issuing-cards/ string
     * and differ only by name.
     */
    public static String CARD_UNBLOCK = UBSIDI_BASE_URL() + "api/issuing-cards/";
    public static String ISSUING_LOAD = UBSIDI_BASE_URL() + "api/issuing-disputes/load";
    public static String BUSINESS_CARD_BALANCE = UBSIDI_BASE_URL() + "api/issuing-cards/";
    public static String CARD_BLOCK = UBSIDI_BASE_URL() + "api/issuing-cards/";
    public static String ISSUING_CARDS_LIST = UBSIDI_BASE_URL() + "api/issuing-cards";
    public static String ISSUING_PIN = UBSIDI_BASE_URL() + "issuing-pin";
    public static String ISSUING_TRANSACTIONS_LIST = UBSIDI_BASE_URL() + "api/issuing-authorizations";
}
