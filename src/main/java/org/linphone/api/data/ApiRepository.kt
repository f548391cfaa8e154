/*
 * Declares the operations the app needs for per-user region and push-server settings, push token
 * registration and removal, device pairing, liveness and call confirmation requests, remote
 * provisioning and country data. Settings methods are plain synchronous calls. Network methods
 * return either a Retrofit Call, which the caller must execute or enqueue, or an RxJava Single,
 * which does nothing until it is subscribed.
 */
package org.linphone.api.data

import io.reactivex.Single
import okhttp3.ResponseBody
import org.linphone.api.model.CountryCode
import org.linphone.api.model.PushAndDomain
import org.linphone.api.model.RemoteProvisioningData
import org.linphone.assistant.model.CountryItem
import retrofit2.Call
import retrofit2.Response

interface ApiRepository {

    /**
     * Writes the user's region setting, which getRegion reads back for the same user name.
     */
    fun changeRegion(userName: String, region: String)

    fun changePushServer(userName: String, server: String)

    fun getRegion(userName: String): String

    fun getPushServer(userName: String): String

    fun requestPushAndProxyByRegion(
        server: String,
        countryCode: String
    ): Single<PushAndDomain>

    /**
     * Uses the push server stored for this phone number, while the OnDefaultServer variants always
     * target one fixed address.
     */
    fun registerPush(
        phoneNumber: String,
        firebaseKey: String,
        platform: String,
        environment: String
    ): Call<ResponseBody>

    fun registerPushOnDefaultServer(
        phoneNumber: String,
        firebaseKey: String,
        platform: String,
        environment: String
    ): Call<ResponseBody>

    fun unregisterPush(
        phoneNumber: String,
        firebaseKey: String,
        platform: String,
        environment: String
    ): Single<Response<ResponseBody>>

    fun unregisterPushOnDefaultServer(
        phoneNumber: String,
        firebaseKey: String,
        platform: String,
        environment: String
    ): Single<Response<ResponseBody>>

    /**
     * accountKey carries both the key and the server, split apart by the implementation.
     */
    fun addDevice(accountKey: String, deviceKey: String): Call<ResponseBody>

    fun notifyAlive(server: String, phoneNumber: String): Call<ResponseBody>

    fun confirmCall(server: String, callId: String): Call<ResponseBody>

    fun getCountryCodes(): Single<List<CountryCode>>

    /**
     * Returns null when no country has exactly this short name.
     */
    fun getCountryItemByShortName(shortName: String): CountryItem?

    fun getCountries(): List<CountryItem>

    fun requestRemoteProvisioning(url: String): Single<RemoteProvisioningData>
}
