// Stand-in for Fast Android Networking's ANError: a failed request, with the HTTP code and body
// of an error answer ("responseFromServerError"), or code 0 for "connectionError"/"parseError".
package com.androidnetworking.error;

import com.google.gson.Gson;

public class ANError extends Exception {
    public static final String CONNECTION_ERROR = "connectionError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String PARSE_ERROR = "parseError";

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    /** An error answer from the server. */
    public ANError(int errorCode, String errorBody) {
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = RESPONSE_FROM_SERVER_ERROR;
    }

    /** A failure with no usable answer (errorCode 0). */
    public ANError(String errorDetail, String errorBody, Throwable cause) {
        super(cause);
        this.errorCode = 0;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    /** The error body parsed by Gson, or null when there is none or it does not parse. */
    public <T> T getErrorAsObject(Class<T> objectClass) {
        if (errorBody == null || errorBody.isEmpty()) return null;
        try {
            return new Gson().fromJson(errorBody, objectClass);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
