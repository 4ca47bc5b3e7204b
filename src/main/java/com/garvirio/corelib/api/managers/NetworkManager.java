/*
 * Wraps one Retrofit service proxy for the web service behind a lazily created shared manager.
 * getInstance builds the manager on first use; its constructor asks getRetrofitInstance for the
 * shared Retrofit object, which is built once with the configured base URL, Gson conversion and a
 * main-thread callback executor. checkForUpdate, getUrl and welcomeMsg block the caller and return
 * the response body. The other request methods enqueue and report through the given callback.
 */
package com.garvirio.corelib.api.managers;

import android.os.Handler;
import android.os.Looper;

import com.garvirio.corelib.api.interfaces.MPlusServices;
import com.garvirio.corelib.api.interfaces.MpRetrofitCallBack;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.api.models.ResponseWsOpennedNotif;
import com.garvirio.corelib.util.CLConfiguration;

import java.io.IOException;
import java.util.Map;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {
    public static NetworkManager networkInstance = null;
    public static Retrofit retrofit = null;
    /**
     * Copied from the configuration when the class initializes, so later configuration changes are
     * not seen here.
     */
    public static final String BASE_URL = CLConfiguration.URLWS;


    public final MPlusServices mPlusRetrofitService;

    public static NetworkManager getInstance() {

        // Created on first call only; afterwards every caller gets the same manager and thus the
        // same service proxy.
        if (networkInstance == null) {
            networkInstance = new NetworkManager();
        }
        return networkInstance;
    }

    public ResponseWS checkForUpdate(String method, String serialNumber, String appCode, String versionCode, String token, String version) throws IOException {
        // execute() runs on the calling thread and throws IOException on network failure; body()
        // is null when the response is unsuccessful, so callers must handle a null result.
        ResponseWS result = mPlusRetrofitService.checkForUpdate(method, serialNumber, appCode, versionCode, token, version).execute().body();
        return result;
    }

    public ResponseWS getUrl(String method, String token, String CLIENT_ID, String Version, String sdk) throws IOException {
        ResponseWS result = mPlusRetrofitService.getUrl(method, token, CLIENT_ID, Version, sdk).execute().body();
        return result;
    }

    public void updateDeviceInfo(String method, String imei, String subscriberId, String cld, Map<String, String> logParam, Map<String, String> encParam, final MpRetrofitCallBack callback) {
        // enqueue returns at once; the callback later receives success or failure on the main
        // thread.
        mPlusRetrofitService
                .getUpdateDeviceInfo(method, imei, subscriberId, cld, logParam, encParam)
                .enqueue(callback);

    }

    public void registerPushInfo(String method, String memberKey, String pushRequestSource, String sdk, Map<String, String> cryptParams, final MpRetrofitCallBack callback) {
        mPlusRetrofitService
                .registerPushInfo(method, memberKey, pushRequestSource, sdk, cryptParams)
                .enqueue(callback);

    }

    public void registerDevice(String method, String uid, String clientId, String model, String keyInfo, String carrier, String tel, String
            imsi, String serialNumber, String imei, String osKind, String osVersion, String touch,
                               String captcha, final String resolutions, final Callback<ResponseWS> callback) {
        mPlusRetrofitService
                .registerDevice(method, uid, clientId, model, keyInfo, carrier, tel, imsi, serialNumber, imei, osKind, osVersion, touch,
                        captcha, resolutions)
                .enqueue(callback);

    }

    public void registerOpenedNotif(String method, String token, String isNotification, String androidId, Map<String, String> logParams, String cryptKey, final Callback<ResponseWsOpennedNotif> callback) {

        mPlusRetrofitService
                .registerOpenedNotif(method, token, isNotification, androidId, logParams, cryptKey)
                .enqueue(callback);

    }

    public ResponseWS welcomeMsg(String method, String token, String clientId, String version, String language, String channelType) throws IOException {
        ResponseWS result = mPlusRetrofitService.getWelcomeMsg(method, token, clientId, version, language, channelType).execute().body();
        return result;
    }


    public NetworkManager() {
        // The constructor is public, so extra managers can be made, but all of them share the
        // single Retrofit object.
        mPlusRetrofitService = getRetrofitInstance().create(MPlusServices.class);
    }

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            // Retrofit.Builder rejects a base URL whose path does not end in a slash, which would
            // make the first use of the manager fail.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, as Retrofit does on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
