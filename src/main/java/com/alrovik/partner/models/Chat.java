/*
 * Chat message record with the sender user, attachment fields, order and customer links, status
 * and an unread count.
 */
package com.alrovik.partner.models;

public class Chat {


    public String id;
    public String message;
    public User user;
    public String attach;
    public String is_attach;
    public String created;
    public String image_url;
    public int status;

    public int restaurant_id;
    public String order_id;
    public String customer_id;
    public int admin;
    public String latest;
    public int unread_count_user;
}
