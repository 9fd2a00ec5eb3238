package com.alrovik.partner1.models;

/**
 * A spending limit interval choice: id is sent as the limit's interval, name is shown.
 */
public class CaxTonSpendingModel {
    public String id;
    public String name;

    /** The name, as the spinner shows it. */
    @Override
    public String toString() {
        return name;
    }
}
