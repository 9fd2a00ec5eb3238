// Stand-in for the Stripe Terminal SDK's ReaderListener: events of a connected reader (software
// updates, input and display prompts, battery); every method has an empty default.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.BatteryStatus;
import com.stripe.stripeterminal.external.models.ReaderDisplayMessage;
import com.stripe.stripeterminal.external.models.ReaderEvent;
import com.stripe.stripeterminal.external.models.ReaderInputOptions;
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate;
import com.stripe.stripeterminal.external.models.TerminalException;

public interface ReaderListener {
    default void onReportAvailableUpdate(ReaderSoftwareUpdate update) { }

    default void onStartInstallingUpdate(ReaderSoftwareUpdate update, Cancelable cancelable) { }

    default void onReportReaderSoftwareUpdateProgress(float progress) { }

    default void onFinishInstallingUpdate(ReaderSoftwareUpdate update, TerminalException e) { }

    default void onRequestReaderInput(ReaderInputOptions options) { }

    default void onRequestReaderDisplayMessage(ReaderDisplayMessage message) { }

    default void onReportReaderEvent(ReaderEvent event) { }

    default void onReportLowBatteryWarning() { }

    default void onBatteryLevelUpdate(float batteryLevel, BatteryStatus batteryStatus, boolean isCharging) { }
}
