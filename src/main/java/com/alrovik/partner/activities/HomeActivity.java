/*
 * Runs the signed-in home screen: initViews binds the navigation drawer, wires its items, opens
 * the first screen, listens for count broadcasts and handles launch extras. Drawer items that lead
 * to a screen call open, which swaps the fragment in the host container and closes the drawer. The
 * printer IP, reader and sign-in items close the drawer themselves and then show a dialog, a toast
 * or another activity. The counts receiver is registered in initViews and unregistered in
 * onDestroy.
 */
package com.alrovik.partner.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseActivity;
import com.alrovik.partner.fragments.EnterIPDialogFragment;
import com.alrovik.partner.fragments.HomeFragment;
import com.alrovik.partner.fragments.IssuingCardsFragment;
import com.alrovik.partner.fragments.LogoutOptionsDialogFragment;
import com.alrovik.partner.fragments.MerchantSettingsFragment;
import com.alrovik.partner.fragments.MerchantPaymentTransactionsFragment;
import com.alrovik.partner.fragments.PaymentFragment;
import com.alrovik.partner.fragments.MerchantPrintersFragment;
import com.alrovik.partner.fragments.OrdersAllFragment;
import com.alrovik.partner.fragments.OrdersFragment;
import com.alrovik.partner.fragments.ReservationsFragment;
import com.alrovik.partner.fragments.ReviewListFragment;
import com.alrovik.partner.fragments.SettingsFragment;
import com.alrovik.partner.models.Counts;
import com.alrovik.partner.services_receivers.NetworkWatcher;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner.utils.ToastUtils;
import com.alrovik.partner1.fragments.PaymentTypeSelection;
import com.alrovik.partner1.fragments.Theme2PaymentSelection;
import com.alrovik.partner1.databinding.LayoutNavigationDrawerBinding;
import com.alrovik.partner1.fragments.RestaurantChatWindowFragment;
import com.google.gson.Gson;
import com.stripe.stripeterminal.Terminal;
import com.stripe.stripeterminal.external.callable.Callback;
import com.stripe.stripeterminal.external.models.TerminalException;

/**
 * The home screen: hosts the screens in R.id.nav_host_fragment, opened from the navigation
 * drawer, shows the counts that the polling service broadcasts, and starts that service.
 */
public class HomeActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    /**
     * Binding of the included drawer layout that every drawer.* view comes from; initViews binds
     * it before setUpDrawer runs and before the receiver is registered.
     */
    private LayoutNavigationDrawerBinding drawer;
    /** The screen's height in pixels; the amount keypad picks its key size by it. */
    public int heightOfTheScreen;

    /**
     * Handles each Constants.NOTIFICATION broadcast: a payment result is shown first, then any
     * counts JSON updates the four drawer badges.
     */
    private final BroadcastReceiver countsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("paymentDone", false)) showPaymentResult(intent);
            String json = intent.getStringExtra("counts");
            // A broadcast that carries only a payment result stops here, after its dialog.
            if (json == null) return;
            // Parsed with a fresh Gson each time; each Counts field fills one drawer badge.
            Counts counts = new Gson().fromJson(json, Counts.class);
            showCount(drawer.tvOrdersCount, counts.pending_orders);
            showCount(drawer.tvReservationsCount, counts.pending_bookings);
            showCount(drawer.tvReviewRatingsCount, counts.new_reviews);
            showCount(drawer.tvChatsCount, counts.unread_chat);
        }
    };

    @Override
    protected void setXML() {
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void initViews() {
        heightOfTheScreen = getResources().getDisplayMetrics().heightPixels;
        Toolbar toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        // Must come before setUpDrawer, which reads the drawer views from this binding.
        drawer = LayoutNavigationDrawerBinding.bind(findViewById(R.id.navigationDrawer));
        setUpDrawer();
        // After recreation the fragment manager restores the last screen into the host, so
        // HomeFragment is opened only when the host is empty, as on first launch.
        if (getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) == null) {
            open(HomeFragment.getInstance());
        }
        // Local broadcasts reach only receivers in this process; the matching unregister is in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(countsReceiver, new IntentFilter(Constants.NOTIFICATION));
        myApp.initService();
        // Only a lost connection reaches noInternet; a restored one does nothing here.
        new NetworkWatcher(this).observe(this, connected -> {
            if (!connected) myApp.noInternet(this);
        });
        // Runs after setUpDrawer, because destination routing clicks drawer items and needs their
        // listeners already set.
        handleExtras(getIntent());
    }

    /** A notification's extras: the screen to open ("destination") and a payment's result. */
    private void handleExtras(Intent intent) {
        String destination = intent.getStringExtra("destination");
        // performClick runs the item's own listener, so the screen opens exactly as from a tap;
        // any other or missing destination leaves the current screen.
        if ("orders".equals(destination)) drawer.flOrders.performClick();
        else if ("reservations".equals(destination)) drawer.flReservations.performClick();
        // Either key alone is enough to show the payment dialog, with or without a destination.
        if (intent.hasExtra("amount") || intent.hasExtra("status")) showPaymentResult(intent);
    }

    /** Shows the amount, status, transaction and customer a payment notification carries. */
    private void showPaymentResult(Intent intent) {
        StringBuilder text = new StringBuilder(getString(R.string.payment_amount, myApp.getCurrencySymbol(), intent.getStringExtra("amount")));
        // Optional lines follow in the order transaction id, email, phone, each on its own line; a
        // key that is absent adds nothing.
        for (String key : new String[]{"transaction_id", "email", "phone"})
            if (intent.hasExtra(key)) text.append('\n').append(intent.getStringExtra(key));
        // The status goes in the title; OK has no listener and just dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(getString(R.string.payment_status, intent.getStringExtra("status")))
                .setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches the drawer binding of a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countsReceiver);
        super.onDestroy();
    }

    /**
     * Sets the number even when hiding it: a count of 3 shows "3", while zero or less hides the
     * badge.
     */
    private void showCount(TextView view, int count) {
        view.setText(String.valueOf(count));
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** Shows the screen in the host, closing the drawer. */
    public void open(Fragment fragment) {
        // replace removes whatever screen the host holds, and without addToBackStack the Back key
        // does not return to it; commit is carried out asynchronously and throws if called after
        // the activity's state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void hide(View... views) {
        for (View view : views) view.setVisibility(View.GONE);
    }

    /** An item's frame and its radio button do the same. */
    private static void onClick(View.OnClickListener listener, View... views) {
        for (View view : views) view.setOnClickListener(listener);
    }

    /**
     * Hides the items without screens and the badges, then sets one listener per item; items with
     * a radio button get the same listener on both frame and button.
     */
    private void setUpDrawer() {
        // Items that lead to no screen stay hidden.
        hide(drawer.flMenu, drawer.vMenu, drawer.flReport, drawer.vReport, drawer.flSelectdevice, drawer.vDeviceType,
                drawer.flBusinessChange, drawer.vBusinessChange, drawer.flSettingScreen, drawer.vSettingScreen);
        // The count badges show once the polling service reports counts.
        hide(drawer.tvOrdersCount, drawer.tvReservationsCount, drawer.tvReviewRatingsCount, drawer.tvChatsCount);

        onClick(v -> open(HomeFragment.getInstance()), drawer.flOverview, drawer.rbOverView);
        onClick(v -> open(OrdersFragment.getInstance()), drawer.flOrders, drawer.rbOrders);
        onClick(v -> open(OrdersAllFragment.getInstance()), drawer.flOrdersHistory, drawer.rbOrdersHistory);
        onClick(v -> open(ReservationsFragment.getInstance()), drawer.flReservations, drawer.rbReservations);
        onClick(v -> open(ReviewListFragment.getInstance()), drawer.flReviewsRating, drawer.rbRatingReviews);
        // The banking, merchant settings, merchant overview and printer items have only a frame to
        // click.
        drawer.flBankingService.setOnClickListener(v -> open(IssuingCardsFragment.getInstance()));
        onClick(v -> open(RestaurantChatWindowFragment.getInstance()), drawer.flChats, drawer.rbChats);
        drawer.flMerchantSettings.setOnClickListener(v -> open(MerchantSettingsFragment.getInstance()));
        onClick(v -> open(SettingsFragment.getInstance()), drawer.flSettings, drawer.rbSettings);
        onClick(v -> open(PaymentFragment.getInstance()), drawer.flPayments, drawer.rbPayments);
        drawer.flMerchantOverview.setOnClickListener(v -> open(MerchantPaymentTransactionsFragment.getInstance(false, false)));
        drawer.flChangePrinter.setOnClickListener(v -> open(MerchantPrintersFragment.getInstance()));
        // This item does not go through open, so it closes the drawer itself before showing the IP
        // dialog over the current screen.
        onClick(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            EnterIPDialogFragment.getInstance().show(getSupportFragmentManager(), "enter_ip");
        }, drawer.flChangePrinterIP, drawer.rbChangeIP);

        // Theme 1's fragment gets an empty argument bundle, so its getArguments returns a bundle
        // rather than null; theme 2's is opened with none.
        drawer.rbTheme1.setOnClickListener(v -> {
            PaymentTypeSelection selection = new PaymentTypeSelection();
            selection.setArguments(new Bundle());
            open(selection);
        });
        drawer.rbTheme2.setOnClickListener(v -> open(new Theme2PaymentSelection()));
        drawer.flDisconnectReader.setOnClickListener(v -> disconnectReader());

        // The saved state is set before the listener is attached, so restoring it does not write
        // it straight back.
        drawer.switchIsUsb.setChecked(myApp.getMyPreferences().getIsUsbEnableStatus());
        drawer.switchIsUsb.setOnCheckedChangeListener((button, checked) -> myApp.getMyPreferences().saveIsUsbEnableStatus(checked));

        // The signed-in test runs at click time, so it reflects any sign-in or sign-out since the
        // drawer was set up; the supervisor item below shares the merchant's test.
        onClick(v -> login(myApp.getMyPreferences().getLoggedInRestaurant() != null), drawer.flRestaurantLogin, drawer.rbRestaurantLogin);
        onClick(v -> login(myApp.getMyPreferences().getLoggedInMerchant() != null), drawer.flMerchantLogin, drawer.rbMerchantLogin,
                drawer.flSupervisorLogin);
    }

    /** Disconnects the Stripe reader a card payment left connected. */
    private void disconnectReader() {
        drawerLayout.closeDrawer(GravityCompat.START);
        // isInitialized is checked first, so getInstance is reached only once the terminal exists;
        // having no connected reader also ends in the toast.
        if (!Terminal.isInitialized() || Terminal.getInstance().getConnectedReader() == null) {
            ToastUtils.makeToast(this, getString(R.string.no_reader_connected));
            return;
        }
        // Only a successful disconnect clears lastConnectedReader; a failure leaves it and shows
        // the terminal's error message.
        Terminal.getInstance().disconnectReader(new Callback() {
            @Override
            public void onSuccess() {
                myApp.lastConnectedReader = "";
                ToastUtils.makeToast(HomeActivity.this, getString(R.string.reader_disconnected));
            }

            @Override
            public void onFailure(TerminalException e) {
                ToastUtils.makeToast(HomeActivity.this, e.getErrorMessage());
            }
        });
    }

    /** Signs in, or offers to sign out of the restaurant or the merchant when signed in. */
    private void login(boolean signedIn) {
        // The drawer closes before either the login screen or the sign-out dialog appears.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (!signedIn) {
            // The login activity opens on top, and this screen stays in the back stack.
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        LogoutOptionsDialogFragment dialog = LogoutOptionsDialogFragment.getInstance();
        // The listener gets the chosen option; "restaurant" and "merchant" sign out that side
        // only, and any other value signs out nothing.
        dialog.setDialogDismissListener(option -> {
            if ("restaurant".equals(option)) myApp.logout(this);
            else if ("merchant".equals(option)) myApp.logoutMerchant(this, true);
        });
        dialog.show(getSupportFragmentManager(), "logout");
    }
}
