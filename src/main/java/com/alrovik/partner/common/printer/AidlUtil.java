/*
 * Holds one process-wide connection to the Sunmi print service and prints receipts through it.
 * connectPrinterService starts the binding through the application context. The ServiceConnection
 * callbacks later fill or clear the binder and its typed interface. Binding is asynchronous, so a
 * printReceipt call made before onServiceConnected fires finds no service, logs, and prints
 * nothing. printReceipt reads a Receipt's logo and lines directly and drives the service's own
 * calls, rather than sending the ESC/POS bytes.
 */
package com.alrovik.partner.common.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.alrovik.partner.utils.LogUtils;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Binds the Sunmi printer service of the device the app runs on, and prints receipts through it.
 */
public class AidlUtil {
    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";
    /**
     * Created eagerly, so every caller of getInstance shares the same binding state.
     */
    private static final AidlUtil instance = new AidlUtil();
    private IBinder printerService;
    private IWoyouService woyouService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = service;
            woyouService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect, so isConnect reports false and printing stops until the
            // service is bound again.
            printerService = null;
            woyouService = null;
        }
    };

    public static AidlUtil getInstance() {
        return instance;
    }

    public boolean isConnect() {
        return printerService != null;
    }

    public void connectPrinterService(Context context) {
        Intent intent = new Intent().setPackage(SERVICE_PACKAGE).setAction(SERVICE_ACTION);
        // The application context keeps the binding from being tied to one screen's lifetime.
        context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** Prints the receipt: logo, then each line with its alignment, bold and size, then a paper feed. */
    public void printReceipt(Receipt receipt) {
        if (woyouService == null) {
            LogUtils.e("Sunmi printer service is not connected");
            return;
        }
        try {
            // Resets the printer at the start of each receipt, so styles from the previous one
            // don't carry over.
            woyouService.printerInit(null);
            if (receipt.logo != null) {
                woyouService.setAlignment(Receipt.CENTER, null);
                woyouService.printBitmap(receipt.logo, null);
                woyouService.lineWrap(1, null);
            }
            for (Receipt.Line line : receipt.lines) {
                woyouService.setAlignment(line.align, null);
                // ESC E with 1 or 0 turns bold on or off for the line that follows.
                woyouService.sendRAWData(new byte[]{0x1B, 0x45, (byte) (line.bold ? 1 : 0)}, null);
                // Big lines use size 36, others 24; the empty font name is passed as is.
                woyouService.printTextWithFont(line.text + "\n", "", line.big ? 36 : 24, null);
            }
            woyouService.lineWrap(4, null);
        } catch (RemoteException e) {
            // A remote failure stops the rest of the receipt; it is only printed to the stack
            // trace.
            e.printStackTrace();
        }
    }
}
