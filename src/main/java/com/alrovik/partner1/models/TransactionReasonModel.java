package com.alrovik.partner1.models;

/**
 * A spinner choice: id is the value sent, name is shown.
 */
public class TransactionReasonModel {
    public String id;
    public String name;

    public TransactionReasonModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The name, as the spinner shows it. */
    @Override
    public String toString() {
        return name;
    }
}
