/*
 * Describes the calls of one form-encoded web service for Retrofit. Every call POSTs to "." (the
 * base URL itself) and is told apart by its action field. Each call carries a timestamp and a
 * check value. Every call except registerDevice and welcome messages also sends the device
 * identifier that registration produces. Parameters given as FieldMap are spread into extra form
 * fields next to the fixed ones. Retrofit throws if a FieldMap has a null key or value.
 */
package com.garvirio.corelib.api.interfaces;

import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.api.models.ResponseWsOpennedNotif;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The push/device web service: form POSTs to the base URL itself, told apart by "action"; "check"
 * is the MD5 of the upper-cased "ids||timestamp||authorization key".
 */
public interface MPlusServices {

    /**
     * Sends the whole device description as separate fields; the reply's response_data can carry
     * the mp_device_identifier that the later calls send back.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseWS> registerDevice(@Field("action") String action, @Field("timestamp") String timestamp,
                                    @Field("check") String check, @Field("app_identifier") String appIdentifier,
                                    @Field("app_version") String appVersion, @Field("device_identifier") String deviceIdentifier,
                                    @Field("device_manufacture") String deviceManufacture, @Field("device_model") String deviceModel,
                                    @Field("device_region") String deviceRegion, @Field("device_timezone") String deviceTimezone,
                                    @Field("os") String os, @Field("os_version") String osVersion,
                                    @Field("screen_dpi") String screenDpi, @Field("screen_resolution") String screenResolution,
                                    @Field("push_additional_params") String additionalParams);

    /**
     * Both maps are flattened into form fields, so a key that is in both maps is sent twice.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseWS> getUpdateDeviceInfo(@Field("action") String action, @Field("mp_device_identifier") String mpDeviceIdentifier,
                                         @Field("timestamp") String timestamp, @Field("check") String check,
                                         @FieldMap Map<String, String> deviceInfo, @FieldMap Map<String, String> additionalParams);

    /**
     * The push details travel only as map entries next to the fixed fields.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseWS> registerPushInfo(@Field("action") String action, @Field("mp_device_identifier") String mpDeviceIdentifier,
                                      @Field("timestamp") String timestamp, @Field("check") String check,
                                      @FieldMap Map<String, String> pushInfo);

    /**
     * The reply type differs from the other calls; each campaign entry is sent as its own form
     * field.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseWsOpennedNotif> registerOpenedNotif(@Field("action") String action, @Field("mp_device_identifier") String mpDeviceIdentifier,
                                                     @Field("timestamp") String timestamp, @Field("check") String check,
                                                     @FieldMap Map<String, String> campaigns, @Field("push_identifier") String pushIdentifier);

    /**
     * The reply fills the wm_ fields of ResponseData.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseWS> getWelcomeMsg(@Field("action") String action, @Field("timestamp") String timestamp,
                                   @Field("check") String check, @Field("language") String language,
                                   @Field("mp_device_identifier") String mpDeviceIdentifier, @Field("app_version") String appVersion);

    /**
     * Resolves the code that a push carries in place of a URL.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseWS> getUrl(@Field("action") String action, @Field("mp_device_identifier") String mpDeviceIdentifier,
                            @Field("timestamp") String timestamp, @Field("check") String check,
                            @Field("url_code") String urlCode);

    /**
     * The reply fills the has_update and last_version fields of ResponseData.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseWS> checkForUpdate(@Field("action") String action, @Field("mp_device_identifier") String mpDeviceIdentifier,
                                    @Field("timestamp") String timestamp, @Field("check") String check,
                                    @Field("app_version") String appVersion, @Field("language") String language);
}
