/*
 * Sends current device information and changed additional parameters to the web service, and
 * persists them once the server accepts them. The singleton keeps the context, a fresh device
 * snapshot and the cached additional params in fields. An AsyncTask builds these values, adds a
 * check hash and calls updateDeviceInfo with this object as the Retrofit callback. onResponse then
 * saves that same snapshot and params on 200, or resets the device identifier and registers again
 * on 401.
 */
package com.garvirio.corelib.ws;

import android.content.Context;
import android.os.AsyncTask;

import com.garvirio.corelib.api.interfaces.MpRetrofitCallBack;
import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.cache.CLCacheModelManager;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.controller.CLModelFactoryManager;
import com.garvirio.corelib.model.CLModelDeviceInfo;
import com.garvirio.corelib.model.CLModelParamAdditionel;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ClUpdateDeviceInformationWS extends MpRetrofitCallBack {

    public static ClUpdateDeviceInformationWS mInstance;
    public CLModelDeviceInfo mDevice;
    public Context mContext;
    public String listParam = "";
    public List<CLModelParamAdditionel> pramAdditional;

    public static ClUpdateDeviceInformationWS getInstance() {
        if (mInstance == null) {
            mInstance = new ClUpdateDeviceInformationWS();
        }
        return mInstance;
    }


    /**
     * Only the modified list goes into the request; a null or empty list sends an empty parameter
     * map.
     */
    public void mpUpdateDeviceInformationsWS(final Context context, final List<CLModelParamAdditionel> modified) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {

                try {
                    mContext = context;

                    // Captured here so that onResponse saves exactly the device info that was
                    // sent.
                    mDevice = CLModelFactoryManager.createDeviceInfo(mContext);
                    // Read from the cache, not from the modified argument; this cached list is
                    // what gets persisted after a 200 reply.
                    pramAdditional = CLCacheModelManager.getAdditionnelParam(mContext);

                    Map<String, String> params = new HashMap<>();
                    // Gerer les parametres Additionel
                    if (modified != null && modified.size() > 0) {
                        for (CLModelParamAdditionel par : modified) {
                            // Each key becomes a bracketed form field; for example, key_param
                            // "lang" with value "fr" gives push_additional_params[lang]=fr.
                            params.put("push_additional_params[" + par.getKey_param()+"]", par.getValue_param());
                        }
                    } else {
                        listParam = "";
                    }

                    String timestamp = CLUtilities.getInstance().getTimeStamp();
                    // Check string is stored device identifier, timestamp and authorization key,
                    // upper-cased and MD5-hashed; the same timestamp is also sent as its own
                    // field.
                    String checkParam = CLPersistModelManager.getMpDeviceIdentifier(mContext) + "||" +
                            timestamp  + "||" +
                            CLPersistModelManager.getAuthorizationKey(context);



                    NetworkManager.getInstance().updateDeviceInfo("mpUpdateDeviceInformation",
                            CLPersistModelManager.getMpDeviceIdentifier(mContext),
                            timestamp,
                            CLUtilities.getInstance().stringToMD5(checkParam.toUpperCase()),
                            mDevice.toMap(), params,
                            ClUpdateDeviceInformationWS.this);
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
        if (response.body() != null && "200".equals(response.body().getResponseCode())) {
            CLPersistModelManager.saveDeviceInfo(mDevice, mContext);

            // Params are saved and the cache cleared only when the cached list is non-empty.
            if (pramAdditional != null && pramAdditional.size() > 0) {
                CLPersistModelManager.saveAdditionnelParam(pramAdditional, mContext);
                CLCacheModelManager.deleteAdditionnelParam(mContext);
            }

        } else if (response.body() != null && "401".equals(response.body().getResponseCode())) {
            // Same 401 recovery as the other calls: drop the device identifier, pass stored push
            // info to clRegisterPushInformation before deleting it, then register the device
            // again.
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
