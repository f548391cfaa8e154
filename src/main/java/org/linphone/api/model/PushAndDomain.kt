/*
 * Pairs a push value with a domain; as a data class, equality and hashing compare both.
 */
package org.linphone.api.model

data class PushAndDomain(val push: String, val domain: String)
