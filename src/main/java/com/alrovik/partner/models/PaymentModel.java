/*
 * Holds payout data: monthly and yearly totals with invoice lists, payment transactions, and the
 * latest and next schedule dates with their week ranges, all dates as text.
 */
package com.alrovik.partner.models;

import java.util.ArrayList;

public class PaymentModel {
    public String this_month_grand_total;
    public ArrayList<Invoice> this_month_invoices;
    public String previous_month_grand_total;
    public ArrayList<Invoice> previous_month_invoices;
    public String this_year_grand_total;
    public ArrayList<Invoice> this_year_invoices;
    public ArrayList<TransactionModel> payment_transactions;
    public String latest_schedule_date;
    public String next_schedule_date;
    public String for_week_latest_start;
    public String for_week_latest_end;
    public String for_week_next_end;
    public String for_week_next_start;
    public float this_month_percentage;
}
