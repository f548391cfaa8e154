/*
 * Implements the repository by passing settings to UserSettingsRepository and requests to
 * ApiService, with a few conversions in between. Push registration and removal look up the user's
 * stored push server and turn it into a full URL through pushAddress, while the default-server
 * variants use fixed URLs. Country lists come from a bundled JSON asset, which is read and parsed
 * again on every request with no caching.
 */
package org.linphone.api.data

import android.content.Context
import android.os.Build
import io.reactivex.Single
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.linphone.api.ApiService
import org.linphone.api.model.CountryCode
import org.linphone.api.model.PushAndDomain
import org.linphone.api.model.RemoteProvisioningData
import org.linphone.assistant.model.CountryItem
import org.linphone.database.data.UserSettingsRepository
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

/**
 * Keeps no state beyond its three dependencies, so every stored value lives in
 * UserSettingsRepository.
 */
class ApiRepositoryImpl(
    private val userSettingsRepository: UserSettingsRepository,
    private val apiService: ApiService,
    private val context: Context
) : ApiRepository {

    override fun changeRegion(userName: String, region: String) {
        // A region is saved through the SIP-server setter, and getRegion reads it with
        // getUserRegion.
        userSettingsRepository.updateUserSipServer(userName, region)
    }

    override fun changePushServer(userName: String, server: String) {
        userSettingsRepository.updateUserPushServer(userName, server)
    }

    override fun getRegion(userName: String): String {
        return userSettingsRepository.getUserRegion(userName)
    }

    override fun getPushServer(userName: String): String {
        return userSettingsRepository.getPushServer(userName)
    }

    override fun requestPushAndProxyByRegion(
        server: String,
        countryCode: String
    ): Single<PushAndDomain> {
        return apiService.requestPushAndProxyByCountry(server, countryCode)
    }

    override fun registerPush(
        phoneNumber: String,
        firebaseKey: String,
        platform: String,
        environment: String
    ): Call<ResponseBody> {
        // The stored server is read now, on the calling thread, before the returned Call is
        // executed.
        val server = pushAddress(userSettingsRepository.getPushServer(phoneNumber), ApiService.PATH_TOKEN_UPDATE)
        return apiService.push(server, phoneNumber, firebaseKey, platform, environment)
    }

    /**
     * A stored push server keeps its own scheme; one stored without a scheme is reached over HTTPS.
     */
    private fun pushAddress(server: String, path: String): String {
        return if (server.startsWith("http")) {
            server + path
        } else {
            ApiService.ENDPOINT_HTTPS + server + path
        }
    }

    override fun registerPushOnDefaultServer(
        phoneNumber: String,
        firebaseKey: String,
        platform: String,
        environment: String
    ): Call<ResponseBody> {
        // Ignores the user's stored push server and always posts to one fixed update URL.
        return apiService.push("https://push.intercom.example/token/update", phoneNumber, firebaseKey, platform, environment)
    }

    override fun unregisterPush(
        phoneNumber: String,
        firebaseKey: String,
        platform: String,
        environment: String
    ): Single<Response<ResponseBody>> {
        // fromCallable delays the settings read until subscription, and flatMap starts the disable
        // request only after the server is known. An exception thrown by the read reaches the
        // subscriber as an error.
        return Single.fromCallable {
            userSettingsRepository.getPushServer(
                phoneNumber
            )
        }
            .flatMap { server ->
                Timber.v(
                    "Server %s %s",
                    server,
                    userSettingsRepository.getUsers()[0].pushServer
                )

                // Builds the disable URL the same way registerPush builds its update URL.
                val newServer = pushAddress(server, ApiService.PATH_TOKEN_DISABLE)

                Timber.v("Server %s %s", newServer, server)
                apiService.pushDisable(newServer, phoneNumber, firebaseKey, platform, environment)
            }
    }

    override fun unregisterPushOnDefaultServer(
        phoneNumber: String,
        firebaseKey: String,
        platform: String,
        environment: String
    ): Single<Response<ResponseBody>> {
        // Like registerPushOnDefaultServer, this skips the stored server and always uses one fixed
        // disable URL.
        return apiService.pushDisable(
            "https://push.intercom.example/token/disable",
            phoneNumber,
            firebaseKey,
            platform,
            environment
        )
    }

    override fun addDevice(accountKey: String, deviceKey: String): Call<ResponseBody> {

        // accountKey is expected to be a key and a server separated by a space. For example, "abc
        // srv" gives key "abc" and server "srv". Without a space, index 1 does not exist and the
        // call throws.
        val keyAndServer = accountKey.split(" ")
        Timber.v("Account key %s devicekey %s", keyAndServer[0], deviceKey)

        // ApiService.addDevice takes the server first, then the account key, then the device key.
        return apiService.addDevice(keyAndServer[1], keyAndServer[0], deviceKey)
    }

    override fun notifyAlive(server: String, phoneNumber: String): Call<ResponseBody> {
        return apiService.notifyAlive(server, phoneNumber)
    }

    override fun confirmCall(server: String, callId: String): Call<ResponseBody> {
        return apiService.confirmCall(server, callId)
    }

    override fun getCountryCodes(): Single<List<CountryCode>> {
        // Fetches the list from a fixed external URL, unlike getCountries, which reads the local
        // asset.
        return apiService.getCountryCodesList("https://restcountries.eu/rest/v2/all")
    }

    private fun getCountryItems(): JSONArray? {
        return try {
            // Returns null when the asset text is not valid JSON.
            JSONArray(getCountriesFileData()!!)
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    private fun getCodeCountry(): String {
        val countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0].country
        } else {
            context.resources.configuration.locale.country
        }
        return countryCode.lowercase(Locale.getDefault())
    }

    override fun getCountryItemByShortName(shortName: String): CountryItem? {
        // Parses the whole asset on every lookup and returns the first item whose short name
        // matches exactly, including case.
        for (countryItem in getCountryDataFromJSON()) {
            if (shortName == countryItem.shortName) {
                return countryItem
            }
        }
        return null
    }

    override fun getCountries(): List<CountryItem> {
        return getCountryDataFromJSON()
    }

    private fun getCountryDataFromJSON(): ArrayList<CountryItem> {
        val countryItemsArrayList = arrayListOf<CountryItem>()

        try {
            val countryItems = getCountryItems()!!

            // Each element must have name, short_name, sip and push as strings. A missing key
            // throws JSONException, which ends the loop, and the items added before it are still
            // returned.
            for (i in 0 until countryItems.length()) {
                val country: JSONObject = countryItems.getJSONObject(i)
                val name = country.getString("name")
                val shortName = country.getString("short_name")
                val sip = country.getString("sip")
                val push = country.getString("push")

                countryItemsArrayList.add(CountryItem(name, shortName, sip, push))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return countryItemsArrayList
    }

    /**
     * Joins the asset's lines without their line breaks, which JSON parsing does not need. Returns
     * null if the asset cannot be opened or read.
     */
    private fun getCountriesFileData(): String? {
        val assetManager = context.assets
        var input: InputStream? = null
        var ret: String? = null
        try {
            input = assetManager.open("countries/countries.json")
            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(input))
            var str = br.readLine()
            while (str != null) {
                sb.append(str)
                str = br.readLine()
            }
            br.close()
            ret = sb.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ret
    }

    override fun requestRemoteProvisioning(url: String): Single<RemoteProvisioningData> {
        // Takes a complete URL from the caller, unlike the push calls, which build theirs from
        // stored settings.
        return apiService.requestRemoteProvisioning(url)
    }
}
