// Stand-in for the Stripe Terminal SDK's DiscoveryConfiguration: how to look for readers
// (Bluetooth, USB, this phone's tap to pay, or a handoff reader running the app).
package com.stripe.stripeterminal.external.models;

public abstract class DiscoveryConfiguration {
    public final DeviceType deviceType;
    public final String connection;
    /**
     * isSimulated is stored, but the stub Terminal always gives a simulated reader; the real SDK
     * finds physical readers when it is false.
     */
    public final boolean isSimulated;

    DiscoveryConfiguration(DeviceType deviceType, String connection, boolean isSimulated) {
        this.deviceType = deviceType;
        this.connection = connection;
        this.isSimulated = isSimulated;
    }

    public static class BluetoothDiscoveryConfiguration extends DiscoveryConfiguration {
        public final int timeout;

        public BluetoothDiscoveryConfiguration(int timeout, boolean isSimulated) {
            super(DeviceType.STRIPE_M2, "bluetooth", isSimulated);
            this.timeout = timeout;
        }
    }

    public static class UsbDiscoveryConfiguration extends DiscoveryConfiguration {
        public final int timeout;

        public UsbDiscoveryConfiguration(int timeout, boolean isSimulated) {
            super(DeviceType.STRIPE_M2, "usb", isSimulated);
            this.timeout = timeout;
        }
    }

    public static class LocalMobileDiscoveryConfiguration extends DiscoveryConfiguration {
        public LocalMobileDiscoveryConfiguration(boolean isSimulated) {
            super(DeviceType.COTS_DEVICE, "localmobile", isSimulated);
        }
    }

    public static class HandoffDiscoveryConfiguration extends DiscoveryConfiguration {
        public HandoffDiscoveryConfiguration() {
            super(DeviceType.STRIPE_S700, "handoff", false);
        }
    }
}
