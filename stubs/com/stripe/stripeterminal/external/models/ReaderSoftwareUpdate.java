// Stand-in for the Stripe Terminal SDK's ReaderSoftwareUpdate: a reader software version on offer.
package com.stripe.stripeterminal.external.models;

public class ReaderSoftwareUpdate {
    public final String version;

    public ReaderSoftwareUpdate(String version) {
        this.version = version;
    }
}
