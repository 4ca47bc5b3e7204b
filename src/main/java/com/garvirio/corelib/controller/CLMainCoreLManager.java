/*
 * Serves as the library entry point. A lazily created singleton holds the configuration model and
 * the registration listener, and static helpers store the auth key, base URL, push info, opened
 * notifications and additional parameters for later sending. initMPlusServices applies the model
 * and then calls clRegisterDevice. That method either starts device registration or, once a device
 * identifier is persisted, sends changed device info, parameters, push info and opened
 * notifications through the web-service classes. clGetHasUpdate asks for an app update and keeps a
 * positive answer persisted until the installed version matches it.
 */
package com.garvirio.corelib.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.garvirio.corelib.cache.CLCacheModelManager;
import com.garvirio.corelib.model.CLModelNotificationInfo;
import com.garvirio.corelib.model.CLModelParamAdditionel;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.model.CLModelUpdateInfo;
import com.garvirio.corelib.model.GarvirioPlusModel;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.AlertUtility;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;
import com.garvirio.corelib.util.CLDeviceInfoUtilities;
import com.garvirio.corelib.util.CLUtilities;
import com.garvirio.corelib.ws.CLGetUpdate;
import com.garvirio.corelib.ws.CLRegisterDeviceWS;
import com.garvirio.corelib.ws.CLRegisterOpenedNotificationWS;
import com.garvirio.corelib.ws.ClRegisterPushInformationWS;
import com.garvirio.corelib.ws.ClUpdateDeviceInformationWS;

import java.util.List;

import javax.crypto.IllegalBlockSizeException;

public class CLMainCoreLManager {

    /**
     * Preference flag read before starting a registration; while it reads true, clRegisterDevice
     * does not start another one.
     */
    public static final String KEY_DID_START_REGISTER_DEVICE = "registerDeviceStarted";
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static CLMainCoreLManager mCoreInstance = null;
    public CLRegisterDeviceDelegate mRegisterListener;
    public GarvirioPlusModel mGarvirioPModel;

    public static void init(String clAuthorizationKey, Context pContext) {
        CLPersistModelManager.saveAuthorizationKey(clAuthorizationKey, pContext);
    }

    public static void setClAuthorizationListener(CLAuthorizationListener clAuthorizationListener) {
        CLMainCoreLManager.clAuthorizationListener = clAuthorizationListener;
    }

    /**
     * Receives the button callbacks from showAuthorizationAlert, so it must be set before that
     * alert is answered.
     */
    public static CLAuthorizationListener clAuthorizationListener;

    public static void setWebServicesUrl(String clWebServicesUrl) {
        CLUtilities.getInstance().setWebServicesUrl(clWebServicesUrl);
    }

    public static CLMainCoreLManager getInstance() {
        if (mCoreInstance == null) {
            mCoreInstance = new CLMainCoreLManager();
        }
        return mCoreInstance;
    }

    public GarvirioPlusModel garvirioPModel() {
        return mGarvirioPModel;
    }

    public void initLibs(CLRegisterDeviceDelegate listener) {
        mRegisterListener = listener;
    }

    /**
     * Order matters: the auth key and base URL are stored first, the listener is registered only
     * when the model has the CFU service, and the flag is cleared before clRegisterDevice reads
     * it.
     */
    public void initMPlusServices(GarvirioPlusModel mPModel) {
        mGarvirioPModel = mPModel;
        init(mPModel.getAuthKey(), mPModel.getAppContext());
        setWebServicesUrl(mPModel.getBaseUrl());
        if (mPModel.hasCFUService()) {
            initLibs(mPModel.getCFUListener());
        }
        // No registration is under way when the process starts, whatever a killed process left.
        CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(mPModel.getAppContext(), KEY_DID_START_REGISTER_DEVICE, false);
        clRegisterDevice(mPModel.getAppContext());
    }

    public void clRegisterDevice(Context pContext) {

        // With no connection nothing is sent; cached data stays in place for a later call.
        if (!CLUtilities.getInstance().getStatusConnection(pContext))
            return;

        // A persisted device identifier means the device is already registered, so only pending
        // changes are sent.
        if (!CLPersistModelManager.getMpDeviceIdentifier(pContext).isEmpty()) {
            boolean hasAdditionalParam = false;
            List<CLModelParamAdditionel> listParamAddChanged = null;
            try {
                // If IllegalBlockSizeException is caught, the list stays null, which counts as no
                // parameter change.
                listParamAddChanged = CLModelFactoryManager.ParamAdditionalHasChanged(pContext);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }
            if (listParamAddChanged != null && listParamAddChanged.size() > 0) {
                hasAdditionalParam = true;
            }
            if (CLModelFactoryManager.DeviceInfoHasChanged(pContext) || hasAdditionalParam) {
                ClUpdateDeviceInformationWS.getInstance().mpUpdateDeviceInformationsWS(pContext, listParamAddChanged);
            }
            // Cached push info is sent only when it differs from the persisted copy; when it
            // matches, the cache is simply dropped.
            CLModelPushInfo clPushInfo = CLCacheModelManager.getPushInfo(pContext);
            if (clPushInfo != null) {
                if (CLModelFactoryManager.PushInfoHasChanged(pContext)) {
                    ClRegisterPushInformationWS.getInstance().mpRegisterPushInformationWS(pContext, clPushInfo);
                } else {
                    CLCacheModelManager.deletePushInfo(pContext);
                }
            }
            List<CLModelNotificationInfo> listNotificationInfo = CLCacheModelManager.getNotificationInfo(pContext);
            if (listNotificationInfo != null && listNotificationInfo.size() > 0) {
                // Opened notifications are sent only once push info has been persisted.
                if (CLPersistModelManager.getPushInfo(pContext) != null) {
                    CLRegisterOpenedNotificationWS.mpRegisterOpenedNotificationWS(pContext, listNotificationInfo);
                }
            }
        } else {
            if (!CLDataSharedPreferencesManager.getInstance().getDataByKey(pContext, KEY_DID_START_REGISTER_DEVICE, false)) {
                if (mRegisterListener != null) {
                    // The listener is handed over only if initLibs set one, which happens only for
                    // models with the CFU service.
                    CLRegisterDeviceWS.getInstance().init(mRegisterListener);
                }
                CLRegisterDeviceWS.getInstance().mpRegisterDeviceWS(pContext);
            }
        }
    }

    public static void clRegisterPushInformation(CLModelPushInfo pModel, Context pContext) {
        CLCacheModelManager.savePushInfo(pModel, pContext);
    }

    /**
     * Skips the record when an equal one is already in the persisted list; otherwise
     * saveNotificationInfo also skips it if the cache already holds its campaign identifier.
     */
    public static void clRegisterOpenedNotification(CLModelNotificationInfo pModel, Context pContext) {
        List<CLModelNotificationInfo> listNotificationInfoCached = CLPersistModelManager.getNotificationInfo(pContext);
        boolean alreadyexist = false;
        if (listNotificationInfoCached != null && listNotificationInfoCached.size() > 0) {
            if (listNotificationInfoCached.contains(pModel)) {
                alreadyexist = true;
            }
        }
        if (!alreadyexist) {
            CLCacheModelManager.saveNotificationInfo(pModel, pContext);
        }
    }

    public static void clSetAdditionalParameters(List<CLModelParamAdditionel> pListParam, Context pContext) {
        CLCacheModelManager.saveAdditionnelParam(pListParam, pContext);
    }

    /**
     * Fetches only when online and persists the answer only when has_update is "1". It then
     * returns the persisted record even if it was just deleted: with last_version "2.0" and
     * installed version "2.0", the record is removed but still returned this time.
     */
    public static CLModelUpdateInfo clGetHasUpdate(Activity pActivity) {
        if (CLUtilities.getInstance().getStatusConnection(pActivity)) {
            CLModelUpdateInfo updateInfo = CLGetUpdate.mpGetUpdateWS(pActivity);
            if (updateInfo != null && updateInfo.getHas_update().equals("1")) {
                CLPersistModelManager.saveUpdateInfo(updateInfo, pActivity);
            }
        }
        CLModelUpdateInfo persistanceUpdateInfo = CLPersistModelManager.getUpdateInfo(pActivity);

        if (persistanceUpdateInfo != null) {
            if (persistanceUpdateInfo.getLast_version().equals(CLDeviceInfoUtilities.getInstance().getAppVersion(pActivity))) {
                CLPersistModelManager.deleteUpdateInfo(pActivity);
            }
        }

        return persistanceUpdateInfo;
    }

    /**
     * Both buttons forward to clAuthorizationListener, which must be non-null when either is
     * pressed.
     */
    public static void showAuthorizationAlert(Context pContext, String pTitle, String pDescription, String pButtonOkTitle, String pButtonCancelTitle) {
        AlertUtility.getInstance().showPositiveAndNegativeAlert(pContext, pTitle, pDescription, pButtonOkTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clAuthorizationListener.onAuthorizationGranted();
            }
        }, pButtonCancelTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clAuthorizationListener.onAuthorizationRefused();
            }
        });
    }

    public interface CLAuthorizationListener {
        void onAuthorizationGranted();

        void onAuthorizationRefused();
    }
}
