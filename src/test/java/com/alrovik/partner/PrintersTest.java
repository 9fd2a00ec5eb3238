/*
 * Robolectric tests of printer choice and order reprinting. The first test picks printers from the
 * radio rows in `rvRestaurants`. KP-80 is stored at once and the app restarts at the splash
 * screen, while ZoneRich is stored only after a non-blank IP is saved in the `enter_ip` dialog,
 * which the drawer can also open. The second test reprints an order to the network printer from
 * `useNetworkPrinter` and reads the receipt text of its single job. The third test fakes a bonded,
 * enabled Bluetooth device with Robolectric shadows, collects what the app writes to that device's
 * socket on a background thread, and waits for an item line to appear.
 */
package com.alrovik.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.activities.SplashActivity;
import com.alrovik.partner.fragments.MerchantPrintersFragment;
import com.alrovik.partner.storageutils.MyPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.UUID;

import printer.StandInPrinter;

/**
 * Screen height is set to 2000dp, giving the searched lists room to lay out their rows.
 */
@Config(qualifiers = "h2000dp")
public class PrintersTest extends AppTestBase {

    @Test
    public void choosingAPrinterStoresItAndTheNetworkOneOnlyWithAnIp() {
        HomeActivity home = signIn(HomeActivity.class);
        MyPreferences prefs = MyApp.getInstance().getMyPreferences();
        click(home, R.id.flChangePrinter);
        // The printer rows arrive after the fragment, so the wait is for a named row.
        await(() -> shown(home) instanceof MerchantPrintersFragment && row(home, "KP-80") != null);

        row(home, "KP-80").performClick();
        click(home, R.id.btnDone);
        assertEquals("KP-80", prefs.getDefaultPrinter());
        // Saving KP-80 starts `SplashActivity` next.
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        row(home, "ZoneRich").performClick();
        click(home, R.id.btnDone);
        DialogFragment dialog = enterIp(home);
        ((EditText) dialog.getView().findViewById(R.id.etIP)).setText(" ");
        dialog.getView().findViewById(R.id.btnSave).performClick();
        await(() -> !dialog.isAdded());
        assertEquals("KP-80", prefs.getDefaultPrinter());

        click(home, R.id.btnDone);
        // The dialog closed above, so this second Done opens a new one.
        DialogFragment again = enterIp(home);
        ((EditText) again.getView().findViewById(R.id.etIP)).setText("127.0.0.1");
        again.getView().findViewById(R.id.btnSave).performClick();
        // A real IP saves both the ZoneRich default and the IP in preferences.
        assertEquals("ZoneRich", prefs.getDefaultPrinter());
        assertEquals("127.0.0.1", prefs.getPrinterIP());

        // A tap on the drawer's Change printer IP row opens the same dialog.
        click(home, R.id.rbChangeIP);
        // The drawer's dialog is looked up in the activity's fragment manager, whereas `enterIp`
        // looks in the shown fragment's child manager.
        await(() -> home.getSupportFragmentManager().findFragmentByTag("enter_ip") instanceof DialogFragment
                && home.getSupportFragmentManager().findFragmentByTag("enter_ip").getView() != null);
        View fromDrawer = home.getSupportFragmentManager().findFragmentByTag("enter_ip").getView();
        ((EditText) fromDrawer.findViewById(R.id.etIP)).setText("127.0.0.2");
        fromDrawer.findViewById(R.id.btnSave).performClick();
        assertEquals("127.0.0.2", prefs.getPrinterIP());
    }

    @Test
    public void aReprintedOrderReachesTheNetworkPrinterWithItsItemsAndTotals() {
        HomeActivity home = signIn(HomeActivity.class);
        StandInPrinter printer = useNetworkPrinter();
        RecyclerView board = OrdersTest.openBoard(home);
        OrdersTest.row(board, "#ALV10004").findViewById(R.id.ivPrint).performClick();
        // Exactly one job: the reprint of this one order.
        await(() -> printer.jobs().size() == 1);
        String receipt = StandInPrinter.text(printer.jobs().get(0));
        assertTrue(receipt, receipt.contains("ORDER NO: ALV10004") && receipt.contains("ASAP"));
        assertTrue(receipt, receipt.contains("1x Chicken Tikka Masala"));
        assertTrue(receipt, receipt.contains("2x Garlic Naan"));
        String total = MyApp.df.format(server.store.find("orders", "4").get("order_grand_total").getAsDouble());
        // `(?s)` lets `.` cross line breaks; "Grand Total:" must be followed by one or more spaces
        // and then the order's total formatted with `MyApp.df`.
        assertTrue(receipt, receipt.matches("(?s).*Grand Total: +" + total + ".*"));
    }

    @Test
    public void aReprintThroughBluetoothReachesThePrintersSocket() throws Exception {
        // Grants the Bluetooth connect permission so the app's Bluetooth calls are allowed in the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // A device named "KP80 Printer" is made bonded on an enabled default adapter.
        BluetoothDevice kp80 = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(kp80).setName("KP80 Printer");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Set.of(kp80));
        // Robolectric hands out one socket per device for the run: read what the printer writes to it.
        BluetoothSocket socket = kp80.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                // The sink yields the bytes the app writes to the socket's output stream.
                InputStream in = shadowOf(socket).getOutputStreamSink();
                byte[] buffer = new byte[1024];
                // Copies until `read` returns 0 or -1; an `IOException` ends the thread quietly.
                for (int n; (n = in.read(buffer)) > 0; ) received.write(buffer, 0, n);
            } catch (IOException ignored) {
            }
        });
        // As a daemon, a reader blocked on `read` does not keep the JVM alive after the test.
        reader.setDaemon(true);
        reader.start();

        HomeActivity home = signIn(HomeActivity.class);
        // With KP-80 as the default printer, the reprint is expected at the bonded device's
        // socket.
        MyApp.getInstance().getMyPreferences().saveDefaultPrinter("KP-80");
        RecyclerView board = OrdersTest.openBoard(home);
        OrdersTest.row(board, "#ALV10004").findViewById(R.id.ivPrint).performClick();
        // Bytes are read as windows-1252 before searching for the item line.
        await(() -> new String(received.toByteArray(), Charset.forName("windows-1252")).contains("1x Chicken Tikka Masala"));
    }

    private static DialogFragment enterIp(HomeActivity home) {
        // Looks in the shown fragment's child fragment manager, then waits for the dialog's view
        // before it is used.
        await(() -> shown(home).getChildFragmentManager().findFragmentByTag("enter_ip") != null);
        DialogFragment dialog = (DialogFragment) shown(home).getChildFragmentManager().findFragmentByTag("enter_ip");
        await(() -> dialog.getView() != null);
        return dialog;
    }

    private static RadioButton row(HomeActivity home, String name) {
        ViewGroup list = home.findViewById(R.id.rvRestaurants);
        // A missing list gives null; only direct `RadioButton` children are checked, and
        // `contentEquals` compares the `CharSequence` text.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof RadioButton && name.contentEquals(((RadioButton) child).getText())) return (RadioButton) child;
        }
        return null;
    }
}
