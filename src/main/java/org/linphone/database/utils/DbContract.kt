/*
 * Holds the table and column names used by the user settings entity annotations, so editing a
 * constant here changes the stored schema.
 */
package org.linphone.database.utils

object DbContract {
    object UserSettingsEntity {
        const val TABLE_NAME = "UserSettingsEntity"
        const val ID = "user_settings_id"
        const val NUMBER = "user_domain_number"
        const val REGION = "user_region"
        const val IS_CUSTOM_DOMAIN = "is_custom_domain"
        const val SIP_SERVER = "sip_server"
        const val PUSH_SERVER = "push_server"
    }
}
