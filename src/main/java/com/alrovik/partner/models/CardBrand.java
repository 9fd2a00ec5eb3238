/*
 * Card brand record with a numeric id, code, name and creation text.
 */
package com.alrovik.partner.models;

public class CardBrand {
    public String code;

    public String created_at;

    public int id;
    public String name;
}
