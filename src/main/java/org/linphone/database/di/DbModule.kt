/*
 * Provides, as singletons, the Room database stored as user_database, its user settings DAO, and a
 * repository built from that DAO and the context, so each provider depends on the previous one.
 */
package org.linphone.database.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import org.linphone.database.AppDatabase
import org.linphone.database.dao.UserSettingsDao
import org.linphone.database.data.UserSettingsRepository
import org.linphone.database.data.UserSettingsRepositoryImpl

@Module
class DbModule {
    @Provides
    @Singleton
    fun provideAppDatabase(context: Context): AppDatabase {
        // The empty addMigrations call registers no migration, so raising the schema version needs
        // migrations added here.
        return Room.databaseBuilder(context, AppDatabase::class.java, "user_database")
            .addMigrations()
            .build()
    }

    @Provides
    @Singleton
    fun provideUserSettingsDao(appDatabase: AppDatabase): UserSettingsDao {
        return appDatabase.userSettingsDao
    }

    @Provides
    @Singleton
    fun provideUserSettingsRepository(
        userSettingsDao: UserSettingsDao,
        context: Context
    ): UserSettingsRepository {
        return UserSettingsRepositoryImpl(userSettingsDao, context)
    }
}
