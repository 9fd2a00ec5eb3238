// Stand-in for the Stripe Terminal SDK's ConnectionConfiguration: the Stripe location a reader is
// connected to, one class per kind of reader.
package com.stripe.stripeterminal.external.models;

public abstract class ConnectionConfiguration {
    public final String locationId;

    ConnectionConfiguration(String locationId) {
        this.locationId = locationId;
    }

    public static class BluetoothConnectionConfiguration extends ConnectionConfiguration {
        public BluetoothConnectionConfiguration(String locationId) {
            super(locationId);
        }
    }

    public static class UsbConnectionConfiguration extends ConnectionConfiguration {
        public UsbConnectionConfiguration(String locationId) {
            super(locationId);
        }
    }

    public static class LocalMobileConnectionConfiguration extends ConnectionConfiguration {
        public LocalMobileConnectionConfiguration(String locationId) {
            super(locationId);
        }
    }

    public static class HandoffConnectionConfiguration extends ConnectionConfiguration {
        public HandoffConnectionConfiguration() {
            super(null);
        }
    }
}
