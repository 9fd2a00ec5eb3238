/*
 * Holds one allergen with a selection flag. Equality and hash use only the int id, so instances
 * with the same id match in sets and list lookups regardless of name, image or isSelected.
 */
package com.alrovik.partner1.models;

import java.util.Objects;

public class Allergens{
    public int id;
    public String name;
    public boolean isSelected=false;
    public String image;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Allergens allergies = (Allergens) o;
        return id == allergies.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
