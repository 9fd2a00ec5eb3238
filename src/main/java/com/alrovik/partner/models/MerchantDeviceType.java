/*
 * Device type with an id and a display name.
 */
package com.alrovik.partner.models;

public class MerchantDeviceType {
    public String id;
    public String device_name;


}
