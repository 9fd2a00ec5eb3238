/*
 * Date group label that holds only a title string.
 */
package com.alrovik.partner.models;

public class Dategroup {
    public String title;

    public Dategroup(String title) {
        this.title = title;
    }


}
