/*
 * Robolectric tests of start-up paths against the fake server from AppTestBase: signing in to the
 * dashboard, login errors, forgotten password, the maintenance screen, signing out of the merchant
 * and restaurant accounts one by one, the reviews list and the counts the service polls.
 */
package com.alrovik.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.activities.LoginActivity;
import com.alrovik.partner.activities.SplashActivity;
import com.alrovik.partner.fragments.HomeFragment;
import com.alrovik.partner1.activities.ForgetPasswordSuccessActivity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.fragments.LogoutOptionsDialogFragment;
import com.alrovik.partner.fragments.ReviewListFragment;
import com.alrovik.partner.services_receivers.AlrovikPartnerService;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void signInShowsTheDashboardWithTheSeedFigures() {
        HomeActivity home = signIn(HomeActivity.class);
        assertTrue(shown(home) instanceof HomeFragment);
        TextView total = home.findViewById(R.id.tvTotal);
        // The total fills in asynchronously, so it is awaited before its "£" prefix is checked.
        await(() -> total.getText().length() > 0);
        assertTrue(total.getText().toString().startsWith("£"));
        assertNotNull(MyApp.getInstance().getMyPreferences().getMerchantBusinesses());
        // The server's two media for the restaurant show in the media strip.
        assertTrue(visible(home.findViewById(R.id.llMedia)));
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rvMedia)).getAdapter().getItemCount());
    }

    @Test
    public void rangesTappedBeforeTheOverviewArrivesShowOnceItDoes() {
        HomeActivity home = signIn(HomeActivity.class);
        Fragment first = shown(home);
        synchronized (server.store) {
            // The server answers the new dashboard's overview only after the taps.
            click(home, R.id.flOverview);
            // Waits for a new HomeFragment instance with a view (identity differs from first), so
            // the two range taps that follow hit the new dashboard's buttons.
            await(() -> shown(home) instanceof HomeFragment && shown(home) != first && shown(home).getView() != null);
            click(home, R.id.btnLastMonth);
            click(home, R.id.btnCashFlowWeekly);
        }
        TextView tab = home.findViewById(R.id.tvSelectedTab);
        // Once the block ends, the label settles on the last range tapped before the overview
        // arrived.
        await(() -> "Last Month".equals(tab.getText().toString()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() {
        LoginActivity login = launchToLogin();
        // Submitting with empty fields puts the "required" error on the email field.
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.required), ((TextView) login.findViewById(R.id.etEmail)).getError());
        type(login, R.id.etEmail, "owner@example.com");
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        TextView error = login.findViewById(R.id.tvError);
        // The server's rejection message is shown in tvError, which turns visible.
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
        // The success screen's button leads back to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maintenanceFlagShowsMaintenance() {
        // The flag is read from a system property and cleared in finally, so a failed wait cannot
        // leave maintenance on for later tests.
        System.setProperty("firebase.remoteconfig.is_in_maintenance", "true");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The refresh button exists only once the maintenance screen is up.
            await(() -> splash.findViewById(R.id.btnRefresh) != null);
        } finally {
            System.clearProperty("firebase.remoteconfig.is_in_maintenance");
        }
    }

    @Test
    public void signOutOfMerchantThenRestaurantReturnsToSignIn() {
        HomeActivity home = signIn(HomeActivity.class);
        click(home, R.id.flMerchantLogin);
        // Signing out of the merchant alone clears it, while the restaurant stays signed in, so
        // splash leads back to home.
        logout(home, R.id.llPaymentService);
        assertNull(MyApp.getInstance().getMyPreferences().getLoggedInMerchant());
        HomeActivity restaurantOnly = next(next(home, SplashActivity.class), HomeActivity.class);
        // The restaurant's session goes on: its dashboard and orders still load.
        TextView total = restaurantOnly.findViewById(R.id.tvTotal);
        await(() -> total.getText().length() > 0);
        // The orders board still opens for the remaining restaurant session.
        OrdersTest.openBoard(restaurantOnly);
        click(restaurantOnly, R.id.flRestaurantLogin);
        logout(restaurantOnly, R.id.llOrderingService);
        // With both accounts signed out, splash leads to login.
        next(next(restaurantOnly, SplashActivity.class), LoginActivity.class);
    }

    @Test
    public void withOnlyTheMerchantSignedInLogoutSignsItOut() {
        HomeActivity home = signIn(HomeActivity.class);
        click(home, R.id.flRestaurantLogin);
        // The restaurant is signed out first, so only the merchant remains.
        logout(home, R.id.llOrderingService);
        HomeActivity merchantOnly = next(next(home, SplashActivity.class), HomeActivity.class);
        click(merchantOnly, R.id.flMerchantLogin);
        await(() -> merchantOnly.getSupportFragmentManager().findFragmentByTag("logout") != null);
        // The merchant's row is the one preselected.
        merchantOnly.getSupportFragmentManager().findFragmentByTag("logout").requireView().findViewById(R.id.llLogout).performClick();
        assertNull(MyApp.getInstance().getMyPreferences().getLoggedInMerchant());
    }

    /**
     * Chooses the service row and then presses logout, in that order; the dialog is found by the
     * "logout" tag in the activity's own fragment manager.
     */
    private static void logout(HomeActivity home, int row) {
        await(() -> home.getSupportFragmentManager().findFragmentByTag("logout") != null);
        LogoutOptionsDialogFragment dialog = (LogoutOptionsDialogFragment) home.getSupportFragmentManager().findFragmentByTag("logout");
        dialog.requireView().findViewById(row).performClick();
        dialog.requireView().findViewById(R.id.llLogout).performClick();
    }

    @Test
    public void rangeButtonsChangeTheFiguresShown() {
        HomeActivity home = signIn(HomeActivity.class);
        TextView total = home.findViewById(R.id.tvTotal);
        await(() -> total.getText().length() > 0);
        // The month total is kept so it can be compared after switching to the year range.
        String thisMonth = total.getText().toString();
        click(home, R.id.btnThisYear);
        assertEquals("This Year", ((TextView) home.findViewById(R.id.tvSelectedTab)).getText().toString());
        assertTrue(!thisMonth.equals(total.getText().toString()));
    }

    @Test
    public void reviewsListShowsAllTheRestaurantsReviews() {
        // Adds fifteen copies of review 1 (ids 6 to 20). The list is then expected to reach 20, so
        // five seeded reviews plus these fifteen.
        for (int id = 6; id <= 20; id++) {
            JsonObject review = server.store.find("reviews", 1).deepCopy();
            review.addProperty("id", id);
            server.store.insert("reviews", review);
        }
        HomeActivity home = signIn(HomeActivity.class);
        click(home, R.id.flReviewsRating);
        await(() -> shown(home) instanceof ReviewListFragment);
        RecyclerView reviews = home.findViewById(R.id.rvReviews);
        await(() -> reviews.getAdapter().getItemCount() == 20);
    }

    @Test
    public void polledCountsShowInTheDrawer() {
        HomeActivity home = signIn(HomeActivity.class);
        // Builds the service and calls fetchCounts once directly, instead of waiting for a poll.
        Robolectric.buildService(AlrovikPartnerService.class).create().get().fetchCounts();
        TextView orders = home.findViewById(R.id.navigationDrawer).findViewById(R.id.tvOrdersCount);
        await(() -> visible(orders));
        // The drawer badge shows a positive order count.
        assertTrue(Integer.parseInt(orders.getText().toString()) > 0);
    }
}
