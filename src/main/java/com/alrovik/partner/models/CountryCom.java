/*
 * Country record with currency, ISO and phone codes. Equality and hash use only id, so two records
 * with the same id match in sets and lookups even if every other field differs.
 */
package com.alrovik.partner.models;

import java.util.Objects;

public class CountryCom {
    public String currency_symbol;
    public String currency_code;
    public String currency_name;
    public String iso;
    public String image;
    public String phone_code;
    public String iso3;
    public String created_at;

    public int id;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CountryCom countryCom = (CountryCom) o;
        return Objects.equals(id, countryCom.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
