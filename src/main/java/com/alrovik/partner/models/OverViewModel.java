/*
 * Gathers a dashboard summary in one object: monthly and yearly totals with their invoice lists,
 * rating data and media. It also carries paypal, cod and card counts, prices, and daily, weekly
 * and monthly breakdowns with previous-period figures.
 */
package com.alrovik.partner.models;

import java.util.ArrayList;

public class OverViewModel {
    public String this_month_grand_total;
    public ArrayList<Invoice> this_month_invoices;
    public String previous_month_grand_total;
    public ArrayList<Invoice> previous_month_invoices;
    public String this_year_grand_total;
    public ArrayList<Invoice> this_year_invoices;
    public int total_rating;
    public float final_review;
    public ArrayList<PartnerMedia> partner_medias;
    public String message;
    public int new_review_count;
    /**
     * Counts are text while prices and previous figures are floats, so comparing them needs the
     * counts parsed first.
     */
    public String paypal_count;
    public String cod_count;
    public String card_count;
    public float paypal_price;
    public float cod_price;
    public float card_price;
    public PaymentMethodOverview paypal;
    public PaymentMethodOverview card;
    public PaymentMethodOverview cod;
    public float previous_cod_count;
    public float previous_paypal_count;
    public float previous_card_count;
    public float previous_cod_percentage;
    public float previous_paypal_percentage;
    public float previous_card_percentage;
    /**
     * Unset floats read as 0, which cannot be told apart from a real zero change.
     */
    public float this_month_percentage;
}
