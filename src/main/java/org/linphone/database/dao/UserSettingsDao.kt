/*
 * Room queries over UserSettingsEntity for lookups, counts, single-column updates and deletion,
 * all keyed by the user_domain_number column. Each update or delete matches rows by that number,
 * so a number with no row changes nothing.
 */
package org.linphone.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import org.linphone.database.model.UserSettingsEntity

@Dao
interface UserSettingsDao {
    /**
     * Returns the number of matching rows, and callers treat any value above zero as the account
     * existing.
     */
    @Query("SELECT count(*) FROM UserSettingsEntity WHERE user_domain_number = :userDomainNumber")
    fun isUserAccountExists(userDomainNumber: String): Long

    /**
     * On a key conflict the old row is replaced instead of the insert failing, and the returned
     * Long is the inserted row ID.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addUser(userSettingsEntity: UserSettingsEntity): Long

    @Query("SELECT * FROM UserSettingsEntity")
    fun getUsers(): List<UserSettingsEntity>

    @Query("SELECT count(*) from UserSettingsEntity")
    fun getUsersCount(): Int

    /**
     * Returns null when no row has this number.
     */
    @Query("SELECT * FROM UserSettingsEntity WHERE user_domain_number = :number")
    fun getUserSettings(number: String): UserSettingsEntity?

    @Query("UPDATE UserSettingsEntity SET sip_server = :sipServer WHERE user_domain_number = :userName")
    fun updateSipServer(userName: String, sipServer: String)

    @Query("UPDATE UserSettingsEntity SET push_server = :pushServer WHERE user_domain_number = :userName")
    fun updatePushServer(userName: String, pushServer: String)

    /**
     * Returns the number of rows renamed, which is zero when oldNumber has no row.
     */
    @Query("UPDATE UserSettingsEntity SET user_domain_number = :newNumber WHERE user_domain_number = :oldNumber")
    fun updateUserNumber(oldNumber: String, newNumber: String) : Int

    /**
     * The parameter order here is region first, unlike the other setters.
     */
    @Query("UPDATE UserSettingsEntity SET user_region = :region WHERE user_domain_number = :userName")
    fun updateUserRegion(region: String, userName: String)

    @Query("SELECT user_region FROM UserSettingsEntity WHERE user_domain_number = :userName")
    fun getUserRegion(userName: String): String

    @Query("UPDATE UserSettingsEntity SET is_custom_domain = :value WHERE user_domain_number = :number")
    fun setIsCustomDomain(value: Boolean, number: String)

    @Query("SELECT is_custom_domain FROM UserSettingsEntity WHERE user_domain_number = :number")
    fun isCustomDomain(number: String): Boolean

    @Query("DELETE FROM UserSettingsEntity WHERE user_domain_number = :number")
    fun deleteUser(number: String)
}
