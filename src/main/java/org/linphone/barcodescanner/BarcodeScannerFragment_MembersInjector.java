/*
 * Dagger member injector for BarcodeScannerFragment. It holds a provider of ApiRepository, and on
 * injectMembers it assigns one value from the provider to the fragment's package-visible
 * apiRepository field. The fragment asks for this injection in onCreateView, before any scanned
 * pair is sent with addDevice.
 */
package org.linphone.barcodescanner;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.linphone.api.data.ApiRepository;

public final class BarcodeScannerFragment_MembersInjector
    implements MembersInjector<BarcodeScannerFragment> {
  private final Provider<ApiRepository> apiRepositoryProvider;

  public BarcodeScannerFragment_MembersInjector(Provider<ApiRepository> apiRepositoryProvider) {
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  public static MembersInjector<BarcodeScannerFragment> create(
      Provider<ApiRepository> apiRepositoryProvider) {
    return new BarcodeScannerFragment_MembersInjector(apiRepositoryProvider);
  }

  @Override
  public void injectMembers(BarcodeScannerFragment instance) {
    injectApiRepository(instance, apiRepositoryProvider.get());
  }

  public static void injectApiRepository(BarcodeScannerFragment instance,
      ApiRepository apiRepository) {
    instance.apiRepository = apiRepository;
  }
}
