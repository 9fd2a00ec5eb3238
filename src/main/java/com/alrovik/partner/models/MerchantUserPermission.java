/*
 * Holds one user's access flags, one boolean per feature, plus a role name; any flag left unset
 * reads as false.
 */
package com.alrovik.partner.models;

public class MerchantUserPermission {
    public boolean archive;
    public boolean recent_list;
    public boolean moto_service;
    public boolean payworks;
    public boolean statement;
    public boolean refund;
    public boolean refund_list;
    public boolean transaction_list;
    public String role;
    public boolean archive_list;
    public boolean tips;
    public boolean print;
}
