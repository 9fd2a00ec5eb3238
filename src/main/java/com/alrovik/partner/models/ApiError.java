package com.alrovik.partner.models;

/**
 * The server's error answer, e.g. {"message": "..."}.
 */
public class ApiError {
    public String message;

    public String getMessage() {
        return message;
    }
}
