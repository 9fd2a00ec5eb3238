/*
 * Splits a restaurant's orders into lists by stage: pending, accepted and completed, plus
 * normal_orders, with a matching set of four lists for dine-in. Any list left unset is null rather
 * than empty.
 */
package com.alrovik.partner.models;

import java.util.ArrayList;

public class RestaurantOrderResponse {
    public ArrayList<RestaurantOrder> pending_orders;
    public ArrayList<RestaurantOrder> accepted_orders;
    public ArrayList<RestaurantOrder> completed_orders;
    public ArrayList<RestaurantOrder> normal_orders;

    public ArrayList<RestaurantOrder> pending_dinein_orders;
    public ArrayList<RestaurantOrder> accepted_dinein_orders;
    public ArrayList<RestaurantOrder> completed_dinein_orders;
    public ArrayList<RestaurantOrder> dinein_orders;
}
