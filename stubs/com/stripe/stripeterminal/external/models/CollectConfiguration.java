// Stand-in for the Stripe Terminal SDK's CollectConfiguration: options of collecting a card.
package com.stripe.stripeterminal.external.models;

public class CollectConfiguration {
    public final boolean skipTipping;

    private CollectConfiguration(boolean skipTipping) {
        this.skipTipping = skipTipping;
    }

    public static class Builder {
        private boolean skipTipping;

        public Builder skipTipping(boolean skipTipping) {
            this.skipTipping = skipTipping;
            return this;
        }

        public CollectConfiguration build() {
            return new CollectConfiguration(skipTipping);
        }
    }
}
