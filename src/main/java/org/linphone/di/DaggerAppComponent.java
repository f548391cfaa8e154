/*
 * Builds the application's object graph from three modules. Only AppModule must be given, and
 * DbModule and ApiModule fall back to new instances. The constructor wires providers in dependency
 * order: context, database, DAO, settings repository, API service and finally the API repository,
 * which draws on the settings repository, the service and the context. Every provider is wrapped
 * in DoubleCheck, so the first get() runs the module method and later calls return that same
 * object. The inject methods and getters all read these shared providers, so every target sees the
 * same instances.
 */
package org.linphone.di;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.linphone.AccountPreferencesFragment;
import org.linphone.AccountPreferencesFragment_MembersInjector;
import org.linphone.LinphoneService;
import org.linphone.LinphoneService_MembersInjector;
import org.linphone.api.ApiService;
import org.linphone.api.data.ApiRepository;
import org.linphone.api.di.ApiModule;
import org.linphone.api.di.ApiModule_ProvideApiRepositoryFactory;
import org.linphone.api.di.ApiModule_ProvideApiServiceFactory;
import org.linphone.assistant.AssistantActivity;
import org.linphone.assistant.AssistantActivity_MembersInjector;
import org.linphone.assistant.LoginFragment;
import org.linphone.assistant.LoginFragment_MembersInjector;
import org.linphone.assistant.RemoteProvisioningFragment;
import org.linphone.assistant.RemoteProvisioningFragment_MembersInjector;
import org.linphone.barcodescanner.BarcodeScannerFragment;
import org.linphone.barcodescanner.BarcodeScannerFragment_MembersInjector;
import org.linphone.database.AppDatabase;
import org.linphone.database.dao.UserSettingsDao;
import org.linphone.database.data.UserSettingsRepository;
import org.linphone.database.di.DbModule;

/**
 * The AppComponent implementation in the shape Dagger gives it: every binding is @Singleton, so
 * each provider is wrapped once in DoubleCheck, and fields are set through the MembersInjectors.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each field holds a DoubleCheck wrapper, so nothing is created until its first get().
   */
  private Provider<Context> provideContextProvider;

  private Provider<AppDatabase> provideAppDatabaseProvider;

  private Provider<UserSettingsDao> provideUserSettingsDaoProvider;

  private Provider<UserSettingsRepository> provideUserSettingsRepositoryProvider;

  private Provider<ApiService> provideApiServiceProvider;

  private Provider<ApiRepository> provideApiRepositoryProvider;

  private DaggerAppComponent(final AppModule appModuleParam, final DbModule dbModuleParam,
      ApiModule apiModuleParam) {
    // The lambdas read the provider fields only when called, so they may refer to providers
    // assigned on later lines.
    this.provideContextProvider = singleton(() -> appModuleParam.provideContext());
    this.provideAppDatabaseProvider = singleton(() -> dbModuleParam.provideAppDatabase(provideContextProvider.get()));
    this.provideUserSettingsDaoProvider = singleton(() -> dbModuleParam.provideUserSettingsDao(provideAppDatabaseProvider.get()));
    this.provideUserSettingsRepositoryProvider = singleton(() -> dbModuleParam.provideUserSettingsRepository(provideUserSettingsDaoProvider.get(), provideContextProvider.get()));
    this.provideApiServiceProvider = DoubleCheck.provider(ApiModule_ProvideApiServiceFactory.create(apiModuleParam));
    // Unlike the lambdas, the factory receives provider objects right away, so those three fields
    // must be assigned above this line; moving it up would pass nulls.
    this.provideApiRepositoryProvider = DoubleCheck.provider(ApiModule_ProvideApiRepositoryFactory.create(apiModuleParam, provideUserSettingsRepositoryProvider, provideApiServiceProvider, provideContextProvider));
  }

  private static <T> Provider<T> singleton(Provider<T> provider) {
    // Wraps a lambda in the same DoubleCheck used for the factory providers.
    return DoubleCheck.provider(provider);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(LinphoneService linphoneService) {
    // A new MembersInjector is built on each call, but it pulls from the shared providers, so the
    // instances are the same every time.
    LinphoneService_MembersInjector.create(provideUserSettingsRepositoryProvider, provideApiRepositoryProvider).injectMembers(linphoneService);
  }

  @Override
  public void inject(AssistantActivity assistantActivity) {
    AssistantActivity_MembersInjector.create(provideApiRepositoryProvider, provideUserSettingsRepositoryProvider).injectMembers(assistantActivity);
  }

  @Override
  public void inject(AccountPreferencesFragment accountPreferencesFragment) {
    AccountPreferencesFragment_MembersInjector.create(provideUserSettingsRepositoryProvider, provideApiRepositoryProvider).injectMembers(accountPreferencesFragment);
  }

  @Override
  public void inject(LoginFragment loginFragment) {
    // LoginFragment receives only the settings repository.
    LoginFragment_MembersInjector.create(provideUserSettingsRepositoryProvider).injectMembers(loginFragment);
  }

  @Override
  public void inject(RemoteProvisioningFragment remoteProvisioningFragment) {
    RemoteProvisioningFragment_MembersInjector.create(provideApiRepositoryProvider).injectMembers(remoteProvisioningFragment);
  }

  @Override
  public void inject(BarcodeScannerFragment barcodeScannerFragment) {
    BarcodeScannerFragment_MembersInjector.create(provideApiRepositoryProvider).injectMembers(barcodeScannerFragment);
  }

  @Override
  public UserSettingsRepository getUserSettingsRepository() {
    // The first call creates the whole chain in turn: context, database, DAO, then the repository.
    return provideUserSettingsRepositoryProvider.get();
  }

  @Override
  public UserSettingsDao getUserSettingsDao() {
    // The same DAO instance the repository was built with.
    return provideUserSettingsDaoProvider.get();
  }

  @Override
  public ApiRepository getApiRepository() {
    return provideApiRepositoryProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private DbModule dbModule;

    private ApiModule apiModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // A null module fails here, at set time, rather than during build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder dbModule(DbModule dbModule) {
      this.dbModule = Preconditions.checkNotNull(dbModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public AppComponent build() {
      // build throws when no AppModule was set, since nothing could supply the context otherwise.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // The defaults are created inside build, so a builder reused without them gets fresh modules
      // each time.
      if (dbModule == null) {
        this.dbModule = new DbModule();
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerAppComponent(appModule, dbModule, apiModule);
    }
  }
}
