package com.alrovik.partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.activities.SplashActivity;
import com.alrovik.partner.fragments.MerchantPrintersFragment;
import com.alrovik.partner.storageutils.MyPreferences;

import org.junit.Test;

public class PrintersTest extends AppTestBase {

    @Test
    public void choosingAPrinterStoresItAndTheNetworkOneOnlyWithAnIp() {
        HomeActivity home = signIn(HomeActivity.class);
        MyPreferences prefs = MyApp.getInstance().getMyPreferences();
        click(home, R.id.flChangePrinter);
        await(() -> shown(home) instanceof MerchantPrintersFragment && row(home, "KP-80") != null);

        row(home, "KP-80").performClick();
        click(home, R.id.btnDone);
        assertEquals("KP-80", prefs.getDefaultPrinter());
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        row(home, "ZoneRich").performClick();
        click(home, R.id.btnDone);
        DialogFragment dialog = enterIp(home);
        ((EditText) dialog.getView().findViewById(R.id.etIP)).setText(" ");
        dialog.getView().findViewById(R.id.btnSave).performClick();
        await(() -> !dialog.isAdded());
        assertEquals("KP-80", prefs.getDefaultPrinter());

        click(home, R.id.btnDone);
        DialogFragment again = enterIp(home);
        ((EditText) again.getView().findViewById(R.id.etIP)).setText("127.0.0.1");
        again.getView().findViewById(R.id.btnSave).performClick();
        assertEquals("ZoneRich", prefs.getDefaultPrinter());
        assertEquals("127.0.0.1", prefs.getPrinterIP());
    }

    private static DialogFragment enterIp(HomeActivity home) {
        await(() -> shown(home).getChildFragmentManager().findFragmentByTag("enter_ip") != null);
        DialogFragment dialog = (DialogFragment) shown(home).getChildFragmentManager().findFragmentByTag("enter_ip");
        await(() -> dialog.getView() != null);
        return dialog;
    }

    private static RadioButton row(HomeActivity home, String name) {
        ViewGroup list = home.findViewById(R.id.rvRestaurants);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof RadioButton && name.contentEquals(((RadioButton) child).getText())) return (RadioButton) child;
        }
        return null;
    }
}
