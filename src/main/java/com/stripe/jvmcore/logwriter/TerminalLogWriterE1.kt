package com.stripe.jvmcore.logwriter

/**
 * A class wrapping a call to LogWriter#e.
 */
private class TerminalLogWriterE1(
    private val tag: String,
    private val message: String,
    private val throwable: Throwable,
) : (LogWriter) -> Unit {
    override fun invoke(logWriter: LogWriter) {
        // Passes the captured tag, message and throwable to the e overload that takes a throwable.
        logWriter.e(tag = tag, message = message, throwable = throwable)
    }
}
