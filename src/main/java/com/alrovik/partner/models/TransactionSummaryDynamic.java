/*
 * Pairs a TransactionSummary report with its title, date range and filter text.
 */
package com.alrovik.partner.models;

public class TransactionSummaryDynamic {

    public TransactionSummary report;
    public String title;
    public String from_date;
    public String to_date;
    public String filter;

}
