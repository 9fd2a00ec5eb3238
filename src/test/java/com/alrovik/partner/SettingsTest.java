/*
 * Robolectric tests that sign in, walk from the settings hub down to one screen by clicking rows,
 * then act on that screen and its dialogs and check the result in three places: the views, the
 * fake server's stored restaurant, and the restaurant kept in the app's preferences. The helpers
 * share the home field, which openSettings sets through signIn. So openSettings has to run before
 * open, dialog or any home.findViewById call in a test. Dialogs are found by tag in the owning
 * screen's child fragment manager. Each edit is then checked against the stored "restaurants"
 * record with id "1".
 */
package com.alrovik.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.activities.SplashActivity;
import com.alrovik.partner.fragments.EditRestaurantDescriptionBottomsheet;
import com.alrovik.partner.fragments.EnterAmountDialogFragment;
import com.alrovik.partner.fragments.EnterPasswordDialogFragment;
import com.alrovik.partner.fragments.MerchantSettingsFragment;
import com.alrovik.partner.fragments.SettingsAutoDiscountFragment;
import com.alrovik.partner.fragments.SettingsBankDetailsFragment;
import com.alrovik.partner.fragments.SettingsCollectionHoursFragment;
import com.alrovik.partner.fragments.SettingsDeliveryFeesFragment;
import com.alrovik.partner.fragments.SettingsDeliveryHoursFragment;
import com.alrovik.partner.fragments.SettingsDineinOptionsFragment;
import com.alrovik.partner.fragments.SettingsFeedbackFragment;
import com.alrovik.partner.fragments.SettingsFeedbackSubjectBottomSheetFragment;
import com.alrovik.partner.fragments.SettingsFragment;
import com.alrovik.partner.fragments.SettingsOffersFragment;
import com.alrovik.partner.fragments.SettingsOpeningHoursFragment;
import com.alrovik.partner.fragments.SettingsOrderOptionsFragment;
import com.alrovik.partner.fragments.SettingsOrderRequirementFragment;
import com.alrovik.partner.fragments.SettingsProfileFragment;
import com.alrovik.partner.fragments.SettingsReservationOptionsFragment;
import com.alrovik.partner.fragments.SettingsRestaurantDetailsFragment;
import com.alrovik.partner.fragments.SettingsRestaurantManagementFragment;
import com.alrovik.partner.fragments.SettingsVoucherCodesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

public class SettingsTest extends AppTestBase {
    /**
     * Set by openSettings and replaced by a freshly built activity in the restart test; until it
     * is set, every helper that clicks through home fails with a NullPointerException.
     */
    private HomeActivity home;

    /**
     * Reads the restaurant record straight from the fake server's store, so an assertion on it
     * proves a save reached the server. One test also writes to it before signing in, to change
     * what the screens load.
     */
    private JsonObject storedRestaurant() {
        return server.store.find("restaurants", "1");
    }

    /** Clicks a view of the current screen and waits for the screen of the given type. */
    private <T extends Fragment> T open(int id, Class<T> type) {
        // The click runs first, so the await below only passes once the click has led to a
        // fragment of the wanted type. If that type is already shown, as when the hub reopens
        // itself, the wait ends at once.
        home.findViewById(id).performClick();
        // Waiting for a view as well as the type means later home.findViewById calls find the new
        // screen's widgets; the isInstance check also makes the cast below safe to reach.
        await(() -> type.isInstance(shown(home)) && shown(home).getView() != null);
        return type.cast(shown(home));
    }

    /**
     * Clicks each row id in order and returns the last screen reached, cast to type. With no rows
     * it returns null. Fragment.class can be passed to accept whatever screen the last row opens.
     */
    private <T extends Fragment> T openSettings(Class<T> type, int... rows) {
        home = signIn(HomeActivity.class);
        open(R.id.flSettings, SettingsFragment.class);
        // The hub reloads the restaurant behind a progress dialog; the user waits for it to close.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Fragment screen = null;
        for (int row : rows) {
            // The screen is captured afresh for each row, so each wait compares against the screen
            // shown just before that click rather than against the hub.
            Fragment before = shown(home);
            home.findViewById(row).performClick();
            // The check compares identity, not class, so a row that opens a second screen of the
            // same class still counts as a move.
            await(() -> shown(home) != before && shown(home).getView() != null);
            screen = shown(home);
        }
        // If the last screen is not of the requested type, the ClassCastException fails the test
        // at this point.
        return type.cast(screen);
    }

    /**
     * Only dialogs shown through parent's child fragment manager are found. The unchecked cast
     * means a tag bound to another dialog class fails where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(Fragment parent, String tag) {
        // Both the fragment and its inflated view are needed before the caller can reach into
        // getView().
        await(() -> parent.getChildFragmentManager().findFragmentByTag(tag) != null
                && parent.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (T) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Sets the text in one call, with no key events, so any checks the screen runs on keystrokes
     * are not triggered.
     */
    private static void type(DialogFragment dialog, int id, String text) {
        ((TextView) dialog.getView().findViewById(id)).setText(text);
    }

    private static int rows(Fragment screen) {
        // Counts the entries in the screen's llItems list.
        return ((LinearLayout) screen.getView().findViewById(R.id.llItems)).getChildCount();
    }

    /**
     * Joins a row's label and value with " | ", as in "Monday | 11:00 AM - 03:00 PM", so one
     * string comparison checks both.
     */
    private static String row(Fragment screen, int index) {
        View row = ((LinearLayout) screen.getView().findViewById(R.id.llItems)).getChildAt(index);
        return ((TextView) row.findViewById(R.id.tvLabel)).getText() + " | " + ((TextView) row.findViewById(R.id.tvValue)).getText();
    }

    @Test
    public void detailsDescriptionSavesAndProfileBankDetailsAndContactShow() {
        SettingsRestaurantDetailsFragment details = openSettings(SettingsRestaurantDetailsFragment.class, R.id.ll_Details);
        assertEquals("The Spice Garden", ((TextView) home.findViewById(R.id.tvRestaurantName)).getText().toString());
        assertEquals("spicegarden@example.com", ((TextView) home.findViewById(R.id.tvRestaurantEmail)).getText().toString());
        // The edit icon opens a bottom sheet tagged "edit_description" as a child of the details
        // screen.
        home.findViewById(R.id.ivEdit).performClick();
        EditRestaurantDescriptionBottomsheet sheet = dialog(details, "edit_description");
        type(sheet, R.id.etDescription, "Now with a vegan menu.");
        sheet.getView().findViewById(R.id.btnSave).performClick();
        TextView description = home.findViewById(R.id.tvDecription);
        // The description only changes after the server round trip, so the test waits on the view
        // before reading the store's restaurant_about.
        await(() -> description.getText().toString().equals("Now with a vegan menu."));
        assertEquals("Now with a vegan menu.", storedRestaurant().get("restaurant_about").getAsString());
        home.onBackPressed();
        await(() -> shown(home) instanceof SettingsFragment);
        open(R.id.llProfile, SettingsProfileFragment.class);
        assertEquals("Priya Shah", ((TextView) home.findViewById(R.id.tvContactName)).getText().toString());
        home.onBackPressed();
        open(R.id.llBankDetails, SettingsBankDetailsFragment.class);
        assertEquals("Example Bank", ((TextView) home.findViewById(R.id.tvBankName)).getText().toString());
        assertEquals("12-34-56", ((TextView) home.findViewById(R.id.tvSortCode)).getText().toString());
        home.onBackPressed();
        // The hub is already shown, so open returns at once; the click also raises the
        // "contact_us" dialog as a child of the hub.
        SettingsFragment settings = open(R.id.llContact, SettingsFragment.class);
        dialog(settings, "contact_us").getView().findViewById(R.id.llCall).performClick();
        // getNextStartedActivity takes the intent off the queue, so the mail intent read later is
        // the next one.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The asserted number keeps a space after "tel:".
        assertEquals("tel: 02070000000", dial.getData().toString());
        // The contact row is clicked again so the dialog is present for the mail choice; the await
        // below checks its tag is there again before dialog() reads it.
        home.findViewById(R.id.llContact).performClick();
        await(() -> settings.getChildFragmentManager().findFragmentByTag("contact_us") != null);
        dialog(settings, "contact_us").getView().findViewById(R.id.llMail).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void feedbackPostsAndLogoutSignsOut() {
        SettingsFeedbackFragment feedback = openSettings(SettingsFeedbackFragment.class, R.id.llFeedback);
        home.findViewById(R.id.tvSubject).performClick();
        SettingsFeedbackSubjectBottomSheetFragment subject = dialog(feedback, "feedback_subject");
        // The fourth option is the one saved as the subject "App is slow", as the assertion below
        // shows.
        subject.getView().findViewById(R.id.rb4).performClick();
        subject.getView().findViewById(R.id.btnSend).performClick();
        ((TextView) home.findViewById(R.id.etMessage)).setText("Orders list loads slowly");
        home.findViewById(R.id.btnSend).performClick();
        // Exactly one feedback record must arrive; a second post would make the size 2 and leave
        // this wait unmet.
        await(() -> server.store.all("app_feedback").size() == 1);
        JsonObject sent = server.store.all("app_feedback").get(0);
        assertEquals("App is slow", sent.get("subject").getAsString());
        assertEquals("Orders list loads slowly", sent.get("message").getAsString());

        home.onBackPressed();
        await(() -> shown(home) instanceof SettingsFragment);
        home.findViewById(R.id.llLogout).performClick();
        // The logout row opens a confirmation, and the latest dialog is taken to be that one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", ((TextView) confirm.findViewById(R.id.tvInfo)).getText().toString());
        confirm.findViewById(R.id.tvConfirm).performClick();
        // Confirming starts the splash screen, and the preferences no longer hold a signed-in
        // restaurant.
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(MyApp.getInstance().getMyPreferences().getLoggedInRestaurant());
    }

    @Test
    public void minimumOrderIsStoredAndShownAfterReopening() {
        // Three rows are clicked in order: management, then order options, then order
        // requirements.
        SettingsOrderRequirementFragment requirements = openSettings(SettingsOrderRequirementFragment.class,
                R.id.llManagement, R.id.llOrderOptions, R.id.llOrderRequirements);
        // The seeded minimum order, as formatted for display.
        assertEquals("£10.00", ((TextView) home.findViewById(R.id.tvOrderValue)).getText().toString());
        home.findViewById(R.id.cvOrderValue).performClick();
        EnterAmountDialogFragment amount = dialog(requirements, "Enter amount");
        // Typing 1500 is saved as "15.00" (1500 / 100), so the entry is read in hundredths of the
        // currency unit.
        type(amount, R.id.etAmount, "1500");
        amount.getView().findViewById(R.id.btnConfirm).performClick();
        // Waits on the preferences copy, which updates after the server answers, then checks the
        // server copy.
        await(() -> "15.00".equals(MyApp.getInstance().getMyPreferences().getLoggedInRestaurant().minimum_order));
        assertEquals("15.00", storedRestaurant().get("minimum_order").getAsString());
        home.onBackPressed();
        await(() -> shown(home) instanceof SettingsOrderOptionsFragment);
        // Reopening the screen shows the new value read back: "£15.00".
        open(R.id.llOrderRequirements, SettingsOrderRequirementFragment.class);
        assertEquals("£15.00", ((TextView) home.findViewById(R.id.tvOrderValue)).getText().toString());
    }

    @Test
    public void minimumOrderDialogRefusesAnEmptyAmount() {
        // The minimum order is blanked before signing in, so the screen loads with it empty.
        storedRestaurant().addProperty("minimum_order", "");
        SettingsOrderRequirementFragment requirements = openSettings(SettingsOrderRequirementFragment.class,
                R.id.llManagement, R.id.llOrderOptions, R.id.llOrderRequirements);
        home.findViewById(R.id.cvOrderValue).performClick();
        EnterAmountDialogFragment amount = dialog(requirements, "Enter amount");
        // Confirm is pressed with nothing typed.
        amount.getView().findViewById(R.id.btnConfirm).performClick();
        assertEquals("Please enter amount", ((TextView) amount.getView().findViewById(R.id.etAmount)).getError().toString());
        // The refused dialog stays added, and the store keeps its empty value.
        assertTrue(amount.isAdded());
        assertEquals("", storedRestaurant().get("minimum_order").getAsString());
    }

    @Test
    public void onlineOrderSwitchWithAWrongPasswordLeavesTheRestaurantUnchanged() {
        SettingsOrderOptionsFragment options = openSettings(SettingsOrderOptionsFragment.class, R.id.llManagement, R.id.llOrderOptions);
        CompoundButton online = home.findViewById(R.id.switchOrders);
        // The switch starts checked because the seeded online_order is "Yes".
        assertTrue(online.isChecked());
        // Toggling does not save directly; it asks for the password in an "enter_password" dialog.
        online.performClick();
        EnterPasswordDialogFragment password = dialog(options, "enter_password");
        type(password, R.id.etPassword, "wrong");
        password.getView().findViewById(R.id.btnConfirm).performClick();
        TextView field = password.getView().findViewById(R.id.etPassword);
        // The error only shows after the server rejects the password, hence the wait.
        await(() -> field.getError() != null);
        assertEquals("The password is incorrect.", field.getError().toString());
        password.getView().findViewById(R.id.btnCancel).performClick();
        // Cancelling puts the switch back to checked, and neither the server nor the preferences
        // copy changes.
        await(() -> online.isChecked());
        assertEquals("Yes", storedRestaurant().get("online_order").getAsString());
        assertEquals("Yes", MyApp.getInstance().getMyPreferences().getLoggedInRestaurant().online_order);

        online.performClick();
        EnterPasswordDialogFragment again = dialog(options, "enter_password");
        // With the password the fake server accepts, the change goes through to "No" and the
        // switch stays off.
        type(again, R.id.etPassword, "secret123");
        again.getView().findViewById(R.id.btnConfirm).performClick();
        await(() -> "No".equals(storedRestaurant().get("online_order").getAsString()) && !online.isChecked());
    }

    @Test
    public void bookingSwitchAndDineInGratuityAreStoredAndShownAfterReopening() {
        SettingsReservationOptionsFragment reservations = openSettings(SettingsReservationOptionsFragment.class,
                R.id.llManagement, R.id.llReservationOptions);
        // The reservations switch goes through the same password dialog as the online-order
        // switch.
        home.findViewById(R.id.switchReservations).performClick();
        EnterPasswordDialogFragment password = dialog(reservations, "enter_password");
        type(password, R.id.etPassword, "secret123");
        password.getView().findViewById(R.id.btnConfirm).performClick();
        await(() -> "No".equals(MyApp.getInstance().getMyPreferences().getLoggedInRestaurant().booking_status));
        assertEquals("No", storedRestaurant().get("booking_status").getAsString());
        home.onBackPressed();
        await(() -> shown(home) instanceof SettingsRestaurantManagementFragment);
        open(R.id.llReservationOptions, SettingsReservationOptionsFragment.class);
        // After reopening, the switch reflects the saved booking_status "No".
        assertFalse(((CompoundButton) home.findViewById(R.id.switchReservations)).isChecked());

        home.onBackPressed();
        await(() -> shown(home) instanceof SettingsRestaurantManagementFragment);
        open(R.id.llDineinOptions, SettingsDineinOptionsFragment.class);
        CompoundButton tips = home.findViewById(R.id.switchTips);
        // Tips start on. Turning them off and pressing update stores a gratuity of "0", both on
        // the server and in the preferences copy.
        assertTrue(tips.isChecked());
        tips.performClick();
        home.findViewById(R.id.btnUpdate).performClick();
        await(() -> "0".equals(storedRestaurant().get("gratuity").getAsString()));
        await(() -> "0".equals(MyApp.getInstance().getMyPreferences().getLoggedInRestaurant().gratuity));
        home.onBackPressed();
        await(() -> shown(home) instanceof SettingsRestaurantManagementFragment);
        open(R.id.llDineinOptions, SettingsDineinOptionsFragment.class);
        assertFalse(((CompoundButton) home.findViewById(R.id.switchTips)).isChecked());
    }

    @Test
    public void hoursFeesOffersAndVouchersShowTheServersData() {
        openSettings(SettingsOpeningHoursFragment.class, R.id.llManagement, R.id.llOpeningHours);
        SettingsDeliveryHoursFragment delivery = open(R.id.llDeliveryHours, SettingsDeliveryHoursFragment.class);
        // There are fourteen rows, two per weekday; row 0 is Monday and row 1 is "Monday (2)".
        assertEquals(14, rows(delivery));
        assertEquals("Monday | 11:00 AM - 03:00 PM", row(delivery, 0));
        ((LinearLayout) delivery.getView().findViewById(R.id.llItems)).getChildAt(1).performClick();
        DialogFragment picker = dialog(delivery, "time_range");
        picker.getView().findViewById(R.id.llToDate).performClick();
        // The end-time row opens a TimePickerDialog, which is taken as the latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:30 is stored as "23:30" under monday_second_closetime and shown in the row as "11:30
        // PM".
        time.updateTime(23, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        picker.getView().findViewById(R.id.btnConfirm).performClick();
        await(() -> "23:30".equals(storedRestaurant().get("monday_second_closetime").getAsString()));
        await(() -> row(delivery, 1).equals("Monday (2) | 05:00 PM - 11:30 PM"));
        home.onBackPressed();
        await(() -> shown(home) instanceof SettingsOpeningHoursFragment);
        Fragment collection = open(R.id.llCollectionHours, SettingsCollectionHoursFragment.class);
        // Collection hours keep their own Monday second period ending at "10:30 PM", so the
        // delivery edit does not touch them.
        assertEquals("Monday (2) | 05:00 PM - 10:30 PM", row(collection, 1));
        // Two backs are needed: collection hours, then opening hours, back to management.
        home.onBackPressed();
        home.onBackPressed();
        await(() -> shown(home) instanceof SettingsRestaurantManagementFragment);

        open(R.id.llOrderOptions, SettingsOrderOptionsFragment.class);
        SettingsDeliveryFeesFragment fees = open(R.id.llDeliveryFee, SettingsDeliveryFeesFragment.class);
        // Three fee bands; the first reads "Up to 2 miles | £1.50".
        assertEquals(3, rows(fees));
        assertEquals("Up to 2 miles | £1.50", row(fees, 0));
        home.onBackPressed();
        home.onBackPressed();
        await(() -> shown(home) instanceof SettingsRestaurantManagementFragment);

        open(R.id.llOffers, SettingsOffersFragment.class);
        SettingsAutoDiscountFragment offers = open(R.id.llAutoDiscount, SettingsAutoDiscountFragment.class);
        // The offers load after the screen opens, so the test waits for both rows.
        await(() -> rows(offers) == 2);
        assertTrue(row(offers, 0).startsWith("10.00% off"));
        ((LinearLayout) offers.getView().findViewById(R.id.llItems)).getChildAt(0).performClick();
        // Tapping an offer only needs to show the "edit_offer" dialog; nothing in it is changed.
        dialog(offers, "edit_offer");
        home.onBackPressed();
        await(() -> shown(home) instanceof SettingsOffersFragment);
        SettingsVoucherCodesFragment vouchers = open(R.id.llDiscountCode, SettingsVoucherCodesFragment.class);
        await(() -> rows(vouchers) == 2);
        assertTrue(row(vouchers, 0).startsWith("WELCOME10 | 10.00% off"));
    }

    @Test
    public void preorderOptionsOpenAndMerchantSwitchesPersistAcrossARestart() {
        // Fragment.class accepts whatever screen the preorder row opens; the only check is that a
        // Monday switch is on it.
        openSettings(Fragment.class, R.id.llManagement, R.id.llPreorderOptions);
        assertTrue(home.findViewById(R.id.switchMonday) != null);

        open(R.id.flMerchantSettings, MerchantSettingsFragment.class);
        CompoundButton chart = home.findViewById(R.id.switchChartSupervisor);
        boolean was = chart.isChecked();
        chart.performClick();
        // The flipped switch must be saved by update, because the activity is rebuilt below.
        home.findViewById(R.id.btnUpdate).performClick();

        // A new HomeActivity stands for a restart; the switch must come back in the opposite of
        // its first state.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        open(R.id.flMerchantSettings, MerchantSettingsFragment.class);
        assertEquals(!was, ((CompoundButton) home.findViewById(R.id.switchChartSupervisor)).isChecked());
    }
}
