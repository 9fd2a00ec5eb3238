/*
 * Info entry with a title string; description and image are int values.
 */
package com.alrovik.partner.models;

public class AppInfoModel {
    public int description;
    public String title;
    public int image;
}
