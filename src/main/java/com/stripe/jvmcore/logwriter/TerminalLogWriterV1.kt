package com.stripe.jvmcore.logwriter

/**
 * A class wrapping a call to LogWriter#v.
 */
private class TerminalLogWriterV1(
    private val tag: String,
    private val message: String,
) : (LogWriter) -> Unit {
    override fun invoke(logWriter: LogWriter) {
        // Passes the tag and message captured at construction to LogWriter.v.
        logWriter.v(tag = tag, message = message)
    }
}
