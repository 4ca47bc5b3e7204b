/*
 * Turns the code carried by a push into a URL through a signed, blocking request, and offers an
 * AsyncTask form built on top of it. The blocking form builds the same kind of MD5 signature as
 * the update check, but with the code between the identifier and the timestamp, and reports
 * through CLIResponseHttp. The async form runs the blocking one on a background thread, records
 * which callback fired in an array, and replays that callback on the main thread.
 */
package com.garvirio.corelib.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.http.CLIResponseHttp;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLUtilities;

/**
 * Resolves the code that a push carries in "av" into the URL to open (action mpGetUrl).
 */
public class CLGetURL {

    public static CLGetURL mInstance;

    public static CLGetURL getInstance() {
        if (mInstance == null) {
            mInstance = new CLGetURL();
        }
        return mInstance;
    }

    /**
     * Blocks until the reply, and calls exactly one callback before returning.
     */
    public void mpGetUrlWS(Context context, String code, CLIResponseHttp callback) {
        ResponseWS response;
        try {
            String deviceId = CLPersistModelManager.getMpDeviceIdentifier(context);
            String timestamp = CLUtilities.getInstance().getTimeStamp();
            String checkParam = deviceId + "||" + code + "||" + timestamp + "||" + CLPersistModelManager.getAuthorizationKey(context);
            response = NetworkManager.getInstance().getUrl("mpGetUrl", deviceId, timestamp,
                    CLUtilities.getInstance().stringToMD5(checkParam.toUpperCase()), code);
        } catch (Exception e) {
            // On failure the response argument is always null, and the error text is the
            // exception's toString.
            callback.onFailed(null, e.toString());
            return;
        }
        // A 200 reply without a url counts as a failure, so onSuccess never receives null.
        if (response != null && "200".equals(response.getResponseCode()) && response.getResponseData() != null
                && response.getResponseData().url != null) {
            callback.onSuccess(response.getResponseData().url);
        } else {
            // The error reads "response_code " plus the code when a reply came, and "no reply"
            // when response is null.
            callback.onFailed(null, response != null ? "response_code " + response.getResponseCode() : "no reply");
        }
    }

    /**
     * Asks off the main thread and calls back on it.
     */
    @SuppressLint("StaticFieldLeak")
    public void mpGetUrlWSAsync(final Context context, final String code, final CLIResponseHttp callback) {
        new AsyncTask<Void, Void, String[]>() {
            @Override
            public String[] doInBackground(Void... voids) {
                // Slot 0 holds the URL, and slots 1 and 2 hold the failure's response and error.
                // The array is final so the inner callback can write into it.
                final String[] result = new String[3];
                // mpGetUrlWS calls back before it returns, so result is already filled when it is
                // returned below.
                mpGetUrlWS(context, code, new CLIResponseHttp() {
                    @Override
                    public void onSuccess(String response) {
                        result[0] = response;
                    }

                    @Override
                    public void onFailed(String response, String error) {
                        result[1] = response;
                        result[2] = error;
                    }
                });
                return result;
            }

            @Override
            public void onPostExecute(String[] result) {
                // A non-null slot 0 means success, because onSuccess only ever gets a non-null
                // url. Otherwise slots 1 and 2 are passed on as they are.
                if (result[0] != null) {
                    callback.onSuccess(result[0]);
                } else {
                    callback.onFailed(result[1], result[2]);
                }
            }
        }.execute();
    }
}
