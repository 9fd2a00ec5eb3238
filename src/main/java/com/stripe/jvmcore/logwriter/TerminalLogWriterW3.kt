package com.stripe.jvmcore.logwriter

/**
 * A class wrapping a call to LogWriter#w.
 */
private class TerminalLogWriterW3(
    private val tag: String,
    private val throwable: Throwable,
) : (LogWriter) -> Unit {
    override fun invoke(logWriter: LogWriter) {
        // Passes the captured tag and throwable to the w overload without a message.
        logWriter.w(tag = tag, throwable = throwable)
    }
}
