package org.linphone.api.di

import android.content.Context
import android.os.Handler
import android.os.Looper
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import org.linphone.api.ApiService
import org.linphone.api.data.ApiRepository
import org.linphone.api.data.ApiRepositoryImpl
import org.linphone.database.data.UserSettingsRepository
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class ApiModule {
    @Provides
    @Singleton
    fun provideApiService(): ApiService {
        // Every call names its full URL, so the base URL only anchors relative paths.
        return Retrofit.Builder()
            .baseUrl(ApiService.ENDPOINT_PUSH)
            // Callbacks touch views, so they run on the main thread on every platform.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    @Provides
    @Singleton
    fun provideApiRepository(
        userSettingsRepository: UserSettingsRepository,
        apiService: ApiService,
        context: Context
    ): ApiRepository {
        return ApiRepositoryImpl(userSettingsRepository, apiService, context)
    }
}
