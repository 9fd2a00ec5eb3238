// Stand-in for the Stripe Terminal SDK's LogLevel: how much the SDK logs.
package com.stripe.stripeterminal.log;

public enum LogLevel { NONE, ERROR, WARNING, INFO, VERBOSE }
