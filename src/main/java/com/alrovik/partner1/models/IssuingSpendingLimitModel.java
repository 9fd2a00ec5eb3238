package com.alrovik.partner1.models;

/**
 * One spending limit of a card: amount in minor units and its interval (e.g. "daily").
 */
public class IssuingSpendingLimitModel {
    public String amount;
    public String interval;
}
