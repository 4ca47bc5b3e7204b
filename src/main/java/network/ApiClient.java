/*
 * Builds one shared Retrofit service whose OkHttp client adds identifying headers to every request
 * it sends. getInstance creates the client on first use and returns that same object on later
 * calls. The constructor reads the device id, sets 60-second read and connect timeouts, installs
 * the header interceptor and a scalars converter, and exposes the resulting service.
 * AuthInterceptor is an inner class that reads its enclosing client's udid, so udid has to be set
 * before the OkHttp client is built.
 */
package network;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.language.AppUtils;
import app.support.AuthHelper;
import app.support.PreferenceStore;

import com.emc.activity.AppData;
import com.emc.retrofit.RetrofitService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Singleton API client using Retrofit and OkHttp.
 * Adds an interceptor to set required headers.
 */
public class ApiClient {
    public static ApiClient instance;

    public RetrofitService service;
    public String udid = "";

    /**
     * Once instance exists, the context argument plays no part in the result.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(AppData.getContext());
        }
        return instance;
    }

    public ApiClient(Context context) {
        udid = AppUtils.getUdidDevice(context);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addNetworkInterceptor(new AuthInterceptor())
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppUtils.getWS_URL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okHttpClient)
                // Callbacks run on the main thread, as Retrofit does on a device.
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
        service = retrofit.create(RetrofitService.class);
    }

    /**
    * Interceptor to attach auth headers (Bearer token and timestamp/check).
    */
    public class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder();
            PreferenceStore.getInstance().getString(AppData.getContext(), "access_token");
            // The timestamp is read once, so the timestamp header and the check computed from it
            // carry the same value.
            String timestamp = AuthHelper.getEmcMobTimestamp();
            if (originalRequest.url().toString().contains("wsAuthentification")) {
                if (!PreferenceStore.getInstance().getString(AppData.getContext(), "access_token").isEmpty()) {
                    builder.addHeader("Authorization", (new StringBuilder()).append("Bearer ").append(PreferenceStore.getInstance().getString(AppData.getContext(), "access_token")).toString());
                }
            }
            if (!AppUtils.usermail.isEmpty()) {
                builder.addHeader("x-emcmob-email", AppUtils.usermail);
            }
            builder.addHeader("x-emcmob-timestamp", timestamp);
            builder.addHeader("x-emcmob-check", AuthHelper.getEmcMobCheck(udid, timestamp));
            return chain.proceed(builder.build());
        }
    }
}
