/*
 * Maps one row of the user settings table, taking every table and column name from DbContract; it
 * stores a number, a region, a custom-domain flag and push and SIP server values.
 */
package org.linphone.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.linphone.database.utils.DbContract.UserSettingsEntity.ID
import org.linphone.database.utils.DbContract.UserSettingsEntity.IS_CUSTOM_DOMAIN
import org.linphone.database.utils.DbContract.UserSettingsEntity.NUMBER
import org.linphone.database.utils.DbContract.UserSettingsEntity.PUSH_SERVER
import org.linphone.database.utils.DbContract.UserSettingsEntity.REGION
import org.linphone.database.utils.DbContract.UserSettingsEntity.SIP_SERVER
import org.linphone.database.utils.DbContract.UserSettingsEntity.TABLE_NAME

/**
 * Because id is a nullable Int, Room treats null as unset and generates the key on insert; the
 * other fields are var, so a loaded row can be edited and saved.
 */
@Entity(tableName = TABLE_NAME)
data class UserSettingsEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    val id: Int?,
    @ColumnInfo(name = NUMBER)
    var number: String,
    @ColumnInfo(name = REGION)
    var region: String,
    @ColumnInfo(name = IS_CUSTOM_DOMAIN)
    var isCustomDomain: Boolean,
    @ColumnInfo(name = PUSH_SERVER)
    var pushServer: String,
    @ColumnInfo(name = SIP_SERVER)
    var sipServer: String
)
