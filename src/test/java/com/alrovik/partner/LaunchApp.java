/*
 * Runs the app under Robolectric from the command line and prints the visible view tree of each
 * screen it reaches. main() fills in a default server port, runs the single launch test through
 * JUnitCore and prints any failure traces. launch() starts a StandInPrinter, points the app's
 * printer setting at it and prints the login screen. Only when launch.email is set does it also
 * sign in and print the home screen, once that screen's total has text.
 */
package com.alrovik.partner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import printer.StandInPrinter;

/**
 * The start command (see README): the stand-in server on 127.0.0.1 and the app's launcher under
 * Robolectric, printing what the screen shows. Robolectric needs its sandbox, which a JUnit runner
 * sets up, so main() runs this class through JUnitCore.
 */
public class LaunchApp extends AppTestBase {

    public static void main(String[] args) {
        // An explicit -Dstandin.port is kept; otherwise 8089 is set before the test class runs.
        System.setProperty("standin.port", System.getProperty("standin.port", "8089"));
        Result result = JUnitCore.runClasses(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric leaves a non-daemon looper thread running: exit explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        System.out.println("Stand-in server: " + server.baseUrl());
        // The stand-in network printer, which the printer IP setting points at.
        printer = StandInPrinter.start(Integer.getInteger("printer.port", 0));
        System.setProperty("alrovik.printer.port", String.valueOf(printer.port()));
        MyApp.getInstance().getMyPreferences().savePrinterIP("127.0.0.1");
        System.out.println("Stand-in printer: 127.0.0.1:" + printer.port());
        LoginActivity login = launchToLogin();
        dump(login);
        String email = System.getProperty("launch.email");
        if (email != null) {
            type(login, R.id.etEmail, email);
            type(login, R.id.etPassword, System.getProperty("launch.password", ""));
            click(login, R.id.btnLogin);
            HomeActivity home = next(login, HomeActivity.class);
            TextView total = home.findViewById(R.id.tvTotal);
            // Waits for the total to be filled so the printed tree is the loaded home screen
            // rather than an empty one.
            await(() -> total.getText().length() > 0);
            dump(home);
        }
    }

    private static void dump(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : " #" + name(v);
        // Buttons and EditTexts are TextViews too, so their text is printed; empty text prints
        // nothing.
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level down adds two spaces of indent.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String name(View v) {
        try {
            // Ids with no resource entry make this throw; the id is then printed in hex, so 255
            // shows as ff.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
