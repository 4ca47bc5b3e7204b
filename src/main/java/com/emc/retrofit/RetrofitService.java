/*
 * Declares Retrofit endpoints on relative paths, each passing all its parameters as a query-string
 * map. The String results need a String converter on the Retrofit instance. The @Streaming calls
 * return a raw ResponseBody, so downloads are read from the stream rather than fully buffered.
 */
package com.emc.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

public interface RetrofitService {
    @GET("wsAuthentification")
    Call<String> login(@QueryMap Map<String, String> data);

    @GET("wsEmcMigration")
    Call<String> getCKNowMigrationInfo(@QueryMap Map<String, String> data);

    @GET("wsEmcRetrieveInApp")
    Call<String> getPurshases(@QueryMap Map<String, String> data);

    @GET("wsEmcAccount")
    Call<String> createAccount(@QueryMap Map<String, String> data);

    @POST("wsBuyInAppGoogle")
    Call<String> checkInAppPurshase(@QueryMap Map<String, String> data);

    @GET("wsMsgAppLaunch")
    Call<String> getMessageAppLaunch(@QueryMap Map<String, String> data);

    @GET("wsHasUpdate")
    Call<String> checkForUpdate(@QueryMap Map<String, String> data);

    @Streaming
    @GET("wsDownloadUpdate")
    Call<ResponseBody> downloadUpdate(@QueryMap Map<String, String> data);

    @Streaming
    @GET("wsGetArchivedArticles")
    Call<ResponseBody> downloadArchivedArticles(@QueryMap Map<String, String> data);
    
    @Streaming
    @GET("wsDownloadArticle")
    Call<ResponseBody> downloadArticle(@QueryMap Map<String, String> data);
    
    @GET("wsEmcDisplayApp")
    Call<String> displayApp(@QueryMap Map<String, String> data);
    
}
