/*
 * Builds a two-tab screen in which a payment-link page and a moto page share one swipeable pager.
 * The layout holding a TabLayout and a ViewPager is inflated first, initViews looks both views up,
 * and onViewCreated then fills a pager adapter with the two pages and links the tab strip to the
 * pager.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alrovik.partner.R;
import com.alrovik.partner.adapters.ViewpagerAdapter;
import com.alrovik.partner.base.BaseFragment;

public class MotoAndPaymentLinkTabFragment extends BaseFragment {
    TabLayout tabLayout;
    ViewPager viewPager;
    ViewpagerAdapter viewpagerAdapter;

    public static MotoAndPaymentLinkTabFragment getInstance() {
        return new MotoAndPaymentLinkTabFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moto_payment_links_tabs, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewpagerAdapter = new ViewpagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewpagerAdapter.addFragment(PaymentLinkFragment.getInstance(), "Payment link");
        viewpagerAdapter.addFragment(MotoPaymentFragment.getInstance(), "Moto");
        viewPager.setAdapter(viewpagerAdapter);
        // Linking after setAdapter lets the tab strip build its tabs from the adapter that is
        // already in place.
        tabLayout.setupWithViewPager(viewPager);

    }

}
