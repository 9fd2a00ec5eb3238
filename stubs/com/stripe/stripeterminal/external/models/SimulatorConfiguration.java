// Stand-in for the Stripe Terminal SDK's SimulatorConfiguration: how the simulated readers behave
// (update offered, card presented, tip).
package com.stripe.stripeterminal.external.models;

public class SimulatorConfiguration {
    private final SimulateReaderUpdate update;
    private final SimulatedCard simulatedCard;
    private final Long simulatedTipAmount;

    public SimulatorConfiguration(SimulateReaderUpdate update, SimulatedCard simulatedCard, Long simulatedTipAmount) {
        this.update = update;
        this.simulatedCard = simulatedCard;
        this.simulatedTipAmount = simulatedTipAmount;
    }

    public SimulateReaderUpdate getUpdate() {
        return update;
    }

    public SimulatedCard getSimulatedCard() {
        return simulatedCard;
    }

    public Long getSimulatedTipAmount() {
        return simulatedTipAmount;
    }
}
