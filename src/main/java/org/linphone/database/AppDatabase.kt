/*
 * Room database at schema version 1 that holds only the user settings table and exposes its DAO.
 */
package org.linphone.database

import androidx.room.Database
import androidx.room.RoomDatabase

import org.linphone.database.dao.UserSettingsDao
import org.linphone.database.model.UserSettingsEntity

@Database(version = 1, entities = [UserSettingsEntity::class]  )
abstract class AppDatabase : RoomDatabase() {
    abstract val userSettingsDao: UserSettingsDao
}
