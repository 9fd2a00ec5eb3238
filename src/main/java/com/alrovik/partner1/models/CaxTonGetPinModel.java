/*
 * Holds a PIN response with a message and a pin_image value. Equality uses the int id alone, so
 * responses that both lack an id (0) are equal.
 */
package com.alrovik.partner1.models;

import java.util.Objects;

public class CaxTonGetPinModel {
    public String message;
    public String pin_image;
    public int id;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CaxTonGetPinModel that = (CaxTonGetPinModel) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
