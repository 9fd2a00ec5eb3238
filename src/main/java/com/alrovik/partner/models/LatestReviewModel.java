/*
 * Review record kept entirely as text, including the rating and status fields.
 */
package com.alrovik.partner.models;

public class LatestReviewModel {
    public String id;
    public String rating;
    public String responce;
    public String message;
    public String restaurant_id;
    public String order_id;
    public String order_type;
    public String customer_id;
    public String status;
    public String delete_status;
    public String created;
    public String first_name;
    public String modified;
}
