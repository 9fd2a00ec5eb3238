/*
 * Groups a merchant's service details, card readers, supervisors and device types, each as a list.
 */
package com.alrovik.partner.models;

import java.util.ArrayList;

public class MerchantApp {
    public ArrayList<MerchantServiceDetails> merchantService;
    public ArrayList<MerchantCardReader> cardReaderInfo;
    public ArrayList<MerchantSupervisor> supervisor_info;

    public ArrayList<MerchantDeviceType> deviceTypes;
}
