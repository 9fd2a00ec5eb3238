package com.alrovik.partner1.models;

import java.util.ArrayList;

/**
 * Funding instructions: the bank account to transfer to for topping up the issuing balance.
 */
public class FundingInstModel {
    public BankTransfer bank_transfer;

    public static class BankTransfer {
        public ArrayList<FinancialAddress> financial_addresses;
    }

    public static class FinancialAddress {
        public SortCode sort_code;
    }

    public static class SortCode {
        public String account_holder_name;
        public String account_number;
        public String sort_code;
    }
}
