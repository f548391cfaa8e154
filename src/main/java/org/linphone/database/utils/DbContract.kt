package org.linphone.database.utils

object DbContract {
    /**
     * Stored table and column names; changing any value stops existing rows from being found.
     */
    object UserSettingsEntity {
        const val TABLE_NAME = "user_settings_table"
        const val ID = "user_settings_id"
        const val NUMBER = "user_settings_number"
        const val REGION = "user_settings_region"
        const val IS_CUSTOM_DOMAIN = "user_settings_custom_domain"
        const val SIP_SERVER = "user_settings_sip_server"
        const val PUSH_SERVER = "user_settings_push_server"
    }
}
