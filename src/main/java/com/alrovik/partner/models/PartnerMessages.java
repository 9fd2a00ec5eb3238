/*
 * One message with its status and the background and font colours to show it in.
 */
package com.alrovik.partner.models;

public class PartnerMessages {
    public String id;
    public String message;
    public String status;
    public String bg_color;
    public String font_color;
}
