/*
 * Holds one country's display name, short name, SIP and push server values.
 */
package org.linphone.assistant.model

data class CountryItem(
    val name: String,
    val shortName: String,
    val sip: String,
    val push: String
)
