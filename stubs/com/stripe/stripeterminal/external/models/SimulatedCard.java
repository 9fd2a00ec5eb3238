// Stand-in for the Stripe Terminal SDK's SimulatedCard: the test card number a simulated reader reads.
package com.stripe.stripeterminal.external.models;

public class SimulatedCard {
    private final String testCardNumber;

    public SimulatedCard(String testCardNumber) {
        this.testCardNumber = testCardNumber;
    }

    public String getTestCardNumber() {
        return testCardNumber;
    }
}
