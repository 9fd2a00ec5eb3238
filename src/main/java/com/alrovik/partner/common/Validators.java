package com.alrovik.partner.common;

/**
 * Input checks shared by the screens.
 */
public class Validators {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty() || value.equalsIgnoreCase("null");
    }
}
