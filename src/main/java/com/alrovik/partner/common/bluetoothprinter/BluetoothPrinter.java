/*
 * Finds a bonded Bluetooth printer by name and writes each receipt to it as ESC/POS bytes. send
 * runs on the caller's thread only long enough to find the device and render the bytes. It then
 * queues the write on one daemon thread, so receipts never interleave and go out in the order
 * sent. The socket is shared across receipts. It is opened on first use or when it reports not
 * connected, and it is dropped after any failure so the next receipt reconnects.
 */
package com.alrovik.partner.common.bluetoothprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.alrovik.partner.common.printer.Receipt;
import com.alrovik.partner.common.printer.ReceiptPrinter;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner.utils.LogUtils;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Prints orders, reservations and payment receipts on the paired KP80 Bluetooth printer: ESC/POS
 * bytes written to its serial-port socket, which stays open between receipts, off the main thread.
 */
public class BluetoothPrinter extends ReceiptPrinter {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * A single worker keeps socket writes from overlapping and preserves submission order. The
     * thread is a daemon, so a pending print does not keep the process alive.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bluetooth-printer");
        t.setDaemon(true);
        return t;
    });
    /**
     * Read and replaced only inside tasks on the sender thread.
     */
    private BluetoothSocket socket;

    public BluetoothPrinter(Context context) {
        super(context);
    }

    /** The paired printer whose name holds KP80 or KP-80, or null (also when Bluetooth is off). */
    public BluetoothDevice getConnectedPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter == null || !adapter.isEnabled()) return null;
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // A device with no name is treated as an empty name, so it never matches.
                String name = device.getName() == null ? "" : device.getName().toLowerCase();
                if (name.contains(Constants.KP80) || name.contains(Constants.KP_80)) return device;
            }
        } catch (SecurityException e) {
            // A missing Bluetooth permission ends up here and counts as no printer found.
            LogUtils.e("Bluetooth permission: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void send(Receipt receipt) {
        BluetoothDevice printer = getConnectedPrinter();
        // With no printer, the receipt is dropped and nothing is queued.
        if (printer == null) return;
        // The bytes are rendered before queuing, so the task never touches the Receipt.
        byte[] bytes = receipt.toEscPos();
        sender.execute(() -> {
            try {
                // Reconnects when there is no socket yet or the previous one is no longer
                // connected.
                if (socket == null || !socket.isConnected()) {
                    socket = printer.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                }
                socket.getOutputStream().write(bytes);
                socket.getOutputStream().flush();
            } catch (IOException | SecurityException e) {
                LogUtils.e("Bluetooth printer: " + e.getMessage());
                // Clearing the socket forces a fresh connect on the next receipt; the failed
                // receipt itself is not retried.
                socket = null;
            }
        });
    }
}
