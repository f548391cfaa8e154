/*
 * Dagger member injector for RemoteProvisioningFragment. It holds a provider of ApiRepository, and
 * on injectMembers it takes a value from the provider and assigns it to the fragment's
 * package-visible apiRepository field. The fragment triggers this through the app component in
 * onCreate, so the field is set before any click uses it.
 */
package org.linphone.assistant;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.linphone.api.data.ApiRepository;

public final class RemoteProvisioningFragment_MembersInjector
    implements MembersInjector<RemoteProvisioningFragment> {
  private final Provider<ApiRepository> apiRepositoryProvider;

  public RemoteProvisioningFragment_MembersInjector(
      Provider<ApiRepository> apiRepositoryProvider) {
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  public static MembersInjector<RemoteProvisioningFragment> create(
      Provider<ApiRepository> apiRepositoryProvider) {
    return new RemoteProvisioningFragment_MembersInjector(apiRepositoryProvider);
  }

  @Override
  public void injectMembers(RemoteProvisioningFragment instance) {
    injectApiRepository(instance, apiRepositoryProvider.get());
  }

  public static void injectApiRepository(RemoteProvisioningFragment instance,
      ApiRepository apiRepository) {
    instance.apiRepository = apiRepository;
  }
}
