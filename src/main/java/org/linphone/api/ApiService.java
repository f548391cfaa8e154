/*
 * Declares the Retrofit HTTP calls the app makes to its push and SIP back ends, and keeps the form
 * keys and URL pieces they share as constants. Push registration and push disabling post form
 * fields to a full URL that the caller supplies. Device, liveness and call-confirm requests post
 * to an HTTPS URL built from a bare host name. Provisioning data, country codes and per-country
 * push and proxy settings are read with GET. Call results run only when executed or enqueued,
 * while Single results run when subscribed.
 */
package org.linphone.api;

import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;

import org.linphone.api.model.CountryCode;
import org.linphone.api.model.PushAndDomain;
import org.linphone.api.model.RemoteProvisioningData;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Form keys sent by push and pushDisable; VALUE_ENVIRONMENT and VALUE_PLATFORM_ANDROID are
     * string values for the environment and platform keys.
     */
    String FIELD_PHONE_NUMBER = "phoneNumber";
    String FIELD_ENVIRONMENT = "enviroment";
    String VALUE_ENVIRONMENT = "sandbox";
    String FIELD_PLATFORM = "platform";
    String VALUE_PLATFORM_ANDROID = "android";
    String FIELD_FIREBASE_KEY = "firebaseToken";

    /**
     * PATH_ADD_DEVICE is joined into the addDevice URL after the SIP host.
     */
    String PATH_ADD_DEVICE = "/api/v1/add_device";
    String PATH_TOKEN_UPDATE = "/token/update";
    String PATH_TOKEN_DISABLE = "/token/disable";

    /**
     * ENDPOINT_HTTPS prefixes the annotated URLs below, so each {server} argument must be a bare
     * host with no scheme: host h is sent as https scheme + h + /api/v1/softphone/live.
     * LoginFragment prefills its domain field with ENDPOINT_SIP.
     */
    String ENDPOINT_HTTP = "http://";
    String ENDPOINT_HTTPS = "https://";
    String ENDPOINT_PUSH = "http://push.vendor.example/";
    String ENDPOINT_SIP = "sip.vendor.example";

    boolean release = false;

    @FormUrlEncoded
    @POST
    Call<ResponseBody> push(@Url String server,
                            @Field(FIELD_PHONE_NUMBER) String phone,
                            @Field(FIELD_FIREBASE_KEY) String firebaseToken,
                            @Field(FIELD_PLATFORM) String platform,
                            @Field(FIELD_ENVIRONMENT) String env);

    /**
     * Same form as push, but the Single emits the whole Response, so a caller can read the HTTP
     * status and not only the body.
     */
    @FormUrlEncoded
    @POST
    Single<Response<ResponseBody>>  pushDisable(@Url String server,
                                                @Field(FIELD_PHONE_NUMBER) String phone,
                                                @Field(FIELD_FIREBASE_KEY) String firebaseToken,
                                                @Field(FIELD_PLATFORM) String platform,
                                                @Field(FIELD_ENVIRONMENT) String env);

    @FormUrlEncoded
    @POST(ENDPOINT_HTTPS + "{sipServer}" + PATH_ADD_DEVICE)
    Call<ResponseBody> addDevice(@Path("sipServer") String sipServer,
                                 @Field("accountKey") String accountKey,
                                 @Field("deviceKey") String deviceId);

    @FormUrlEncoded
    @POST(ENDPOINT_HTTPS + "{server}/api/v1/softphone/live")
    Call<ResponseBody> notifyAlive(@Path("server") String server,
                                   @Field(FIELD_PHONE_NUMBER) String phone);

    @FormUrlEncoded
    @POST(ENDPOINT_HTTPS + "{server}/api/v1/softphone/confirm")
    Call<ResponseBody> confirmCall(@Path("server") String server,
                                   @Field("callId") String callId);

    @GET
    Single<RemoteProvisioningData> requestRemoteProvisioning(@Url String server);

    @GET
    Single<List<CountryCode>> getCountryCodesList(@Url String server);

    /**
     * Both the host and the country code are put into the URL path, and the JSON reply is
     * converted to PushAndDomain.
     */
    @GET(ENDPOINT_HTTPS + "{server}/intercom/sip-settings/country/{countryCode}")
    Single<PushAndDomain> requestPushAndProxyByCountry(@Path("server") String server,
                                                       @Path("countryCode") String countryCode);
}
