/*
 * Describes a country with its ISO codes, image, phone code and currency details. Equality uses id
 * alone; Objects.equals boxes both int ids and compares them by value, so 7 equals 7 just as with
 * ==.
 */
package com.alrovik.partner1.models;

import java.util.Objects;

public class CountryCom {
    public int id;
    public String iso;
    public String iso3;
    public String image;
    public String phone_code;
    public String currency_code;
    public String currency_symbol;
    public String currency_name;
    public String created_at;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CountryCom that = (CountryCom) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
