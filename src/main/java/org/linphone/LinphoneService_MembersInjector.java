/*
 * Fills LinphoneService's userSettingsRepository and apiRepository fields from two Dagger
 * providers. injectMembers asks each provider for a value at the moment it is called, so each
 * provider's scope decides whether the service gets a shared or a new instance. The static inject
 * methods let a caller set a single field directly.
 */
package org.linphone;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.linphone.api.data.ApiRepository;
import org.linphone.database.data.UserSettingsRepository;

public final class LinphoneService_MembersInjector implements MembersInjector<LinphoneService> {
  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  public LinphoneService_MembersInjector(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  public static MembersInjector<LinphoneService> create(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new LinphoneService_MembersInjector(userSettingsRepositoryProvider, apiRepositoryProvider);
  }

  @Override
  public void injectMembers(LinphoneService instance) {
    // Writes the fields directly, so both fields must be non-private and reachable from this
    // package.
    injectUserSettingsRepository(instance, userSettingsRepositoryProvider.get());
    injectApiRepository(instance, apiRepositoryProvider.get());
  }

  public static void injectUserSettingsRepository(LinphoneService instance,
      UserSettingsRepository userSettingsRepository) {
    instance.userSettingsRepository = userSettingsRepository;
  }

  public static void injectApiRepository(LinphoneService instance, ApiRepository apiRepository) {
    instance.apiRepository = apiRepository;
  }
}
