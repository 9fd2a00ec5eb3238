/*
 * Relays each click on its registered view to the given activity, which then switches into EMV
 * mode.
 */
package com.stripe.cots.simulator;

import android.view.View;

final class SimulatedPaymentClickListener implements View.OnClickListener {
  private final SimulatedContactlessPaymentActivity activity;

  public SimulatedPaymentClickListener(SimulatedContactlessPaymentActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // The clicked view is not inspected, so every click makes the same call.
    activity.switchToEmvMode();
  }
}
