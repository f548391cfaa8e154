/*
 * Contract for storing and reading per-account settings keyed by the user's number, covering the
 * SIP and push servers, the region and a custom domain flag. The Room-backed implementation also
 * supplies fallback values when a server setting has no row.
 */
package org.linphone.database.data

import org.linphone.database.model.UserSettingsEntity

interface UserSettingsRepository {
    fun addUser(userSettingsEntity : UserSettingsEntity): Long

    fun updateUserSipServer(userName: String, sipServer: String)

    fun isUserAccountExists(userDomainNumber: String): Boolean

    fun updateUserPushServer(userName: String, pushServer: String)

    /**
     * Renames an account's key, so later lookups must use newNumber.
     */
    fun updateUserNumber(oldNumber: String, newNumber: String)

    fun updateUserRegion(userName: String, region: String)

    fun getUserRegion(userName: String): String

    fun setIsCustomDomain(value: Boolean, number: String)

    fun isCustomDomain(number: String): Boolean

    fun getSipServer(number: String): String

    fun getPushServer(number: String): String

    fun getUserSettings(number: String): UserSettingsEntity?

    fun getUsers(): List<UserSettingsEntity>

    fun getUsersSize(): Int

    fun deleteUser(number: String)
}
