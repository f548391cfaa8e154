package org.linphone.api.model

/**
 * The account that a remote provisioning address hands out; names follow the server's JSON.
 */
data class RemoteProvisioningData(val push_server: String, val network: Network, val account: Account) {
    data class Network(val transport: String, val stun: String)

    data class Account(val number: String, val password: String, val host: String)
}
