/*
 * Holds a country's name with its alpha2Code; as a data class, equality compares both.
 */
package org.linphone.api.model

data class CountryCode(val name: String, val alpha2Code: String)
