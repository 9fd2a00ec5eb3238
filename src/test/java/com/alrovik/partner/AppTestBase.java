package com.alrovik.partner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import com.alrovik.partner.activities.LoginActivity;
import com.alrovik.partner.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import printer.StandInPrinter;
import server.StandInServer;

/**
 * Runs the app from its launcher against the stand-in server, started fresh from the seed for each
 * test on one port per JVM, which the API base setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected StandInPrinter printer;

    @Before
    public void startServer() throws Exception {
        int port = Integer.getInteger("standin.port", 0);
        server = StandInServer.start(port);
        System.setProperty("standin.port", String.valueOf(server.port()));
        System.setProperty("alrovik.api.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        if (printer != null) printer.stop();
    }

    /**
     * Starts the stand-in network printer on 127.0.0.1 (a free port, which the printer port setting
     * points at) and makes it the default printer, as the printers screen would.
     */
    protected StandInPrinter useNetworkPrinter() {
        printer = StandInPrinter.start(0);
        System.setProperty("alrovik.printer.port", String.valueOf(printer.port()));
        MyApp.getInstance().getMyPreferences().saveDefaultPrinter("ZoneRich");
        MyApp.getInstance().getMyPreferences().savePrinterIP("127.0.0.1");
        return printer;
    }

    /** Runs the main looper until the condition holds, while the app's requests are answered. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The activity the app started from the given one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        await(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && type.getName().equals(intent.getComponent().getClassName());
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Launches SplashActivity and signs in with the given account, landing on sign-in's next screen. */
    protected LoginActivity launchToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, LoginActivity.class);
    }

    protected <T extends Activity> T signIn(Class<T> home) {
        LoginActivity login = launchToLogin();
        type(login, R.id.etEmail, "owner@example.com");
        type(login, R.id.etPassword, "secret123");
        click(login, R.id.btnLogin);
        return next(login, home);
    }

    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    protected static boolean visible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
