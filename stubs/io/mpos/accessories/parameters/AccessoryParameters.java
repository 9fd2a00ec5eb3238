// Stand-in for Payworks mPOS (io.mpos, not served): how to reach the card terminal (TCP to an
// address, or Bluetooth).
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

public final class AccessoryParameters {
    public final AccessoryFamily family;
    public final String host;
    public final int port;
    public final boolean bluetooth;

    private AccessoryParameters(Builder b) {
        family = b.family;
        host = b.host;
        port = b.port;
        bluetooth = b.bluetooth;
    }

    public static final class Builder {
        private final AccessoryFamily family;
        private String host;
        private int port;
        private boolean bluetooth;

        public Builder(AccessoryFamily family) {
            this.family = family;
        }

        public Builder tcp(String host, int port) {
            this.host = host;
            this.port = port;
            return this;
        }

        public Builder bluetooth() {
            bluetooth = true;
            return this;
        }

        public AccessoryParameters build() {
            return new AccessoryParameters(this);
        }
    }
}
