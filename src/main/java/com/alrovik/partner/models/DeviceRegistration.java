package com.alrovik.partner.models;

/**
 * Every field, status included, is a string.
 */
public class DeviceRegistration {
    public String id;
    public String business_id;
    public String device_id;
    public String device_type;
    public String status;
    /** Whether this device may take tap-to-pay card payments. */
    public boolean is_tap_to_pay;
}
