/*
 * Carries one chat message with its sender, linked customer, order and restaurant ids, and int
 * status flags. The three constructors fill only the text, the customer and optionally admin.
 */
package com.alrovik.partner.models;

/**
 * POJO model for messaging
 */

public class Message {
    public int id;
    public User user;
    public String message;
    public String image_url;
    public int customer_id;
    public int order_id;
    public String created;
    public String modified;
    public int admin;
    public int status;
    public int is_attach;
    public int restaurant_id;

    /**
     * Declaring the other constructors removes the implicit no-argument one, so this restores it.
     */
    public Message() {
    }

    /**
     * Leaves admin and the other ints at 0, and the strings and user null.
     */
    public Message(String message, int customer_id) {
        this.message = message;
        this.customer_id = customer_id;
    }

    public Message(String message, int customer_id, int admin) {
        this.message = message;
        this.customer_id = customer_id;
        this.admin = admin;
    }
}
