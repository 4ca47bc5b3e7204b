/*
 * Registers this device with the web service and, on success, stores the identifier the server
 * returns together with the device info and additional parameters. mpRegisterDeviceWS runs on an
 * AsyncTask. It sets a shared-preference flag, collects device info and cached additional params
 * into instance fields, hashes a check string and hands a Retrofit callback to
 * NetworkManager.registerDevice. The callback reads those same fields, persists the data, notifies
 * the delegate set by init and clears the flag on every outcome. Because the fields live on the
 * singleton, a callback sees the values written by the most recent call.
 */
package com.garvirio.corelib.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.garvirio.corelib.api.managers.NetworkManager;
import com.garvirio.corelib.api.models.ResponseWS;
import com.garvirio.corelib.cache.CLCacheModelManager;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.controller.CLModelFactoryManager;
import com.garvirio.corelib.controller.CLRegisterDeviceDelegate;
import com.garvirio.corelib.model.CLModelDeviceInfo;
import com.garvirio.corelib.model.CLModelParamAdditionel;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;
import com.garvirio.corelib.util.CLUtilities;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CLRegisterDeviceWS {
    /**
     * Preference key whose boolean is true from the start of a registration until its response,
     * failure or exception has been handled.
     */
    public static final String KEY_DID_START_REGISTER_DEVICE = "registerDeviceStarted";
    public CLModelDeviceInfo mDevice;
    public List<CLModelParamAdditionel> mAdditionalParams;
    public CLRegisterDeviceDelegate registerListener;
    public Context mContext;
    public static CLRegisterDeviceWS mInstance;

    public static CLRegisterDeviceWS getInstance() {
        if (mInstance == null) {
            mInstance = new CLRegisterDeviceWS();
        }
        return mInstance;
    }

    /**
     * The listener may stay null; every notification below checks it first.
     */
    public void init(CLRegisterDeviceDelegate listener) {
        this.registerListener = listener;
    }

    @SuppressLint("StaticFieldLeak")
    public void mpRegisterDeviceWS(final Context context) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {

                try {

                    // Set before any other work, so the flag is already true while the request is
                    // in flight.
                    CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_DID_START_REGISTER_DEVICE, true);
                    mContext = context;
                    mDevice = CLModelFactoryManager.createDeviceInfo(context);
                    mAdditionalParams = CLCacheModelManager.getAdditionnelParam(context);
                    // Gerer les parametres Additionel
                    List<String> params = new ArrayList<>();
                    if (mAdditionalParams != null && mAdditionalParams.size() > 0) {
                        for (CLModelParamAdditionel par : mAdditionalParams) {
                            params.add(par.toString());
                        }
                    }

                    String timestamp = CLUtilities.getInstance().getTimeStamp();
                    // This check uses the local device and app identifiers rather than the stored
                    // server identifier, in the order device||app||timestamp||authorization key,
                    // then is upper-cased and MD5-hashed.
                    String checkParam = mDevice.getDevice_identifier() + "||" +
                            mDevice.getApp_identifer() + "||" +
                            timestamp + "||" +
                            CLPersistModelManager.getAuthorizationKey(context);


                    NetworkManager.getInstance().registerDevice("mpRegisterDevice",
                    		timestamp,
                    		CLUtilities.getInstance().stringToMD5(checkParam.toUpperCase()),
                            mDevice.getApp_identifer(),
                            mDevice.getApp_version(),
                            mDevice.getDevice_identifier(),
                            mDevice.getDevice_manufacture(),
                            mDevice.getDevice_model(),
                            mDevice.getDevice_region(),
                            mDevice.getDevice_timzone(),
                            mDevice.getOs(),
                            mDevice.getOs_version(),
                            mDevice.getScreen_dpi(),
                            mDevice.getScreen_resolution(),
                            "",
                            new Callback<ResponseWS>() {
                                @Override
                                public void onResponse(Call<ResponseWS> call, Response<ResponseWS> response) {
                                    // Success needs both a "200" code and a non-empty device
                                    // identifier in the response data; if either is missing,
                                    // onDeviceRegisterFail is called.
                                    if (response.body() != null && "200".equals(response.body().getResponseCode())) {

                                        if (response.body() != null && response.body().getResponseData() != null
                                                && response.body().getResponseData().getMpDeviceIdentifier() != null
                                                && !response.body().getResponseData().getMpDeviceIdentifier().isEmpty()) {

                                            //0- Enregistrer le mp_Device_Identifier
                                            CLPersistModelManager.saveMpDeviceIdentifier(mContext, response.body().getResponseData().getMpDeviceIdentifier());
                                            //1- SaveDeviceInfo

                                            CLPersistModelManager.saveDeviceInfo(mDevice, mContext);

                                            // Cached additional params are moved to persistent
                                            // storage only when the cache returned a list; the
                                            // cached copy is deleted after the save.
                                            if (mAdditionalParams != null) {
                                                //2 - save additional params
                                                CLPersistModelManager.saveAdditionnelParam(mAdditionalParams, mContext);
                                                //3 - delete Cache for additional param device
                                                CLCacheModelManager.deleteAdditionnelParam(mContext);
                                            }

                                            if (registerListener != null) {
                                                registerListener.onDeviceRegisterSuccess();
                                            }
                                            // Runs after the delegate has been told of success,
                                            // and only on that branch.
                                            CLMainCoreLManager.getInstance().clRegisterDevice(mContext);
                                        } else {
                                            if (registerListener != null) {
                                                registerListener.onDeviceRegisterFail();
                                            }
                                        }

                                    } else {
                                        if (registerListener != null) {
                                            registerListener.onDeviceRegisterFail();
                                        }
                                    }
                                    // Reached on every response branch, so the flag is cleared
                                    // whether registration succeeded or not.
                                    CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_DID_START_REGISTER_DEVICE, false);
                                }

                                @Override
                                public void onFailure(Call<ResponseWS> call, Throwable t) {
                                    CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_DID_START_REGISTER_DEVICE, false);
                                    if (registerListener != null) {
                                        registerListener.onDeviceRegisterFail();
                                    }
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                    // Clears the flag when building or sending the request throws, so an exception
                    // does not leave it set to true.
                    CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_DID_START_REGISTER_DEVICE, false);
                }

                return null;
            }
        }.execute();
    }

}
