/*
 * Pairs a display name with an image resource id. Equality and hash use the name alone, so two
 * options with the same name and different images count as equal.
 */
package com.alrovik.partner1.models;

import java.util.Objects;

public class CardOptionModel{
    public String name;
    public int imgId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CardOptionModel that = (CardOptionModel) o;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
