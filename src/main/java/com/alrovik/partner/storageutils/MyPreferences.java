/*
 * Stores the session and settings in one private SharedPreferences file: objects go through read
 * and write as Gson JSON under fixed keys, plain values are stored directly. Every change is
 * written with apply, so it shows in memory at once and reaches disk in the background. The
 * restaurant and merchant sessions share the x-token pair: each logout removes its own keys and
 * drops the tokens only when the other session is also absent. Permission switches are kept per
 * role number and default to allowed.
 */
package com.alrovik.partner.storageutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrovik.partner.models.DeviceRegistration;
import com.alrovik.partner.models.Merchant;
import com.alrovik.partner.models.MerchantBusinesses;
import com.alrovik.partner.models.MerchantCardReader;
import com.alrovik.partner.models.RestaurantUser;
import com.alrovik.partner.models.SiteSettings;
import com.alrovik.partner.utils.Constants;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's stored session and settings: signed-in restaurant and merchant, tokens, printers,
 * card reader and the merchant's permission switches, kept as JSON in SharedPreferences.
 */
public class MyPreferences {
    private final SharedPreferences preferences;
    /**
     * One Gson instance serves every read and write.
     */
    private final Gson gson = new Gson();

    public MyPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences("alrovik_partner", Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives null; otherwise the stored JSON is parsed into the given type.
     */
    private <T> T read(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    private void write(String key, Object value) {
        // A null value stores a null string, which SharedPreferences treats as removing the key,
        // so read then returns null.
        preferences.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    /**
     * Null when no restaurant is signed in; HomeActivity's drawer uses this as its signed-in test.
     */
    public RestaurantUser getLoggedInRestaurant() {
        return read("restaurant", RestaurantUser.class);
    }

    public void saveLoggedInRestaurant(RestaurantUser restaurant) {
        write("restaurant", restaurant);
    }

    public Merchant getLoggedInMerchant() {
        return read("merchant", Merchant.class);
    }

    public void saveLoggedInMerchant(Merchant merchant, int role) {
        // The merchant JSON and the role are saved by two separate apply calls.
        write("merchant", merchant);
        preferences.edit().putInt("merchant_role", role).apply();
    }

    public int getMerchantRole() {
        // With no stored role, Constants.ROLE_MERCHANT_USER is returned, as after logoutMerchant
        // removes it.
        return preferences.getInt("merchant_role", Constants.ROLE_MERCHANT_USER);
    }

    public MerchantBusinesses getMerchantBusinesses() {
        return read("business", MerchantBusinesses.class);
    }

    public void saveMerchantBusinesses(MerchantBusinesses business) {
        write("business", business);
    }

    public String getBusinessId() {
        MerchantBusinesses business = getMerchantBusinesses();
        // Null when no business is stored.
        return business == null ? null : business.id;
    }

    public Map<String, String> getBusinessToken() {
        String token = preferences.getString("x-token", null);
        // No access token means no header map at all; a missing refresh token becomes an empty
        // string.
        if (token == null) return null;
        Map<String, String> headers = new HashMap<>();
        headers.put("x-token", token);
        headers.put("x-refresh-token", preferences.getString("x-refresh-token", ""));
        return headers;
    }

    public void saveBusinessToken(String token, String refreshToken) {
        // Both tokens go in one apply, so they are saved together.
        preferences.edit().putString("x-token", token).putString("x-refresh-token", refreshToken).apply();
    }

    public SiteSettings getSiteSettings() {
        return read("site_settings", SiteSettings.class);
    }

    public void saveSiteSettings(SiteSettings siteSettings) {
        write("site_settings", siteSettings);
    }

    public DeviceRegistration getDeviceRegistration() {
        return read("device_registration", DeviceRegistration.class);
    }

    public void saveDeviceRegistration(DeviceRegistration deviceRegistration) {
        write("device_registration", deviceRegistration);
    }

    public String getUserFCMToken() {
        // An unset token gives the empty string.
        return preferences.getString("fcm_token", "");
    }

    public String getDefaultPrinter() {
        return preferences.getString("default_printer", "");
    }

    public void saveDefaultPrinter(String printer) {
        preferences.edit().putString("default_printer", printer).apply();
    }

    public String getPrinterIP() {
        return preferences.getString("printer_ip", "");
    }

    public void savePrinterIP(String ip) {
        preferences.edit().putString("printer_ip", ip).apply();
    }

    public void saveDefaultCardReader(MerchantCardReader cardReader) {
        write("card_reader", cardReader);
    }

    public void saveCardReaderConnect(String connectivity) {
        preferences.edit().putString("card_reader_connect", connectivity).apply();
    }

    public void saveSerialNumber(String serialNumber) {
        preferences.edit().putString("serial_number", serialNumber).apply();
    }

    public void saveLocationId(String locationId) {
        preferences.edit().putString("location_id", locationId).apply();
    }

    public void saveBatteryLevel(float batteryLevel) {
        preferences.edit().putFloat("battery_level", batteryLevel).apply();
    }

    public void saveReStartFromCardReader(boolean restart) {
        preferences.edit().putBoolean("restart_from_card_reader", restart).apply();
    }

    /** The drawer's card reader USB switch. */
    public boolean getIsUsbEnableStatus() {
        // Off until the switch is first turned on.
        return preferences.getBoolean("usb_reader", false);
    }

    public void saveIsUsbEnableStatus(boolean enabled) {
        preferences.edit().putBoolean("usb_reader", enabled).apply();
    }

    public boolean isRefreshOnResume() {
        return preferences.getBoolean("refresh_on_resume", false);
    }

    public void setRefreshOnResume(boolean refresh) {
        preferences.edit().putBoolean("refresh_on_resume", refresh).apply();
    }

    public boolean getChartPermission(int role) {
        // Keys carry the role number, e.g. role 2 uses "chart_2", so each role has its own switch;
        // an unset switch means allowed.
        return preferences.getBoolean("chart_" + role, true);
    }

    public void saveChartPermission(int role, boolean allowed) {
        preferences.edit().putBoolean("chart_" + role, allowed).apply();
    }

    public boolean getMerchantTransactionPermission(int role) {
        // Same per-role key scheme as the chart switch, with the prefix transactions_.
        return preferences.getBoolean("transactions_" + role, true);
    }

    public void saveMerchantTransactionPermission(int role, boolean allowed) {
        preferences.edit().putBoolean("transactions_" + role, allowed).apply();
    }

    public boolean getPrintReportPermission(int role) {
        return preferences.getBoolean("print_report_" + role, true);
    }

    public void savePrintReportPermission(int role, boolean allowed) {
        preferences.edit().putBoolean("print_report_" + role, allowed).apply();
    }

    /** Signs the restaurant out; the tokens go once the merchant is signed out too. */
    public void logout() {
        // The merchant check reads stored data at call time: if a merchant is still signed in the
        // tokens are kept for it, otherwise they go in the same apply.
        SharedPreferences.Editor editor = preferences.edit().remove("restaurant").remove("site_settings");
        if (getLoggedInMerchant() == null) editor.remove("x-token").remove("x-refresh-token");
        editor.apply();
    }

    /** Signs the merchant out, with its business; the tokens go once the restaurant is signed out too. */
    public void logoutMerchant() {
        // Dropping merchant_role and business makes getMerchantRole return the default and
        // getBusinessId return null afterwards; the restaurant check works as in logout.
        SharedPreferences.Editor editor = preferences.edit().remove("merchant").remove("merchant_role").remove("business")
                .remove("device_registration");
        if (getLoggedInRestaurant() == null) editor.remove("x-token").remove("x-refresh-token");
        editor.apply();
    }
}
