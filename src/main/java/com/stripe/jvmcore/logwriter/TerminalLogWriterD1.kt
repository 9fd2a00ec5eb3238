package com.stripe.jvmcore.logwriter

/**
 * A class wrapping a call to LogWriter#d.
 */
private class TerminalLogWriterD1(
    private val tag: String,
    private val message: String,
) : (LogWriter) -> Unit {
    override fun invoke(logWriter: LogWriter) {
        // Passes the tag and message captured at construction to LogWriter.d.
        logWriter.d(tag = tag, message = message)
    }
}
