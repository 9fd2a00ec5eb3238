/*
 * Creates DeviceRoleLogUploader instances through its constructor from a device UUID string, a
 * role string and a ClientLoggerApi. Each get() reads all three providers and constructs a new
 * uploader, and this factory does no caching.
 */
package com.stripe.jvmcore.logging.terminal.log;

import com.stripe.proto.terminal.clientlogger.pub.api.ClientLoggerApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceRoleLogUploader_Factory implements Factory<DeviceRoleLogUploader> {
  /**
   * Both String providers have the same type, so their order in the constructor and in newInstance
   * matters. Swapping them would compile and would silently pass the role as the UUID.
   */
  private final Provider<String> deviceUuidProvider;

  private final Provider<String> roleProvider;

  private final Provider<ClientLoggerApi> clientLoggerApiProvider;

  public DeviceRoleLogUploader_Factory(Provider<String> deviceUuidProvider,
      Provider<String> roleProvider, Provider<ClientLoggerApi> clientLoggerApiProvider) {
    this.deviceUuidProvider = deviceUuidProvider;
    this.roleProvider = roleProvider;
    this.clientLoggerApiProvider = clientLoggerApiProvider;
  }

  @Override
  public DeviceRoleLogUploader get() {
    return newInstance(deviceUuidProvider.get(), roleProvider.get(), clientLoggerApiProvider.get());
  }

  public static DeviceRoleLogUploader_Factory create(Provider<String> deviceUuidProvider,
      Provider<String> roleProvider, Provider<ClientLoggerApi> clientLoggerApiProvider) {
    return new DeviceRoleLogUploader_Factory(deviceUuidProvider, roleProvider, clientLoggerApiProvider);
  }

  /**
   * Calls the constructor directly with no null check, so any null argument reaches
   * DeviceRoleLogUploader unchanged.
   */
  public static DeviceRoleLogUploader newInstance(String deviceUuid, String role,
      ClientLoggerApi clientLoggerApi) {
    return new DeviceRoleLogUploader(deviceUuid, role, clientLoggerApi);
  }
}
