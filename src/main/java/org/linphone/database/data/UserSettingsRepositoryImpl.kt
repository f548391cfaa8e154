/*
 * Implements the settings repository by delegating to UserSettingsDao, adding logging, converting
 * counts to booleans and supplying defaults for missing server settings. Most methods are single
 * DAO calls, and only getSipServer and getPushServer read a whole row to pick one field or a
 * fallback. These are synchronous DAO calls, so each one runs on the calling thread.
 */
package org.linphone.database.data

import android.content.Context

import org.linphone.R
import org.linphone.database.dao.UserSettingsDao
import org.linphone.database.model.UserSettingsEntity

import timber.log.Timber

class UserSettingsRepositoryImpl (private val userSettingsDao: UserSettingsDao, private val context: Context): UserSettingsRepository {
    override fun addUser(userSettingsEntity: UserSettingsEntity): Long {
        return userSettingsDao.addUser(userSettingsEntity)
    }

    override fun updateUserSipServer(userName: String, sipServer: String) {
        Timber.v("Updated regions is %s", sipServer)
        userSettingsDao.updateSipServer(userName, sipServer)
    }

    override fun isUserAccountExists(userDomainNumber: String): Boolean {
        // The count query runs twice, once for the log line and once for the result.
        Timber.v("User account size %d name %s", userSettingsDao.isUserAccountExists(userDomainNumber), userDomainNumber)
        return userSettingsDao.isUserAccountExists(userDomainNumber) > 0
    }

    override fun updateUserPushServer(userName: String, pushServer: String) {
        userSettingsDao.updatePushServer(userName, pushServer)
    }

    override fun updateUserRegion(userName: String, region: String) {
        // The DAO takes region before userName, so the arguments are swapped here.
        userSettingsDao.updateUserRegion(region, userName)
    }

    override fun getUserRegion(userName: String): String {
        return userSettingsDao.getUserRegion(userName)
    }

    override fun setIsCustomDomain(value: Boolean, number: String) {
        userSettingsDao.setIsCustomDomain(value, number)
    }

    override fun isCustomDomain(number: String): Boolean {
        return userSettingsDao.isCustomDomain(number)
    }

    override fun getSipServer(number: String): String {
        val userSettingsEntity = userSettingsDao.getUserSettings(number)
        // A missing row yields an empty string, not null.
        return userSettingsEntity?.sipServer ?: ""
    }

    override fun getPushServer(number: String): String {
        val userSettingsEntity = userSettingsDao.getUserSettings(number)
        // With no row, the eu_push_server string resource is returned, so callers always get a
        // push server value.
        return userSettingsEntity?.pushServer ?: context.getString(R.string.eu_push_server)
    }

    override fun updateUserNumber(oldNumber: String, newNumber: String) {
        // size is the number of rows the DAO renamed, and it is only logged.
        val size = userSettingsDao.updateUserNumber(oldNumber, newNumber)
        Timber.v("New number is %s oldNumber %s newNumber %s", size, oldNumber, newNumber)
    }

    override fun getUserSettings(number: String): UserSettingsEntity? {
        return userSettingsDao.getUserSettings(number)
    }

    override fun getUsers(): List<UserSettingsEntity> {
        return userSettingsDao.getUsers()
    }

    override fun getUsersSize(): Int {
        return userSettingsDao.getUsersCount()
    }

    override fun deleteUser(number: String) {
        userSettingsDao.deleteUser(number)
    }
}
