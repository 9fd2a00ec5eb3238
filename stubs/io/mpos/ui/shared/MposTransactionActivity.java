// Stand-in for Payworks mPOS UI's transaction screen (io.mpos, not served): runs the charge on the
// configured terminal, whose card is the mock terminal's contactless Visa ending 4242, and
// finishes with RESULT_CODE_APPROVED, or RESULT_CODE_FAILED when the merchant credentials, the
// terminal or the amount are missing.
package io.mpos.ui.shared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.UUID;

import io.mpos.transactions.Currency;
import io.mpos.transactions.PaymentDetails;
import io.mpos.transactions.PaymentDetailsCustomerVerification;
import io.mpos.transactions.PaymentDetailsScheme;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.parameters.TransactionParameters;

public class MposTransactionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MposUi ui = MposUi.getInitializedInstance();
        TransactionParameters p = (TransactionParameters) getIntent().getSerializableExtra(MposUi.EXTRA_PARAMETERS);
        String identifier = getIntent().getStringExtra(MposUi.EXTRA_IDENTIFIER);
        // Approval depends only on these checks. No terminal is contacted and nothing is shown
        // before the result is set, unlike the real mPOS screen, which runs the payment on the
        // terminal.
        boolean ok = ui != null && !isEmpty(ui.merchantIdentifier) && !isEmpty(ui.merchantSecret)
                && ui.getConfiguration().getTerminalParameters() != null
                && (identifier != null || (p != null && p.amount != null && p.amount.compareTo(BigDecimal.ZERO) > 0));
        if (ui != null) {
            ui.transaction = new Transaction(identifier != null ? identifier : UUID.randomUUID().toString().replace("-", ""),
                    p != null ? p.amount : null, p != null ? p.currency : Currency.GBP, p != null ? p.applicationFee : null,
                    p != null ? p.subject : null, ok ? TransactionStatus.APPROVED : TransactionStatus.ERROR,
                    new PaymentDetails(PaymentDetailsScheme.VISA, "************4242", PaymentDetailsCustomerVerification.NONE));
        }
        setResult(ok ? MposUi.RESULT_CODE_APPROVED : MposUi.RESULT_CODE_FAILED,
                new Intent().putExtra("transactionIdentifier", ui != null ? ui.transaction.getIdentifier() : null));
        finish();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
