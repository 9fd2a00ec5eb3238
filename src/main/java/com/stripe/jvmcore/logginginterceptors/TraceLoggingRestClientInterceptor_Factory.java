/*
 * Constructs TraceLoggingRestClientInterceptor through its constructor, drawing a MetricLogger, a
 * TraceLogger and a LogWriter from providers. get() resolves the three dependencies and calls
 * newInstance, which builds a new interceptor each time. create() is the static way to wire this
 * factory from providers.
 */
package com.stripe.jvmcore.logginginterceptors;

import com.stripe.jvmcore.logwriter.LogWriter;
import com.stripe.loggingmodels.MetricLogger;
import com.stripe.loggingmodels.TraceLogger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TraceLoggingRestClientInterceptor_Factory implements Factory<TraceLoggingRestClientInterceptor> {
  private final Provider<MetricLogger> metricLoggerProvider;

  private final Provider<TraceLogger> traceLoggerProvider;

  private final Provider<LogWriter> logWriterProvider;

  public TraceLoggingRestClientInterceptor_Factory(Provider<MetricLogger> metricLoggerProvider,
      Provider<TraceLogger> traceLoggerProvider, Provider<LogWriter> logWriterProvider) {
    this.metricLoggerProvider = metricLoggerProvider;
    this.traceLoggerProvider = traceLoggerProvider;
    this.logWriterProvider = logWriterProvider;
  }

  @Override
  public TraceLoggingRestClientInterceptor get() {
    // Each get() yields a new interceptor, but the loggers come from their providers, so several
    // interceptors may share one logger if those providers cache.
    return newInstance(metricLoggerProvider.get(), traceLoggerProvider.get(), logWriterProvider.get());
  }

  public static TraceLoggingRestClientInterceptor_Factory create(
      Provider<MetricLogger> metricLoggerProvider, Provider<TraceLogger> traceLoggerProvider,
      Provider<LogWriter> logWriterProvider) {
    return new TraceLoggingRestClientInterceptor_Factory(metricLoggerProvider, traceLoggerProvider, logWriterProvider);
  }

  /**
   * Arguments follow the constructor order: metric logger, then trace logger, then log writer.
   */
  public static TraceLoggingRestClientInterceptor newInstance(MetricLogger metricLogger,
      TraceLogger traceLogger, LogWriter logWriter) {
    return new TraceLoggingRestClientInterceptor(metricLogger, traceLogger, logWriter);
  }
}
