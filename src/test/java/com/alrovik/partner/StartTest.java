package com.alrovik.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.activities.LoginActivity;
import com.alrovik.partner.activities.SplashActivity;
import com.alrovik.partner.fragments.HomeFragment;
import com.alrovik.partner1.activities.ForgetPasswordSuccessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void signInShowsTheDashboardWithTheSeedFigures() {
        HomeActivity home = signIn(HomeActivity.class);
        assertTrue(shown(home) instanceof HomeFragment);
        TextView total = home.findViewById(R.id.tvTotal);
        await(() -> total.getText().length() > 0);
        assertTrue(total.getText().toString().startsWith("£"));
        assertNotNull(MyApp.getInstance().getMyPreferences().getMerchantBusinesses());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() {
        LoginActivity login = launchToLogin();
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.required), ((TextView) login.findViewById(R.id.etEmail)).getError());
        type(login, R.id.etEmail, "owner@example.com");
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        TextView error = login.findViewById(R.id.tvError);
        await(() -> visible(error));
        assertEquals("These credentials do not match our records.", error.getText().toString());
    }

    @Test
    public void forgotPasswordReachesTheSuccessScreen() {
        LoginActivity login = launchToLogin();
        type(login, R.id.etEmail, "owner@example.com");
        click(login, R.id.tvForgotPassword);
        ForgetPasswordSuccessActivity success = next(login, ForgetPasswordSuccessActivity.class);
        click(success, R.id.btnLogin);
        assertEquals(LoginActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maintenanceFlagShowsMaintenance() {
        System.setProperty("firebase.remoteconfig.is_in_maintenance", "true");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            await(() -> splash.findViewById(R.id.btnRefresh) != null);
        } finally {
            System.clearProperty("firebase.remoteconfig.is_in_maintenance");
        }
    }
}
