/*
 * Supplies ApiRepository for injection. Each get() pulls a UserSettingsRepository, an ApiService
 * and a Context from the stored providers and passes them to ApiModule.provideApiRepository. The
 * constructor stores the providers without invoking them, so these dependencies are resolved only
 * when a repository is requested.
 */
package org.linphone.api.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.linphone.api.ApiService;
import org.linphone.api.data.ApiRepository;
import org.linphone.database.data.UserSettingsRepository;

public final class ApiModule_ProvideApiRepositoryFactory implements Factory<ApiRepository> {
  private final ApiModule module;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Context> contextProvider;

  public ApiModule_ProvideApiRepositoryFactory(ApiModule module,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<ApiService> apiServiceProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ApiRepository get() {
    return provideApiRepository(module, userSettingsRepositoryProvider.get(), apiServiceProvider.get(), contextProvider.get());
  }

  public static ApiModule_ProvideApiRepositoryFactory create(ApiModule module,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<ApiService> apiServiceProvider, Provider<Context> contextProvider) {
    return new ApiModule_ProvideApiRepositoryFactory(module, userSettingsRepositoryProvider, apiServiceProvider, contextProvider);
  }

  public static ApiRepository provideApiRepository(ApiModule instance,
      UserSettingsRepository userSettingsRepository, ApiService apiService, Context context) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so this factory never hands out a null repository. Callers that already hold the three
    // dependencies can use this static form directly.
    return Preconditions.checkNotNullFromProvides(instance.provideApiRepository(userSettingsRepository, apiService, context));
  }
}
