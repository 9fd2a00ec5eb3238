package com.alrovik.partner.common.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the Sunmi printer service of the device the app runs on.
 */
public class AidlUtil {
    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";
    private static final AidlUtil instance = new AidlUtil();
    private IBinder printerService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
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
        context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
