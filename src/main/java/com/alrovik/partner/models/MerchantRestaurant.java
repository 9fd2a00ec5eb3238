/*
 * Restaurant entry; Gson maps the JSON key "Test Mode", which contains a space, onto TestMode.
 */
package com.alrovik.partner.models;

import com.google.gson.annotations.SerializedName;

public class MerchantRestaurant {
    public String res_id;
    public String Company;
    @SerializedName("Test Mode")
    public String TestMode;
    public boolean checked;
}
