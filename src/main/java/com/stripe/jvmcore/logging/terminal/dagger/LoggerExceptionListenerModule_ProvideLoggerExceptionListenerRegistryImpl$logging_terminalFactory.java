/*
 * Builds a LoggerExceptionListenerRegistryImpl from a set of LoggerExceptionListener instances by
 * delegating to the singleton LoggerExceptionListenerModule.INSTANCE. get() asks the provider for
 * the set on every call and passes it through the static method. That method can also be called
 * directly when the set is already at hand.
 */
package com.stripe.jvmcore.logging.terminal.dagger;

import com.stripe.jvmcore.logging.terminal.log.LoggerExceptionListenerRegistryImpl;
import com.stripe.loggingmodels.LoggerExceptionListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

public final class LoggerExceptionListenerModule_ProvideLoggerExceptionListenerRegistryImpl$logging_terminalFactory implements Factory<LoggerExceptionListenerRegistryImpl> {
  /**
   * Supplies the listener set, which is handed to the module as it is.
   */
  private final Provider<Set<LoggerExceptionListener>> listenersProvider;

  public LoggerExceptionListenerModule_ProvideLoggerExceptionListenerRegistryImpl$logging_terminalFactory(
      Provider<Set<LoggerExceptionListener>> listenersProvider) {
    this.listenersProvider = listenersProvider;
  }

  @Override
  public LoggerExceptionListenerRegistryImpl get() {
    return provideLoggerExceptionListenerRegistryImpl$logging_terminal(listenersProvider.get());
  }

  public static LoggerExceptionListenerModule_ProvideLoggerExceptionListenerRegistryImpl$logging_terminalFactory create(
      Provider<Set<LoggerExceptionListener>> listenersProvider) {
    return new LoggerExceptionListenerModule_ProvideLoggerExceptionListenerRegistryImpl$logging_terminalFactory(listenersProvider);
  }

  public static LoggerExceptionListenerRegistryImpl provideLoggerExceptionListenerRegistryImpl$logging_terminal(
      Set<LoggerExceptionListener> listeners) {
    // The module is reached through its INSTANCE field, so this factory stores no module. A null
    // registry from the module causes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(LoggerExceptionListenerModule.INSTANCE.provideLoggerExceptionListenerRegistryImpl$logging_terminal(listeners));
  }
}
