/*
 * Bank account record for a restaurant, with every field held as text, including id and created.
 */
package com.alrovik.partner.models;

public class BankDetail {
    public String account_name;
    public String account_number;
    public String account_type;
    public String id;
    public String bank_name;
    public String restaurant_id;
    public String created;
    public String sort_code;
}
