/*
 * Holds one surcharge entry. Two entries are equal when their int id matches, whatever their name,
 * amount or status, and hashCode uses the same id.
 */
package com.alrovik.partner1.models;

import java.util.Objects;

public class SurChargesModel {

    
    public int status;
    public int id;
    public float surcharge_amount;
    public String surcharge_name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SurChargesModel that = (SurChargesModel) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
