/*
 * Holds one standing instruction exactly as the JSON gives it: every field is a String, including
 * amounts, days, dates and the disabled flag. Callers must parse them themselves. equals and
 * hashCode depend on id alone, and two null ids count as equal.
 */
package com.alrovik.partner1.models;

import java.util.Objects;

public class CaxTonStandingInstructionModel {
    public String amount;
    public String beneficiary_id;
    public String beneficiary_name;
    public String created_at;
    public String days;
    public String disabled;
    public String expiry_date;
    public String id;
    public String notes;
    public String order_date;
    public String standing_type;
    public String updated_at;
    public String user_id;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CaxTonStandingInstructionModel that = (CaxTonStandingInstructionModel) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
