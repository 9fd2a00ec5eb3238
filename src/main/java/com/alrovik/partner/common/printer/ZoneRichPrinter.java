package com.alrovik.partner.common.printer;

import android.content.Context;

import com.alrovik.partner.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Prints orders, reservations and payment receipts on a ZoneRich network printer: ESC/POS bytes over
 * TCP to the printer's IP (port 9100; the alrovik.printer.port setting overrides it), one connection
 * per receipt, sent off the main thread in the order printed.
 */
public class ZoneRichPrinter extends ReceiptPrinter {
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "zonerich-printer");
        t.setDaemon(true);
        return t;
    });
    private String ip;

    public ZoneRichPrinter(Context context) {
        super(context);
    }

    /** Sets the printer's IP; the next receipts are sent to it. */
    public void connectPrinter(String ip) {
        this.ip = ip;
    }

    @Override
    protected void send(Receipt receipt) {
        String host = ip;
        int port = Integer.getInteger("alrovik.printer.port", 9100);
        byte[] bytes = receipt.toEscPos();
        sender.execute(() -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), 5000);
                OutputStream out = socket.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException | IllegalArgumentException e) {
                LogUtils.e("Printer " + host + ":" + port + " " + e);
            }
        });
    }
}
