/*
 * Gives every byte-stream printer the same four print entry points. Each method builds a fresh
 * Receipt with the context given at construction and passes it once to the subclass's send. send
 * alone decides transport, threading and what happens when the printer is absent.
 */
package com.alrovik.partner.common.printer;

import android.content.Context;

import com.alrovik.partner.models.OrderDetail;
import com.alrovik.partner.models.Reservation;

/**
 * Prints orders, reservations and payment receipts as ESC/POS bytes laid out by {@link Receipt};
 * each printer sends them its own way.
 */
public abstract class ReceiptPrinter {
    /**
     * Used to load logo drawables when receipts are built.
     */
    protected final Context context;

    protected ReceiptPrinter(Context context) {
        this.context = context;
    }

    /**
     * Called on the caller's thread, once per print call, with a receipt no other code keeps.
     */
    protected abstract void send(Receipt receipt);

    public void printOrder(int logo, OrderDetail orderDetail, boolean isKitchenCopy) {
        send(Receipt.order(context, logo, orderDetail, isKitchenCopy));
    }

    /**
     * Takes the reservation before the logo, unlike the other methods' order.
     */
    public void printReservation(Reservation reservation, int logo) {
        send(Receipt.reservation(context, logo, reservation));
    }

    public void printCardReaderReceipt(int logo, String title, String headerA, String headerB, String address,
                                       String amount, String tip, String total, String cardData, String please,
                                       String dateTime, String footerA, String footerB) {
        send(Receipt.cardReader(context, logo, title, headerA, headerB, address, amount, tip, total, cardData,
                please, dateTime, footerA, footerB));
    }

    public void printMotoReceipt(int logo, String title, String headerA, String headerB, String address,
                                 String amount, String mainContent, String date, String please,
                                 String footerA, String footerB) {
        send(Receipt.moto(context, logo, title, headerA, headerB, address, amount, mainContent, date, please,
                footerA, footerB));
    }
}
