// Stand-in for Payworks mPOS UI (io.mpos, not served): the UI's settings, here the card terminal.
package io.mpos.ui.shared;

import io.mpos.accessories.parameters.AccessoryParameters;

public final class MposUiConfiguration {
    private AccessoryParameters terminalParameters;

    public void setTerminalParameters(AccessoryParameters terminalParameters) {
        this.terminalParameters = terminalParameters;
    }

    public AccessoryParameters getTerminalParameters() {
        return terminalParameters;
    }
}
