package com.stripe.jvmcore.logwriter

/**
 * A class wrapping a call to LogWriter#w.
 */
private class TerminalLogWriterW2(
    private val tag: String,
    private val message: String,
) : (LogWriter) -> Unit {
    override fun invoke(logWriter: LogWriter) {
        // Passes the captured tag and message to the w overload without a throwable.
        logWriter.w(tag = tag, message = message)
    }
}
