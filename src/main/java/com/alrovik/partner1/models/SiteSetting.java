package com.alrovik.partner1.models;

import java.util.Objects;

public class SiteSetting {

    
    
    public String name;
    
    public String hint;
    
    public String comment;
    
    public String key;
    
    public String created_at;
    
    public String value;
    
    public String data_type;
    
    public String setting_group;
    
    public String id;
    
    public String sequence;
    
    public String expected_values;
    
    public boolean is_editable;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SiteSetting that = (SiteSetting) o;
        // Equal by key alone; two null keys are equal, a null key and a set one are not.
        return Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }
}
