package com.alrovik.partner1.models;

/**
 * The holder of an issuing card.
 */
public class IssuingCardHolderModel {
    public String id;
    public String name;
}
