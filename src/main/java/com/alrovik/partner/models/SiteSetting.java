/*
 * Describes one configurable setting: its key, value, data type, group, sequence, editability,
 * hint and expected values. Equality and hashing use key alone, so a set keeps one entry per key.
 * A lookup by a setting with the same key finds it whatever its value.
 */
package com.alrovik.partner.models;

import java.util.Objects;

public class SiteSetting {
    public String id;
    public String name;
    public String created_at;
    public String data_type;
    public String key;
    public String comment;
    public String value;
    public String setting_group;
    public String sequence;
    public boolean is_editable;
    public String hint;
    public String expected_values;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SiteSetting that = (SiteSetting) o;
        // Two null keys are equal; a null key and a set one are not.
        return Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        // Matches equals, so key must not change while the object sits in a hash-based collection.
        return Objects.hash(key);
    }
}
