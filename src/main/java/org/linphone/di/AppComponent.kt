/*
 * Defines the singleton Dagger graph built from AppModule, DbModule and ApiModule. The listed
 * service, activity and fragments get their fields filled through the inject overloads, and the
 * getters hand the repositories and DAO directly to any caller holding the component.
 */
package org.linphone.di

import dagger.Component
import javax.inject.Singleton
import org.linphone.AccountPreferencesFragment
import org.linphone.LinphoneService
import org.linphone.api.data.ApiRepository
import org.linphone.api.di.ApiModule
import org.linphone.assistant.AssistantActivity
import org.linphone.assistant.LoginFragment
import org.linphone.assistant.RemoteProvisioningFragment
import org.linphone.barcodescanner.BarcodeScannerFragment
import org.linphone.database.dao.UserSettingsDao
import org.linphone.database.data.UserSettingsRepository
import org.linphone.database.di.DbModule

@Singleton
@Component(
    modules = [
        AppModule::class, DbModule::class, ApiModule::class
    ]
)
interface AppComponent {
    // Inject dependencies into LinphoneService
    fun inject(linphoneService: LinphoneService)

    // Inject dependencies into AssistantActivity
    fun inject(assistantActivity: AssistantActivity)

    // Inject dependencies into accountPreferencesFragment
    fun inject(accountPreferencesFragment: AccountPreferencesFragment)

    // Inject dependencies into loginFragment
    fun inject(loginFragment: LoginFragment)

    // Inject dependencies into remoteProvisioningFragment
    fun inject(remoteProvisioningFragment: RemoteProvisioningFragment)

    // Inject dependencies into barcodeScannerFragment
    fun inject(barcodeScannerFragment: BarcodeScannerFragment)

    /**
     * Returns the same repository instance that injected classes receive, because its provider is
     * singleton-scoped.
     */
    fun getUserSettingsRepository(): UserSettingsRepository

    /**
     * Returns the DAO taken from the single database instance, which the repository also uses.
     */
    fun getUserSettingsDao(): UserSettingsDao

    fun getApiRepository(): ApiRepository
}
