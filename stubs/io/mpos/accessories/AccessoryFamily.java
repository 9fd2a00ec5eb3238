// Stand-in for Payworks mPOS (io.mpos, not served): the families of card terminals.
package io.mpos.accessories;

public enum AccessoryFamily { MIURA_MPI, VERIFONE_P400, PAX }
