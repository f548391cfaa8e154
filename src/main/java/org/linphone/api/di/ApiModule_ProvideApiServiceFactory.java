/*
 * Supplies ApiService for injection by calling ApiModule.provideApiService on each get(), throwing
 * a NullPointerException if that method returns null.
 */
package org.linphone.api.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.linphone.api.ApiService;

public final class ApiModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final ApiModule module;

  public ApiModule_ProvideApiServiceFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public ApiService get() {
    // The factory caches nothing, so each call reaches the module method again.
    return provideApiService(module);
  }

  public static ApiModule_ProvideApiServiceFactory create(ApiModule module) {
    return new ApiModule_ProvideApiServiceFactory(module);
  }

  public static ApiService provideApiService(ApiModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideApiService());
  }
}
