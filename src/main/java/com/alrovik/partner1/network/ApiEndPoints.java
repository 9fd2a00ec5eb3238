/*
 * Holds the server routes the app calls as static strings, each built from a base URL chosen by
 * build type. UBSIDI_BASE_URL() picks the base from BuildConfig.DEBUG and ubsidiBuild.
 * MERCHANT_BASE_URL(), BASE_URL_WITH_ALROVIK() and BASE_URL_WITH_ALROVIK_API() add a fixed segment
 * to that base, and each route field joins one of them with a path. The fields are computed once,
 * in declaration order, when the class first loads.
 */
package com.alrovik.partner1.network;

import com.alrovik.partner1.BuildConfig;

public class ApiEndPoints {

    
    /**
     * Declared first, so it is still false while the route fields below are built during class
     * initialisation. Setting it later changes only later calls of the base-URL methods, never the
     * stored route strings, so in debug builds those strings keep the test base.
     */
    public static boolean ubsidiBuild = false;

    // Debug builds use the test server unless ubsidiBuild is set; release builds always use production.
    public static String UBSIDI_BASE_URL() {

        // Example: a debug build with ubsidiBuild false returns the test base, so
        // MERCHANT_BASE_URL() gives that base followed by merchant/.
        if (BuildConfig.DEBUG) {
            if (ubsidiBuild) {
                return "https://www.payments-host.example/V2/public/";
            }
            return "https://test.partner-host.example/public/";
        }
        // Release builds ignore ubsidiBuild; in debug, setting it yields this same base.
        return "https://www.payments-host.example/V2/public/";
    }


    /**
     * Recomputed on every call, so it follows ubsidiBuild as it stands at call time, unlike the
     * fields built from it.
     */
    public static String MERCHANT_BASE_URL() {
        return UBSIDI_BASE_URL() + "merchant/";
    }
    
    
    /**
     * A fixed string that neither BuildConfig.DEBUG nor ubsidiBuild affects. Java keeps it apart
     * from the MERCHANT_BASE_URL() method of the same name, so a bare reference and a call with
     * parentheses give different strings.
     */
    public static String MERCHANT_BASE_URL = "https://merchant-api.example/systemsApi/merchantService/";

    
    /**
     * {business_id} and {device_id} stay as literal text in the string, so a request built from it
     * has to substitute both before sending.
     */
    public static  String devices = (MERCHANT_BASE_URL())+"businesses/{business_id}/device-registrations/validate/{device_id}";

    
    public static  String MERCHANT_LOGIN = MERCHANT_BASE_URL() + "login";

    
    /**
     * Ends in a slash, unlike MERCHANT_DEVICE_REGISTRATION, so anything joined after it needs no
     * separator of its own.
     */
    public static  String MERCHANT_REPORT_SUMMARY = MERCHANT_BASE_URL() + "businesses/{business_id}/report-summary/";

    
    public static String MERCHANT_BUSINESSES = MERCHANT_BASE_URL() + "businesses/";

    
    public static String MERCHANT_DEVICE_REGISTRATION = MERCHANT_BASE_URL() + "businesses/{business_id}/device-registrations";

    
    public static String MERCHANT_BUSINESSES_TRANSACTIONS = MERCHANT_BASE_URL() + "businesses/{business_id}/card-transactions";

    
    public static String MERCHANT_BUSINESSES_ALL_TRANSACTIONS = MERCHANT_BASE_URL() + "businesses/{business_id}/all-transactions";

    
    /**
     * The archive and unarchive routes form card-transactions and all-transactions pairs that
     * differ only in that segment.
     */
    public static String MERCHANT_BUSINESS_TRANSACTIONS_ARCHIVE = MERCHANT_BASE_URL() + "businesses/{business_id}/card-transactions/archive";

    
    public static String MERCHANT_BUSINESS_ALL_TRANSACTIONS_ARCHIVE = MERCHANT_BASE_URL() + "businesses/{business_id}/all-transactions/archive";

    public static String MERCHANT_BUSINESS_TRANSACTIONS_UNARCHIVE = MERCHANT_BASE_URL() + "businesses/{business_id}/card-transactions/unarchive";

    public static String MERCHANT_BUSINESS_ALL_TRANSACTIONS_UNARCHIVE = MERCHANT_BASE_URL() + "businesses/{business_id}/all-transactions/unarchive";
    
    /**
     * Carries {id} as well as {business_id}; the refund route for the other transaction kind below
     * swaps card-transactions for its own segment.
     */
    public static String MERCHANT_REFUND_TRANSACTIONS = MERCHANT_BASE_URL() + "businesses/{business_id}/card-transactions/{id}/refund";

    
    public static String MERCHANT_SEND_RECEIPT = MERCHANT_BASE_URL() + "businesses/{business_id}/card-transactions/{id}/send-receipt";

    
    public static String MERCHANT_REFUND_PAYPAL_TRANSACTIONS = MERCHANT_BASE_URL() + "businesses/{business_id}/paypal-transactions/{id}/refund";

    
    /**
     * Built on the plain base, not on the merchant/ segment, as are the remaining routes in this
     * class up to the alrovik/ group.
     */
    public static String POUCH_BANK_LOAD = UBSIDI_BASE_URL() + "api/pouch-histories/bank-load";

    public static String MERCHANT_BUSINESSES_STATEMENT = MERCHANT_BASE_URL() + "businesses/{business_id}/statements/";

    public static String PAYMENT_INTENT = UBSIDI_BASE_URL() + "api/pg/payment-intent";

    /**
     * Has no api/ segment, unlike PAYMENT_INTENT just above; ISSUING_PIN below is the same.
     */
    public static String CARD_READER_PAYMENT = UBSIDI_BASE_URL() + "card-reader-payment";


    
    
    
    
    public static String WALLET_LIST = UBSIDI_BASE_URL() + "api/finance/wallets-fetch";

    
    /**
     * Ends in a slash, ready for one more segment to be joined on.
     */
    public static String GET_PIN = UBSIDI_BASE_URL() + "api/finance/get-pin/";

    
    /**
     * CARD_UNBLOCK, BUSINESS_CARD_BALANCE and CARD_BLOCK hold the identical issuing-cards prefix,
     * so the field alone does not tell those actions apart.
     */
    public static String CARD_UNBLOCK = UBSIDI_BASE_URL() + "api/issuing-cards/";

    public static String ISSUING_LOAD = UBSIDI_BASE_URL() + "api/issuing-disputes/load";

    public static String BUSINESS_CARD_BALANCE = UBSIDI_BASE_URL() + "api/issuing-cards/";
    
    
    public static String GET_BALANCE = UBSIDI_BASE_URL() + "api/finance/get-balance/";


    
    
    
    
    /**
     * GET_BANK_BALANCE, ADD_EDIT_BENEFICIARY, BENEFICIARIES_LIST, BANK_TRANSACTION_LIST and
     * send_otp all equal the same finance-users prefix and stop there.
     */
    public static String GET_BANK_BALANCE = UBSIDI_BASE_URL() + "api/finance-users/";

    
    
    public static String ADD_EDIT_BENEFICIARY = UBSIDI_BASE_URL() + "api/finance-users/";

    
    
    
    
    
    public static String BANKING_REQUEST = UBSIDI_BASE_URL() + "api/banking-requests";
    
    public static String TAP_TO_PAY_REQUESTS = UBSIDI_BASE_URL() + "api/tap-to-pay-requests";
    
    public static String BENEFICIARIES_LIST = UBSIDI_BASE_URL() + "api/finance-users/";
    
    public static String BANK_TRANSACTION_LIST = UBSIDI_BASE_URL() + "api/finance-users/";

    
    public static String CARD_BLOCK = UBSIDI_BASE_URL() + "api/issuing-cards/";
    
    public static String CARDS_LIST = UBSIDI_BASE_URL() + "api/finance/cards-fetch";
    
    public static String ISSUING_CARDS_LIST = UBSIDI_BASE_URL() + "api/issuing-cards";
    
    public static String TOPUPTRANSACTION = UBSIDI_BASE_URL() + "api/topup-transactions";

    public static String ISSUING_PIN = UBSIDI_BASE_URL() + "issuing-pin";
    
    public static String ISSUING_TRANSACTIONS_LIST = UBSIDI_BASE_URL() + "api/issuing-authorizations";
    
    public static String WALLET_TRANSACTION = UBSIDI_BASE_URL() + "api/finance/wallet-transaction-fetch";
    
    public static String POUCH_HISTORIES = UBSIDI_BASE_URL() + "api/pouch-histories";
    
    public static String PAYOUT_REQUESTES = UBSIDI_BASE_URL() + "api/finance/payout-requests";
    
    /**
     * Shares its stem with WALLET_TRANSACTION but adds -count, giving a separate route.
     */
    public static String TRANSACTION_REPORT = UBSIDI_BASE_URL() + "api/finance/wallet-transaction-fetch-count";

    public static String POUCH_COUNT = UBSIDI_BASE_URL() + "api/pouch-histories/count";
    
    public static String POUCH_BANK_TRANSFER = UBSIDI_BASE_URL() + "api/pouch-histories/bank-transfer";
    
    public static String POUCH_WALLET_TRANSFER = UBSIDI_BASE_URL() + "api/pouch-histories/wallet-transfer";
    
    public static String POUCH_WALLET_LOAD = UBSIDI_BASE_URL() + "api/pouch-histories/wallet-load";

    public static String TRANSACTION_REPORT_EXPORT = UBSIDI_BASE_URL() + "api/finance/wallets-transactions-export";


    public static String POUCH_REPORT_EXPORT = UBSIDI_BASE_URL() + "api/pouch-histories/export";

    public static String TRANSFER_TRANSACTION_REPORT_EXPORT_COUNT = UBSIDI_BASE_URL() + "api/finance/transfer-transactions-export-count";
    
    
    public static String TRANSFER_TRANSACTION_EXPORT = UBSIDI_BASE_URL() + "api/finance/transfer-transactions-export";


    /**
     * Holds only the api/pg/ prefix, which the two routes below extend with full paths.
     */
    public static String CARD_READER_TOKEN = UBSIDI_BASE_URL() + "api/pg/";
    
    public static String CAPTURE_PAYMENT_INTENT = UBSIDI_BASE_URL() + "api/pg/payment-intent-capture";
    
    public static String APPLICATION_FEE = UBSIDI_BASE_URL() + "api/pg/calculate-application-fee";

    /**
     * Routes under "alrovik/" on the same base URL. The fields below capture the result once, at
     * class initialisation.
     */
    public static String BASE_URL_WITH_ALROVIK() {
        return UBSIDI_BASE_URL() + "alrovik/";
    }

    /**
     * Same base as BASE_URL_WITH_ALROVIK(), with api/ in place of alrovik/.
     */
    public static String BASE_URL_WITH_ALROVIK_API() {
        return UBSIDI_BASE_URL() + "api/";
    }

    
    /**
     * Uses epos/reports directly under the base, under neither alrovik/ nor api/.
     */
    public static String online_report = UBSIDI_BASE_URL() + "epos/reports/online-order";
    
    public static String SITESETTINGSRMS = UBSIDI_BASE_URL() + "api/site-settings/";

    
    
    public static String overview = BASE_URL_WITH_ALROVIK() + "dashboard/overview/";
    
    public static String chat_count = BASE_URL_WITH_ALROVIK() + "chat/chat-all-count";
    
    public static String forgot_password = BASE_URL_WITH_ALROVIK() + "users/forgot-password";
    
    /**
     * Although it sits among the alrovik/ routes, it is the finance-users prefix on the plain
     * base, equal to GET_BANK_BALANCE.
     */
    public static String send_otp = UBSIDI_BASE_URL() + "api/finance-users/";

    
    public static String restaurants = BASE_URL_WITH_ALROVIK() + "restaurants/";
    
    /**
     * orders ends in a slash while bookings, payment_message and app_feedback do not, so joining
     * more text onto them gives differently shaped paths.
     */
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
     * Built from the "api/" base, unlike the neighbouring "alrovik/" routes.
     */
    public static String businesses = BASE_URL_WITH_ALROVIK_API() + "businesses";
    
    public static String categories = BASE_URL_WITH_ALROVIK() + "categories/";


    public static String addons = BASE_URL_WITH_ALROVIK() + "addons/";

    
    /**
     * ApiUtils.addOrEditProduct sends here, either as a JSON post or as a multipart upload; the
     * field name differs from the menu/ path it holds.
     */
    public static String products = BASE_URL_WITH_ALROVIK() + "menu/";


}
