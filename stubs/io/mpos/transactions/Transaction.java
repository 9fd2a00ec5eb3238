// Stand-in for Payworks mPOS (io.mpos, not served): a card transaction and its outcome.
package io.mpos.transactions;

import java.math.BigDecimal;

public final class Transaction {
    private final String identifier;
    private final BigDecimal amount;
    private final Currency currency;
    private final BigDecimal applicationFee;
    private final String subject;
    private final TransactionStatus status;
    private final PaymentDetails paymentDetails;

    public Transaction(String identifier, BigDecimal amount, Currency currency, BigDecimal applicationFee, String subject, TransactionStatus status, PaymentDetails paymentDetails) {
        this.identifier = identifier;
        this.amount = amount;
        this.currency = currency;
        this.applicationFee = applicationFee;
        this.subject = subject;
        this.status = status;
        this.paymentDetails = paymentDetails;
    }

    public String getIdentifier() {
        return identifier;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public BigDecimal getApplicationFee() {
        return applicationFee;
    }

    public String getSubject() {
        return subject;
    }

    public TransactionStatus getStatus() {
        return status;
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }
}
