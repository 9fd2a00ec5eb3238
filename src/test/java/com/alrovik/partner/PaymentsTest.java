/*
 * Robolectric tests of the payments overview, opened from the home screen's `flPayments` tile once
 * the recent transactions list shows five rows. The first test checks the two-page pager,
 * switching from this month to last month, and moving to statements and back and then to
 * transactions, with the row counts each screen should show. The second test empties the server's
 * transactions, adds an invoice, and returns from statements so that the overview is fetched
 * again. It then expects the total to rise by 100 while the recent list keeps its five rows.
 */
package com.alrovik.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.fragments.PaymentFragment;
import com.alrovik.partner.fragments.PaymentStatementsFragment;
import com.alrovik.partner.fragments.PaymentTransactionFragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.LocalDate;

public class PaymentsTest extends AppTestBase {

    /**
     * Returns -1 while the list or its adapter is missing, so polling in `await` keeps waiting
     * instead of throwing; -1 never equals an expected count.
     */
    private static int count(HomeActivity home, int id) {
        RecyclerView rv = home.findViewById(id);
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private HomeActivity openPayments() {
        HomeActivity home = signIn(HomeActivity.class);
        home.findViewById(R.id.flPayments).performClick();
        // Five recent rows is the seeded data's count.
        await(() -> shown(home) instanceof PaymentFragment && count(home, R.id.rvRecentTransactions) == 5);
        return home;
    }

    @Test
    public void paymentsShowTheScheduleTransactionsFiguresStatementsAndTransactions() {
        HomeActivity home = openPayments();
        ViewPager pager = home.findViewById(R.id.vpPayment);
        assertEquals(2, pager.getAdapter().getCount());
        TextView tab = home.findViewById(R.id.tvSelectedTab);
        assertEquals("This Month", tab.getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.tvTotal)).getText().toString().startsWith("£"));
        BarChart chart = home.findViewById(R.id.barChart);
        BarData thisMonth = chart.getData();

        home.findViewById(R.id.btnLastMonth).performClick();
        assertEquals("Last Month", tab.getText().toString());
        // Last month shows no change percentage against a previous month.
        assertFalse(visible(home.findViewById(R.id.tvPreviousPercent)));
        // Compared by identity: switching months must give the chart a new data object.
        assertTrue(chart.getData() != thisMonth);

        home.findViewById(R.id.llViewStatements).performClick();
        await(() -> shown(home) instanceof PaymentStatementsFragment && count(home, R.id.rvRecords) == 3);
        home.onBackPressed();
        // After going back, the overview's view is rebuilt, so `llTransactions` is waited for and
        // then looked up again.
        await(() -> shown(home) instanceof PaymentFragment && home.findViewById(R.id.llTransactions) != null);
        home.findViewById(R.id.llTransactions).performClick();
        await(() -> shown(home) instanceof PaymentTransactionFragment && count(home, R.id.rvRecords) == 6);
    }

    @Test
    public void anOverviewWithoutTransactionsKeepsTheEarlierList() {
        HomeActivity home = openPayments();
        // `substring(1)` drops the £ sign; for example "£250.00" gives 250.0.
        float total = Float.parseFloat(((TextView) home.findViewById(R.id.tvTotal)).getText().toString().substring(1));
        // Emptying the transactions and inserting the invoice happen under the store's monitor, as
        // one step for any code locking the same store.
        synchronized (server.store) {
            while (server.store.list("payment_transactions").size() > 0) server.store.list("payment_transactions").remove(0);
            JsonObject invoice = new JsonObject();
            // The invoice covers restaurant 1 from seven days ago through today, with a total of
            // 100.
            invoice.addProperty("restaurant_id", "1");
            invoice.addProperty("start_date", LocalDate.now().minusDays(7).toString());
            invoice.addProperty("end_date", LocalDate.now().toString());
            invoice.addProperty("grand_total", 100);
            server.store.insert("invoices", invoice);
        }
        // Leaving for the statements and coming back fetches the overview again.
        home.findViewById(R.id.llViewStatements).performClick();
        await(() -> shown(home) instanceof PaymentStatementsFragment);
        home.onBackPressed();
        // For example, a total of 250 expects "£" followed by `MyApp.df`'s rendering of 350.
        String expected = "£" + MyApp.df.format(total + 100);
        await(() -> home.findViewById(R.id.tvTotal) != null && expected.equals(((TextView) home.findViewById(R.id.tvTotal)).getText().toString()));
        // Five rows means the recent list kept the earlier transactions, not the empty new set.
        assertEquals(5, count(home, R.id.rvRecentTransactions));
    }
}
