/*
 * List header holding a title, addon id, count, total and a message count. Equality and hash look
 * only at addonId. Constructors that omit addonId leave it at 0, so Header("Starters") equals
 * Header("Drinks").
 */
package com.alrovik.partner.models;

import java.util.Objects;

public class Header {
    public String title;
    public int addonId;
    public int count;
    public String total;

    public int tiffinchat_message_count;

    public Header() {
    }

    public Header(String title) {
        this.title = title;
    }

    public Header(String title, String total) {
        this.title = title;
        this.total = total;
    }

    public Header(String title, int addonId) {

        this.title = title;
        this.addonId = addonId;

    }

    public Header(String title, int addonId, int count) {

        this.title = title;
        this.addonId = addonId;
        this.count = count;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Header header = (Header) o;
        return addonId == header.addonId;
    }

    /**
     * The string form is the title alone, which is null after the no-argument constructor.
     */
    @Override
    public String toString() {
        return title;
    }

    @Override
    public int hashCode() {
        return Objects.hash(addonId);
    }
}
