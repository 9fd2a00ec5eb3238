/*
 * One cart line: menu item names, quantity, line price and add-on names.
 */
package com.alrovik.partner.models;

public class OrderProductDetail {

    public int id;
    public String menu_name;
    public String short_name;
    public int quantity;
    public float total_price;
    public String subaddons_name;

}
