// Stand-in for the Stripe Terminal SDK's TerminalException: a failed SDK operation with its code.
package com.stripe.stripeterminal.external.models;

public class TerminalException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The SDK's TerminalErrorCode has many more values than this stub's short list.
     */
    public enum TerminalErrorCode {
        CANCELED, NOT_CONNECTED_TO_READER, ALREADY_CONNECTED_TO_READER, CONNECTION_TOKEN_PROVIDER_ERROR,
        READER_CONNECTED_TO_ANOTHER_DEVICE, BLUETOOTH_SCAN_TIMED_OUT, INVALID_CLIENT_SECRET,
        DECLINED_BY_STRIPE_API, DECLINED_BY_READER, STRIPE_API_CONNECTION_ERROR, STRIPE_API_ERROR, UNEXPECTED_SDK_ERROR
    }

    private final TerminalErrorCode errorCode;
    private final String errorMessage;

    public TerminalException(TerminalErrorCode errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    public TerminalException(TerminalErrorCode errorCode, String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public TerminalErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
