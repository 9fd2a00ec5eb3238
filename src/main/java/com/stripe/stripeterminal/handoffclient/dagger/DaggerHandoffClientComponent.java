/*
 * Assembles the handoff client object graph from one HandoffClientModule and exposes a
 * HandoffReaderController and a HandoffConnectionTokenProviderImpl. The builder must receive the
 * module before build(). The component then wires all providers once in initialize(), in
 * dependency order. Most providers are wrapped in DoubleCheck, so the module method behind each
 * one runs at most once per component and its result is reused. The request context and callback
 * listener providers are not wrapped, so their module methods run again on each get(). A new
 * controller is built on every getHandoffReaderController call, while the token provider is
 * cached.
 */
package com.stripe.stripeterminal.handoffclient.dagger;

import android.content.Context;

import com.stripe.core.aidlrpcclient.AidlConnectionListener;
import com.stripe.core.aidlrpcclient.AidlServiceConnection;
import com.stripe.jvmcore.crpcclient.CrpcClient;
import com.stripe.stripeterminal.handoffclient.HandoffConnectionTokenProviderImpl;
import com.stripe.stripeterminal.handoffclient.HandoffReaderController;
import com.stripe.stripeterminal.handoffclient.HandoffRpcCallbackListener;
import com.stripe.stripeterminal.handoffclient.HandoffRpcClient;
import com.stripe.stripeterminal.handoffclient.ReaderVersionCheckProvider;
import com.stripe.stripeterminal.internal.common.TerminalStatusManager;
import com.stripe.wirecrpc.AidlWireClient;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DaggerHandoffClientComponent {
  private DaggerHandoffClientComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private HandoffClientModule handoffClientModule;

    private Builder() {
    }

    public Builder handoffClientModule(HandoffClientModule handoffClientModule) {
      // Rejects null at once, rather than waiting for build().
      this.handoffClientModule = Preconditions.checkNotNull(handoffClientModule);
      return this;
    }

    public HandoffClientComponent build() {
      // Throws IllegalStateException if handoffClientModule was never set, because every provider
      // depends on it.
      Preconditions.checkBuilderRequirement(handoffClientModule, HandoffClientModule.class);
      return new HandoffClientComponentImpl(handoffClientModule);
    }
  }

  private static final class HandoffClientComponentImpl implements HandoffClientComponent {
    private final HandoffClientComponentImpl handoffClientComponentImpl = this;

    private Provider<Context> provideContextProvider;

    private Provider<CrpcClient.CrpcRequestContextProvider> provideCrpcRequestContextProvider;

    private Provider<AidlConnectionListener> provideAidlConnectionListener$handoffclient_publishProvider;

    private Provider<AidlServiceConnection> provideReaderAidlServiceConnectionProvider;

    private Provider<AidlWireClient> provideReaderAidlRpcClientProvider;

    private Provider<HandoffRpcClient> provideHandoffRpcClient$handoffclient_publishProvider;

    private Provider<TerminalStatusManager> provideTerminalStatusManagerProvider;

    private Provider<HandoffRpcCallbackListener> provideHandoffRpcCallbackListener$handoffclient_publishProvider;

    private Provider<ReaderVersionCheckProvider> provideReaderAppVersionProvider$handoffclient_publishProvider;

    private Provider<HandoffConnectionTokenProviderImpl> provideHandoffConnectionTokenProvider$handoffclient_publishProvider;

    /**
     * Kept for getHandoffReaderController, which calls several module methods directly instead of
     * going through stored providers.
     */
    private final HandoffClientModule handoffClientModule;

    private HandoffClientComponentImpl(HandoffClientModule handoffClientModuleParam) {
      this.handoffClientModule = handoffClientModuleParam;
      initialize(handoffClientModuleParam);
    }

    /**
     * Order matters here. Each create call captures the provider fields assigned above it, so
     * moving a line above its dependencies would pass a null provider.
     */
    private void initialize(final HandoffClientModule handoffClientModuleParam) {
      this.provideContextProvider = DoubleCheck.provider(HandoffClientModule_ProvideContextFactory.create(handoffClientModuleParam));
      // Not wrapped in DoubleCheck, so each get() asks the module again. The reader AIDL RPC
      // client receives this provider rather than a single value.
      this.provideCrpcRequestContextProvider = HandoffClientModule_ProvideCrpcRequestContextProviderFactory.create(handoffClientModuleParam);
      this.provideAidlConnectionListener$handoffclient_publishProvider = DoubleCheck.provider(HandoffClientModule_ProvideAidlConnectionListener$handoffclient_publishFactory.create(handoffClientModuleParam));
      // The service connection and the listener it is given are both cached, so the connection
      // stays tied to one listener instance for this component.
      this.provideReaderAidlServiceConnectionProvider = DoubleCheck.provider(HandoffClientModule_ProvideReaderAidlServiceConnectionFactory.create(handoffClientModuleParam, provideAidlConnectionListener$handoffclient_publishProvider));
      this.provideReaderAidlRpcClientProvider = DoubleCheck.provider(HandoffClientModule_ProvideReaderAidlRpcClientFactory.create(handoffClientModuleParam, provideContextProvider, provideCrpcRequestContextProvider, provideReaderAidlServiceConnectionProvider));
      // The HandoffRpcClient wraps the single cached AidlWireClient. The reader controller and the
      // token provider share this one instance.
      this.provideHandoffRpcClient$handoffclient_publishProvider = DoubleCheck.provider(HandoffClientModule_ProvideHandoffRpcClient$handoffclient_publishFactory.create(handoffClientModuleParam, provideReaderAidlRpcClientProvider));
      this.provideTerminalStatusManagerProvider = DoubleCheck.provider(HandoffClientModule_ProvideTerminalStatusManagerFactory.create(handoffClientModuleParam));
      // Left unwrapped and later passed to the controller as a Provider. The module method
      // therefore runs on each get() from the controller, while every result is built from the
      // same cached TerminalStatusManager.
      this.provideHandoffRpcCallbackListener$handoffclient_publishProvider = HandoffClientModule_ProvideHandoffRpcCallbackListener$handoffclient_publishFactory.create(handoffClientModuleParam, provideTerminalStatusManagerProvider);
      this.provideReaderAppVersionProvider$handoffclient_publishProvider = DoubleCheck.provider(HandoffClientModule_ProvideReaderAppVersionProvider$handoffclient_publishFactory.create(handoffClientModuleParam, provideContextProvider));
      this.provideHandoffConnectionTokenProvider$handoffclient_publishProvider = DoubleCheck.provider(HandoffClientModule_ProvideHandoffConnectionTokenProvider$handoffclient_publishFactory.create(handoffClientModuleParam, provideHandoffRpcClient$handoffclient_publishProvider));
    }

    @Override
    public HandoffReaderController getHandoffReaderController() {
      // Builds a new controller on each call. The RPC client, status manager and version provider
      // come from cached providers. The Jackrabbit request factory, request context provider and
      // activity tracker come from direct module calls made each time. The callback listener is
      // passed as an unresolved provider.
      return HandoffClientModule_ProvideHandoffReaderController$handoffclient_publishFactory.provideHandoffReaderController$handoffclient_publish(handoffClientModule, provideHandoffRpcClient$handoffclient_publishProvider.get(), HandoffClientModule_ProvideJackrabbitApiRequestFactoryFactory.provideJackrabbitApiRequestFactory(handoffClientModule), HandoffClientModule_ProvideCrpcRequestContextProviderFactory.provideCrpcRequestContextProvider(handoffClientModule), HandoffClientModule_ProvideCurrentActivityTrackerFactory.provideCurrentActivityTracker(handoffClientModule), provideHandoffRpcCallbackListener$handoffclient_publishProvider, provideTerminalStatusManagerProvider.get(), provideReaderAppVersionProvider$handoffclient_publishProvider.get());
    }

    @Override
    public HandoffConnectionTokenProviderImpl getHandoffConnectionTokenProvider() {
      // Returns the same token provider on every call, because its provider is wrapped in
      // DoubleCheck.
      return provideHandoffConnectionTokenProvider$handoffclient_publishProvider.get();
    }
  }
}
