/*
 * Dagger member injector for LoginFragment. It keeps a provider of UserSettingsRepository, and on
 * each injectMembers call it takes one value from the provider and writes it into the fragment's
 * userSettingsRepository field. create builds an injector around a provider, and
 * injectUserSettingsRepository sets the field from an instance the caller already has.
 */
package org.linphone.assistant;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.linphone.database.data.UserSettingsRepository;

public final class LoginFragment_MembersInjector
    implements MembersInjector<LoginFragment> {
  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public LoginFragment_MembersInjector(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  public static MembersInjector<LoginFragment> create(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new LoginFragment_MembersInjector(userSettingsRepositoryProvider);
  }

  @Override
  public void injectMembers(LoginFragment instance) {
    injectUserSettingsRepository(instance, userSettingsRepositoryProvider.get());
  }

  public static void injectUserSettingsRepository(LoginFragment instance,
      UserSettingsRepository userSettingsRepository) {
    instance.userSettingsRepository = userSettingsRepository;
  }
}
