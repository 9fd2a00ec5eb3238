/*
 * Offers print methods like ReceiptPrinter's but does not extend it. Every receipt goes to the
 * AidlUtil singleton, which draws it through the bound Sunmi service. The constructor starts
 * binding when no service is held yet. Binding finishes later, so a print issued right after the
 * first construction may be logged and dropped.
 */
package com.alrovik.partner.common.printer;

import android.content.Context;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.models.OrderDetail;
import com.alrovik.partner.models.Reservation;

/**
 * Prints orders, reservations and payment receipts on the device's built-in Sunmi printer, through
 * the print service that {@link AidlUtil} binds.
 */
public class SunmiPrinter {
    /**
     * Used to load logos for orders, card-reader and MOTO receipts.
     */
    private final Context context;

    public SunmiPrinter(Context context) {
        this.context = context;
        // Binds only when the shared instance holds no binder; later instances reuse the existing
        // connection.
        if (!AidlUtil.getInstance().isConnect()) AidlUtil.getInstance().connectPrinterService(context);
    }

    public void printOrder(int logo, OrderDetail orderDetail, boolean isKitchenCopy) {
        AidlUtil.getInstance().printReceipt(Receipt.order(context, logo, orderDetail, isKitchenCopy));
    }

    /**
     * Uses the context passed here, not the stored one, and takes the logo from
     * MyApp.restaurantLogo instead of a parameter.
     */
    public void printReservation(Context context, Reservation reservation) {
        AidlUtil.getInstance().printReceipt(Receipt.reservation(context, MyApp.getInstance().restaurantLogo, reservation));
    }

    public void printCardReaderReceipt(int logo, String title, String headerA, String headerB, String address,
                                       String amount, String tip, String total, String cardData, String please,
                                       String dateTime, String footerA, String footerB) {
        AidlUtil.getInstance().printReceipt(Receipt.cardReader(context, logo, title, headerA, headerB, address,
                amount, tip, total, cardData, please, dateTime, footerA, footerB));
    }

    /**
     * Named differently from ReceiptPrinter.printMotoReceipt, so callers invoke it by this name.
     */
    public void printMotoReceiptAidlUtil(int logo, String title, String headerA, String headerB, String address,
                                         String amount, String mainContent, String date, String please,
                                         String footerA, String footerB) {
        AidlUtil.getInstance().printReceipt(Receipt.moto(context, logo, title, headerA, headerB, address, amount,
                mainContent, date, please, footerA, footerB));
    }
}
