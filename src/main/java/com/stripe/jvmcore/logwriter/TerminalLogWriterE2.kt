package com.stripe.jvmcore.logwriter

/**
 * A class wrapping a call to LogWriter#e.
 */
private class TerminalLogWriterE2(
    private val tag: String,
    private val message: String,
) : (LogWriter) -> Unit {
    override fun invoke(logWriter: LogWriter) {
        // Passes the captured tag and message to the e overload without a throwable.
        logWriter.e(tag = tag, message = message)
    }
}
