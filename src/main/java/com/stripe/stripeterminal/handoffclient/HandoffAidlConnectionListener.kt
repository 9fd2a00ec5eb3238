/*
 * Logs every AIDL disconnect at debug level and reports it to the terminal status manager only
 * when it was unexpected.
 */
package com.stripe.stripeterminal.handoffclient

import com.stripe.core.aidlrpcclient.AidlConnectionListener
import com.stripe.jvmcore.logging.terminal.log.SimpleLogger
import com.stripe.loggingmodels.ApplicationTrace
import com.stripe.loggingmodels.ApplicationTraceResult
import com.stripe.stripeterminal.internal.common.TerminalStatusManager

class HandoffAidlConnectionListener(
  private val terminalStatusManager: TerminalStatusManager,
  private val logger: SimpleLogger<ApplicationTrace, ApplicationTraceResult>,
) : AidlConnectionListener {
  override fun onDisconnect(unexpected: Boolean) {
    logger.d("onDisconnect", "unexpected" to unexpected)
    // An expected disconnect is only logged, and the status manager is left unchanged.
    if (unexpected) {
      terminalStatusManager.unexpectedDisconnect()
    }
  }
}
