/*
 * Merchant login record with its restaurants and a list of function names.
 */
package com.alrovik.partner.models;

import java.util.ArrayList;

public class Merchant {
    public String id;
    public String username;
    public String password;
    public String image;
    public String res_id;
    public ArrayList<MerchantRestaurant> Restaurants;
    public ArrayList<String> FunctionsName;
}
