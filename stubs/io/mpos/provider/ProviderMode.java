// Stand-in for Payworks mPOS (io.mpos, not served): the payment platform used, live or mock.
package io.mpos.provider;

public enum ProviderMode { LIVE, TEST, MOCK }
