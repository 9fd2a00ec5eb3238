// Stand-in for Payworks mPOS (io.mpos, not served): what a charge is for (amount, currency,
// statement text, application fee, auto capture).
package io.mpos.transactions.parameters;

import java.io.Serializable;
import java.math.BigDecimal;

import io.mpos.transactions.Currency;

public final class TransactionParameters implements Serializable {
    private static final long serialVersionUID = 1L;
    public final BigDecimal amount;
    public final Currency currency;
    public final String statementDescriptor;
    public final String subject;
    public final BigDecimal applicationFee;
    public final boolean autoCapture;

    private TransactionParameters(Builder b) {
        amount = b.amount;
        currency = b.currency;
        statementDescriptor = b.statementDescriptor;
        subject = b.subject;
        applicationFee = b.applicationFee;
        autoCapture = b.autoCapture;
    }

    public static final class Builder {
        private BigDecimal amount;
        private Currency currency;
        private String statementDescriptor;
        private String subject;
        private BigDecimal applicationFee;
        private boolean autoCapture;

        public Builder charge(BigDecimal amount, Currency currency) {
            this.amount = amount;
            this.currency = currency;
            return this;
        }

        public Builder statementDescriptor(String statementDescriptor) {
            this.statementDescriptor = statementDescriptor;
            return this;
        }

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder applicationFee(BigDecimal applicationFee) {
            this.applicationFee = applicationFee;
            return this;
        }

        public Builder autoCapture(boolean autoCapture) {
            this.autoCapture = autoCapture;
            return this;
        }

        public TransactionParameters build() {
            return new TransactionParameters(this);
        }
    }
}
