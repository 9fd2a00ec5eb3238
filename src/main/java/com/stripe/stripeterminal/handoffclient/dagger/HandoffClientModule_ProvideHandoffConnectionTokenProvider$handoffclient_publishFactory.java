/*
 * Supplies a HandoffConnectionTokenProviderImpl by passing a HandoffRpcClient from its provider to
 * the module's provideHandoffConnectionTokenProvider$handoffclient_publish.
 * DaggerHandoffClientComponent wraps this factory in DoubleCheck, so there get() runs once per
 * component. Used on its own, every get() calls the module again.
 */
package com.stripe.stripeterminal.handoffclient.dagger;

import com.stripe.stripeterminal.handoffclient.HandoffConnectionTokenProviderImpl;
import com.stripe.stripeterminal.handoffclient.HandoffRpcClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HandoffClientModule_ProvideHandoffConnectionTokenProvider$handoffclient_publishFactory implements Factory<HandoffConnectionTokenProviderImpl> {
  private final HandoffClientModule module;

  private final Provider<HandoffRpcClient> handoffRpcClientProvider;

  public HandoffClientModule_ProvideHandoffConnectionTokenProvider$handoffclient_publishFactory(
      HandoffClientModule module, Provider<HandoffRpcClient> handoffRpcClientProvider) {
    this.module = module;
    this.handoffRpcClientProvider = handoffRpcClientProvider;
  }

  @Override
  public HandoffConnectionTokenProviderImpl get() {
    // The RPC client is resolved at call time, so the token provider receives whatever instance
    // the provider holds at that moment; in the component, that is the single cached client.
    return provideHandoffConnectionTokenProvider$handoffclient_publish(module, handoffRpcClientProvider.get());
  }

  public static HandoffClientModule_ProvideHandoffConnectionTokenProvider$handoffclient_publishFactory create(
      HandoffClientModule module, Provider<HandoffRpcClient> handoffRpcClientProvider) {
    return new HandoffClientModule_ProvideHandoffConnectionTokenProvider$handoffclient_publishFactory(module, handoffRpcClientProvider);
  }

  public static HandoffConnectionTokenProviderImpl provideHandoffConnectionTokenProvider$handoffclient_publish(
      HandoffClientModule instance, HandoffRpcClient handoffRpcClient) {
    // A null from the module throws NullPointerException here instead of passing into the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideHandoffConnectionTokenProvider$handoffclient_publish(handoffRpcClient));
  }
}
