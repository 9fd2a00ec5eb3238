package com.stripe.jvmcore.logwriter

/**
 * A class wrapping a call to LogWriter#i.
 */
private class TerminalLogWriterI1(
    private val tag: String,
    private val message: String,
) : (LogWriter) -> Unit {
    override fun invoke(logWriter: LogWriter) {
        // Passes the tag and message captured at construction to LogWriter.i.
        logWriter.i(tag = tag, message = message)
    }
}
