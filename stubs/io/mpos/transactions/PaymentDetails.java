// Stand-in for Payworks mPOS (io.mpos, not served): the card a transaction was paid with.
package io.mpos.transactions;

public final class PaymentDetails {
    private final PaymentDetailsScheme scheme;
    private final String maskedAccountNumber;
    private final PaymentDetailsCustomerVerification customerVerification;

    public PaymentDetails(PaymentDetailsScheme scheme, String maskedAccountNumber, PaymentDetailsCustomerVerification customerVerification) {
        this.scheme = scheme;
        this.maskedAccountNumber = maskedAccountNumber;
        this.customerVerification = customerVerification;
    }

    public PaymentDetailsScheme getScheme() {
        return scheme;
    }

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public PaymentDetailsCustomerVerification getCustomerVerification() {
        return customerVerification;
    }
}
