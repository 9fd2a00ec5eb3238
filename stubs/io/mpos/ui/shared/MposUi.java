// Stand-in for Payworks mPOS UI (io.mpos, not served): starts a card transaction on the merchant's
// terminal through its own screen (MposTransactionActivity), which answers the app's
// startActivityForResult with RESULT_CODE_APPROVED or RESULT_CODE_FAILED; the last transaction is
// kept for the receipt.
package io.mpos.ui.shared;

import android.content.Context;
import android.content.Intent;

import io.mpos.provider.ProviderMode;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public final class MposUi {
    public static final int RESULT_CODE_APPROVED = 2001;
    public static final int RESULT_CODE_FAILED = 2002;
    static final String EXTRA_PARAMETERS = "io.mpos.parameters";
    static final String EXTRA_IDENTIFIER = "io.mpos.identifier";

    private static MposUi instance;
    private final Context context;
    final ProviderMode mode;
    final String merchantIdentifier;
    final String merchantSecret;
    private final MposUiConfiguration configuration = new MposUiConfiguration();
    Transaction transaction;

    private MposUi(Context context, ProviderMode mode, String merchantIdentifier, String merchantSecret) {
        this.context = context;
        this.mode = mode;
        this.merchantIdentifier = merchantIdentifier;
        this.merchantSecret = merchantSecret;
    }

    public static MposUi initialize(Context context, ProviderMode mode, String merchantIdentifier, String merchantSecret) {
        instance = new MposUi(context, mode, merchantIdentifier, merchantSecret);
        return instance;
    }

    public static MposUi getInitializedInstance() {
        return instance;
    }

    public MposUiConfiguration getConfiguration() {
        return configuration;
    }

    /** A new charge with these parameters. */
    public Intent createTransactionIntent(TransactionParameters parameters) {
        return new Intent(context, MposTransactionActivity.class).putExtra(EXTRA_PARAMETERS, parameters);
    }

    /** A transaction registered beforehand on the platform, by its identifier. */
    public Intent createTransactionIntent(String transactionIdentifier) {
        return new Intent(context, MposTransactionActivity.class).putExtra(EXTRA_IDENTIFIER, transactionIdentifier);
    }

    /** The last transaction run, or null. */
    public Transaction getTransaction() {
        return transaction;
    }
}
