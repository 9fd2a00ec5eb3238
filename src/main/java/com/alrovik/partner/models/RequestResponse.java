/*
 * Wraps a status string and a Result with a success code and message; Result is an inner,
 * non-static class, so each one is tied to an outer instance.
 */
package com.alrovik.partner.models;

public class RequestResponse {

    public String status;
    public Result result;

    public class Result {
        public int success;
        public String message;
    }
}
