/*
 * Fills the two injected fields of AccountPreferencesFragment. injectMembers asks each provider
 * for an instance and passes it to a static setter that writes the package-private field directly,
 * which is why those fields cannot be private.
 */
package org.linphone;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.linphone.api.data.ApiRepository;
import org.linphone.database.data.UserSettingsRepository;

public final class AccountPreferencesFragment_MembersInjector
    implements MembersInjector<AccountPreferencesFragment> {
  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  public AccountPreferencesFragment_MembersInjector(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static MembersInjector<AccountPreferencesFragment> create(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new AccountPreferencesFragment_MembersInjector(userSettingsRepositoryProvider, apiRepositoryProvider);
  }

  @Override
  public void injectMembers(AccountPreferencesFragment instance) {
    // Each call asks both providers anew; whether fragments then share one repository depends on
    // how the providers are scoped.
    injectUserSettingsRepository(instance, userSettingsRepositoryProvider.get());
    injectApiRepository(instance, apiRepositoryProvider.get());
  }

  public static void injectUserSettingsRepository(AccountPreferencesFragment instance,
      UserSettingsRepository userSettingsRepository) {
    instance.userSettingsRepository = userSettingsRepository;
  }

  public static void injectApiRepository(AccountPreferencesFragment instance,
      ApiRepository apiRepository) {
    instance.apiRepository = apiRepository;
  }
}
