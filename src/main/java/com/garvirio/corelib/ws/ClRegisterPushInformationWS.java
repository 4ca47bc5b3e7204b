/*
 * Sends the device's push information to the web service and keeps it on success. The singleton
 * stores the push model and context in fields. An AsyncTask then hashes a check string and passes
 * push.toMap() to NetworkManager with this object as the Retrofit callback. onResponse reads those
 * fields to persist the push info, or on 401 to reset the device identifier and register again.
 */
package com.garvirio.corelib.ws;

import android.content.Context;
import android.os.AsyncTask;

import com.garvirio.corelib.api.interfaces.MpRetrofitCallBack;
import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.cache.CLCacheModelManager;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLUtilities;

import retrofit2.Call;
import retrofit2.Response;

public class ClRegisterPushInformationWS extends MpRetrofitCallBack {

    public CLModelPushInfo mPush;
    public Context mContext;
    public static ClRegisterPushInformationWS mInstance;

    public static ClRegisterPushInformationWS getInstance() {
        if (mInstance == null) {
            mInstance = new ClRegisterPushInformationWS();
        }
        return mInstance;
    }

    public void mpRegisterPushInformationWS(final Context context, final CLModelPushInfo push) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {

                try {
                    // Stored before the request so that onResponse, whose parameters carry only
                    // the call and response, can reach the push model and context.
                    mPush = push;
                    mContext = context;
                    // Check string order is device identifier, push identifier, timestamp,
                    // authorization key, upper-cased and MD5-hashed.
                    String checkParam = CLPersistModelManager.getMpDeviceIdentifier(context) + "||" +
                            push.getPush_identifier() + "||" +
                            CLUtilities.getInstance().getTimeStamp()  + "||" +
                            CLPersistModelManager.getAuthorizationKey(context);

                    NetworkManager.getInstance().registerPushInfo("mpRegisterPushInformation", CLPersistModelManager.getMpDeviceIdentifier(context),
                            CLUtilities.getInstance().getTimeStamp(), CLUtilities.getInstance().stringToMD5(checkParam.toUpperCase()),
                            push.toMap(),
                            ClRegisterPushInformationWS.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    @Override
    public void onResponse(Call<ResponseWS> call, Response<ResponseWS> response) {
        super.onResponse(call, response);
        // On 200 the push info moves from the cache to persistent storage, and then device
        // registration is triggered.
        if (response.body() != null && "200".equals(response.body().getResponseCode())) {
            CLPersistModelManager.savePushInfo(mPush, mContext);
            CLCacheModelManager.deletePushInfo(mContext);
            CLMainCoreLManager.getInstance().clRegisterDevice(mContext);
        } else if (response.body() != null && "401".equals(response.body().getResponseCode())) {
            CLPersistModelManager.deleteMpDeviceIdentifier(mContext);

            CLModelPushInfo push = CLPersistModelManager.getPushInfo(mContext);
            if (push != null) {
                CLMainCoreLManager.clRegisterPushInformation(push, mContext);
            }
            CLPersistModelManager.deletePushInfo(mContext);

            // 3- Register device
            CLMainCoreLManager.getInstance().clRegisterDevice(mContext);
        }
    }

    @Override
    public void onFailure(Call<ResponseWS> call, Throwable t) {
        super.onFailure(call, t);
        t.getMessage();
    }
}
