/*
 * One restaurant media item: title, url, type, status and creation time, all as text.
 */
package com.alrovik.partner.models;

public class PartnerMedia {
    public String id;
    public String title;
    public String url;
    public String restaurant_id;
    public String type;
    public String created;
    public String status;
}
