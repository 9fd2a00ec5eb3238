/*
 * Supplies an OkHttpClient to the Dagger graph. It pulls an interceptor set, a boolean flag, an
 * optional event listener factory and TLS handshake certificates from their providers, then passes
 * them to HttpClientBaseModule.provideHttpClient. get() resolves every dependency again on each
 * call, so each call goes through the module method unless a caching provider wraps this factory.
 * The static provideHttpClient is the shared path for get() and for direct callers, and it rejects
 * a null result from the module.
 */
package com.stripe.jvmcore.client.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Optional;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.tls.HandshakeCertificates;

public final class HttpClientBaseModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * Module whose provideHttpClient method builds the client; this factory only gathers the
   * arguments for it.
   */
  private final HttpClientBaseModule module;

  private final Provider<Set<Interceptor>> interceptorsProvider;

  private final Provider<Boolean> isCotsIncludedProvider;

  private final Provider<Optional<EventListener.Factory>> eventListenerFactoryProvider;

  private final Provider<HandshakeCertificates> certificatesProvider;

  public HttpClientBaseModule_ProvideHttpClientFactory(HttpClientBaseModule module,
      Provider<Set<Interceptor>> interceptorsProvider,
      Provider<Boolean> isCotsIncludedProvider,
      Provider<Optional<EventListener.Factory>> eventListenerFactoryProvider,
      Provider<HandshakeCertificates> certificatesProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
    this.isCotsIncludedProvider = isCotsIncludedProvider;
    this.eventListenerFactoryProvider = eventListenerFactoryProvider;
    this.certificatesProvider = certificatesProvider;
  }

  @Override
  public OkHttpClient get() {
    // Dependencies are fetched in parameter order on each call. The Boolean from
    // isCotsIncludedProvider is unboxed here, so a null value throws NullPointerException before
    // the module is reached.
    return provideHttpClient(module, interceptorsProvider.get(), isCotsIncludedProvider.get(), eventListenerFactoryProvider.get(), certificatesProvider.get());
  }

  public static HttpClientBaseModule_ProvideHttpClientFactory create(HttpClientBaseModule module,
      Provider<Set<Interceptor>> interceptorsProvider,
      Provider<Boolean> isCotsIncludedProvider,
      Provider<Optional<EventListener.Factory>> eventListenerFactoryProvider,
      Provider<HandshakeCertificates> certificatesProvider) {
    return new HttpClientBaseModule_ProvideHttpClientFactory(module, interceptorsProvider, isCotsIncludedProvider, eventListenerFactoryProvider, certificatesProvider);
  }

  /**
   * Static entry point that needs no provider wrappers. checkNotNullFromProvides throws
   * NullPointerException if the module returns null, so callers never receive a null client.
   */
  public static OkHttpClient provideHttpClient(HttpClientBaseModule instance,
      Set<Interceptor> interceptors, boolean isCotsIncluded,
      Optional<EventListener.Factory> eventListenerFactory, HandshakeCertificates certificates) {
    return Preconditions.checkNotNullFromProvides(instance.provideHttpClient(interceptors, isCotsIncluded, eventListenerFactory, certificates));
  }
}
