/*
 * Runs the update check as one blocking request and turns the reply into a CFUVersionInfo. It
 * reads the device identifier and authorization key from CLPersistModelManager, signs the request
 * with an MD5 over them and a timestamp, and sends it through NetworkManager. The reply's text
 * fields pass through StringUtility, so missing values become "" or 0. Any exception, or a reply
 * that is not 200, leaves the builder at its defaults.
 */
package com.garvirio.corelib.ws;

import android.content.Context;

import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseData;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.model.CFUVersionInfo;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLUtilities;
import com.garvirio.corelib.util.StringUtility;

/**
 * Asks whether the store has a newer version of the app (action mpCheckForUpdate), with the
 * texts and display rules of the update popup.
 */
public class CLCheckFUpdateWS {

    public static CLCheckFUpdateWS mInstance;

    public static CLCheckFUpdateWS getInstance() {
        if (mInstance == null) {
            mInstance = new CLCheckFUpdateWS();
        }
        return mInstance;
    }

    /**
     * Blocks until the reply. Without a valid reply the result keeps the builder's defaults, whose
     * lastVersionUrl "-1" marks an error.
     */
    public CFUVersionInfo clCheckForUpdateWS(Context context, String appVersion, String locale) {
        CFUVersionInfo.Builder builder = new CFUVersionInfo.Builder();
        try {
            String deviceId = CLPersistModelManager.getMpDeviceIdentifier(context);
            String timestamp = CLUtilities.getInstance().getTimeStamp();
            // The signature input is identifier, timestamp and key joined by "||", upper-cased
            // before hashing, so the case of the three parts does not change the hash. The
            // timestamp inside the hash is the same one sent as a parameter.
            String checkParam = deviceId + "||" + timestamp + "||" + CLPersistModelManager.getAuthorizationKey(context);
            ResponseWS response = NetworkManager.getInstance().checkForUpdate("mpCheckForUpdate", deviceId, timestamp,
                    CLUtilities.getInstance().stringToMD5(checkParam.toUpperCase()), appVersion, locale);
            // The response code is compared as the text "200". Only that code, together with
            // non-null data, fills the builder.
            if (response != null && "200".equals(response.getResponseCode()) && response.getResponseData() != null) {
                ResponseData data = response.getResponseData();
                StringUtility s = StringUtility.getInstance();
                // The flags arrive as text and are true only for exactly "1", so null, "0" or
                // "true" give false. displayLaunch and displayEvery fall back to 0 when they are
                // not ints.
                builder.hasUpdate("1".equals(data.hasUpdate))
                        .version(s.testAndGetString(data.lastVersion))
                        .lastVersionUrl(s.testAndGetString(data.lastVersionUrl))
                        .willBlock("1".equals(data.lastVersionWillBlock))
                        .versionTitle(s.testAndGetString(data.versionTitle))
                        .versionDescription(s.testAndGetString(data.versionDescription))
                        .acceptBtnText(s.testAndGetString(data.acceptBtnText))
                        .cancelBtnText(s.testAndGetString(data.cancelBtnText))
                        .displayLaunch(s.testStringAndConvertToInt(data.displayLaunch))
                        .displayEvery(s.testStringAndConvertToInt(data.displayEvery));
            }
        } catch (Exception e) {
            // The exception is swallowed so the caller always gets a built object rather than an
            // exception.
            e.printStackTrace();
        }
        return builder.build();
    }
}
