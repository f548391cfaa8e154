/*
 * Fills the apiRepository and userSettingsRepository fields of AssistantActivity by direct
 * assignment. Because of this, both fields must stay non-private, and the activity can rely on
 * them only after injectMembers has run.
 */
package org.linphone.assistant;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.linphone.api.data.ApiRepository;
import org.linphone.database.data.UserSettingsRepository;

public final class AssistantActivity_MembersInjector implements MembersInjector<AssistantActivity> {
  private final Provider<ApiRepository> apiRepositoryProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public AssistantActivity_MembersInjector(Provider<ApiRepository> apiRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.apiRepositoryProvider = apiRepositoryProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  public static MembersInjector<AssistantActivity> create(
      Provider<ApiRepository> apiRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new AssistantActivity_MembersInjector(apiRepositoryProvider, userSettingsRepositoryProvider);
  }

  @Override
  public void injectMembers(AssistantActivity instance) {
    // Each provider is queried once per injection, the API repository first. The static inject
    // methods let a caller set a single field from a value it already holds.
    injectApiRepository(instance, apiRepositoryProvider.get());
    injectUserSettingsRepository(instance, userSettingsRepositoryProvider.get());
  }

  public static void injectApiRepository(AssistantActivity instance,
      ApiRepository apiRepository) {
    instance.apiRepository = apiRepository;
  }

  public static void injectUserSettingsRepository(AssistantActivity instance,
      UserSettingsRepository userSettingsRepository) {
    instance.userSettingsRepository = userSettingsRepository;
  }
}
