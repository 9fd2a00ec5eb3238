// Stand-in for the Stripe Terminal SDK's Reader: a discovered or connected card reader.
package com.stripe.stripeterminal.external.models;

public class Reader {
    private String id;
    private final String serialNumber;
    private final DeviceType deviceType;
    private final String connection;
    private String locationId;

    public Reader(String serialNumber, DeviceType deviceType, String connection) {
        this.serialNumber = serialNumber;
        this.deviceType = deviceType;
        this.connection = connection;
    }

    /** The Stripe reader id ("tmr_..."), known once the reader is registered at connection. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    /** How the reader is reached: bluetooth, usb, localmobile or handoff. */
    public String getConnection() {
        return connection;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }
}
